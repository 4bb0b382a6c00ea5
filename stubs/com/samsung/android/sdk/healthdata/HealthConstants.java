/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: the data type names and property keys the app uses.
 */
package com.samsung.android.sdk.healthdata;

public class HealthConstants
{
    public static final class WaterIntake
    {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.water_intake";
        public static final String AMOUNT = "amount";
        public static final String UNIT_AMOUNT = "unit_amount";
        public static final String START_TIME = "start_time";
        public static final String TIME_OFFSET = "time_offset";
        public static final String COMMENT = "comment";
        public static final String UUID = "datauuid";
    }

    public static final class Weight
    {
        public static final String HEALTH_DATA_TYPE = "com.samsung.health.weight";
    }
}
