/*
 * Cup type column names for clip levels, use count, and default and maximum amounts in separate ml
 * and fl oz columns; identical to the nested CupTypeColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$CupTypeColumns {
    String MAX_CLIP_LEVEL = "max_clip_level";
    String MIN_CLIP_LEVEL = "min_clip_level";
    String USE_COUNT = "use_count";
    String DEFAULT_AMOUNT_ML = "default_amount_ml";
    String MAX_AMOUNT_FLOZ = "max_amount_floz";
    String MAX_AMOUNT_ML = "max_amount_ml";
    String DEFAULT_AMOUNT_FLOZ = "default_amount_floz";
}
