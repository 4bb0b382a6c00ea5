/*
 * Sport log column names: the sport hydration id, unit type, duration and total hydration.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$SportLogsColumns {
    String SPORT_HYDRATION_ID = "sport_hydration_id";
    String UNIT_TYPE_ID = "unit_type_id";
    String DURATION = "duration";
    String TOTAL_HYDRATION = "total_hydration";
}
