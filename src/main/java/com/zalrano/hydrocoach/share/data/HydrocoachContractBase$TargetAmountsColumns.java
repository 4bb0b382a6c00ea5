/*
 * Target amount column names: an amount and an is_static column for each of weather, lifestyle and
 * weight, plus a separate amount column.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$TargetAmountsColumns {
    String WEATHER_IS_STATIC = "weather_is_static";
    String LIFESTYLE_IS_STATIC = "lifestyle_is_static";
    String WEIGHT_IS_STATIC = "weight_is_static";

    String WEATHER_AMOUNT = "weather_amount";
    String LIFESTYLE_AMOUNT = "lifestyle_amount";
    String WEIGHT_AMOUNT = "weight_amount";
    String AMOUNT = "amount";
}
