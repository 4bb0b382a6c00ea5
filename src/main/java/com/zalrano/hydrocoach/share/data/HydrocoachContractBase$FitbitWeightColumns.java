/*
 * Two column names, fitbit_time and from_fitbit; identical to the nested FitbitWeightColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$FitbitWeightColumns {
    String FITBIT_TIME = "fitbit_time";
    String FROM_FITBIT = "from_fitbit";
}
