/*
 * Column names for cup sizes, covering look, amount and unit type, hydration factor, usage,
 * favorite and standard flags, and cup theme and type references; identical to the nested
 * CupSizesColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$CupSizesColumns {
    String COLOR = "color";
    String TITLE = "title";
    String HYDRATION_FACTOR = "hydration_factor";
    String AMOUNT = "amount";
    String UNIT_TYPE_ID = "unit_type_id";
    String USE_COUNT = "use_count";
    String IS_FAVORIT = "is_favorit";
    String IS_STANDARD = "is_standard";
    String CUP_THEME_ID = "cup_theme_id";
    String CUP_TYPE_ID = "cup_type_id";
    String MAX_AMOUNT_FLOZ = "max_amount_floz";
    String MAX_AMOUNT_ML = "max_amount_ml";
}
