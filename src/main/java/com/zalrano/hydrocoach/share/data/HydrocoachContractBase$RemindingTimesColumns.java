/*
 * Reminding time column names; START_TIME_STRING and END_TIME_STRING map to start_time and
 * end_time.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$RemindingTimesColumns {
    String DAY_OF_WEEK = "day_of_week";
    String START_TIME_STRING = "start_time";
    String END_TIME_STRING = "end_time";
}
