/*
 * Integer codes for reminder urgency, where the tens digit groups the stage and the units digit
 * separates the 1X, 2X and greater-than-2X variants. BaseHydrationUtils picks wear images from
 * some of these codes.
 */
package com.zalrano.hydrocoach.share.utils;

public interface BaseConsts$ReminderLevel {
    int FIRST = 10;
    int ONE_GLAS_DELAY_1X = 30;
    int ONE_GLAS_DELAY_2X = 31;
    int ONE_GLAS_DELAY_GREATER_2X = 32;
    int ON_SCHEDULE_1X = 20;
    int ON_SCHEDULE_2X = 21;
    int ON_SCHEDULE_GREATER_2X = 22;
    int SECOND_GLAS_DELAY_1X = 40;
    int SECOND_GLAS_DELAY_2X = 41;
    int SECOND_GLAS_DELAY_GREATER_2X = 42;
    int MORE_THAN_TWO_GLASSES_DELAY = 50;
}
