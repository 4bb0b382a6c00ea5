/*
 * Supplies the preset cup sizes for a unit code. Code 2 gets seven sizes and any other code eight.
 * Each call returns a fresh array, and the list variant copies it into boxed Integers.
 */
package com.zalrano.hydrocoach.share.utils;

import java.util.ArrayList;

public class CupSizeDrawableUtils {

    public static ArrayList<Integer> getDefaultCupSizesArrayList(int targetUnit) {
        int[] c = getDefaultCupSizes(targetUnit);
        ArrayList<Integer> sizeArray = new ArrayList<>();

        for (int size : c) {
            sizeArray.add(size);
        }

        return sizeArray;
    }

    public static int[] getDefaultCupSizes(int targetUnit) {
        return targetUnit == 2 ?
                new int[]{237, 355, 473, 592, 946, 1183, 2366} :
                new int[]{125, 250, 330, 500, 750, 1000, 1500, 2000};
    }
}
