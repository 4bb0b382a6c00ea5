/*
 * Two column names, shealth_time and from_shealth; identical to the nested SHealthWeightColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$SHealthWeightColumns {
    String SHEALTH_TIME = "shealth_time";
    String FROM_SHEALTH = "from_shealth";
}
