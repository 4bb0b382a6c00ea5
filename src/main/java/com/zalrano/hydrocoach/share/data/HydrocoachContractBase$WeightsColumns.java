/*
 * A single column name, weight; identical to the nested WeightsColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WeightsColumns {
    String WEIGHT = "weight";
}
