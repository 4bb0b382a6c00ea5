package com.zalrano.hydrocoach.share.utils;

public class MathUtils {

    public static boolean isPointInCircle(float x_point, float y_point, float x_circ, float y_circ, float radius) {

        // Squared distances are compared, so no square root is needed. Points on the edge count as
        // inside.
        return (x_circ - x_point) * (x_circ - x_point) + (y_circ - y_point) * (y_circ - y_point) <= radius * radius;
    }

    /**
     * @param base 100 to get 50%
     * @param percent 50 to get 50%
     * @return  amount of base * percentage
     *
     */
    public static int getPercentage(int base, int percent) {
        // The result rounds half up. 200 at 15% gives 30, and 7 at 50% gives 3.5, which becomes 4.
        return Math.round(base * (percent / 100.0f));
    }
}
