/*
 * Orders drink logs by ascending intake time, with equal times comparing as 0; explicit
 * comparisons avoid overflow from subtracting longs.
 */
package com.zalrano.hydrocoach.share.utils.intake;

import java.util.Comparator;

public class DrinkLogIntakeTimeComparator implements Comparator<DrinkLog> {

    @Override
    public int compare(DrinkLog lhs, DrinkLog rhs) {
        return (lhs.intakeDateTime < rhs.intakeDateTime ? -1 : (lhs.intakeDateTime > rhs.intakeDateTime
                ? 1 : 0));
    }
}
