/*
 * Integer codes rating a day's drinking progress, produced by BaseHydrationUtils.
 */
package com.zalrano.hydrocoach.share.utils;

public interface BaseConsts$DaySuccessLevel {
    int GOOD = 10;
    int OKAY = 20;
    int BAD = 30;
    int OVERFILL = 40;
}
