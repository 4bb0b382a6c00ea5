/*
 * Wear settings column names; DEFAULT_CUP_ID maps to default_cup_size_id.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WearSettingsColumns {
    String TARGET_AMOUNT = "target_amount";
    String UNIT_TYPE_ID = "unit_type_id";
    String DEFAULT_CUP_ID = "default_cup_size_id";
}
