/*
 * Drink log column names, adding intake_date_time and wear_id to the same amount, color, title,
 * hydration factor, theme, type and maximum strings used for cup sizes.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$DrinkLogsColumns {
    String AMOUNT = "amount";
    String COLOR = "color";
    String TITLE = "title";
    String HYDRATION_FACTOR = "hydration_factor";

    String INTAKE_DATE_TIME = "intake_date_time";
    String CUP_THEME_ID = "cup_theme_id";
    String CUP_TYPE_ID = "cup_type_id";
    String MAX_AMOUNT_FLOZ = "max_amount_floz";
    String MAX_AMOUNT_ML = "max_amount_ml";

    String WEAR_ID = "wear_id";
}
