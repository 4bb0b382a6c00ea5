/*
 * Column names for a drink notification row: title, content and reminder level, then two parallel
 * cup groups with first_ and second_ prefixes, each repeating the cup size fields, and a shared
 * unit_type_id. Identical to the nested WearDrinkNotificationColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WearDrinkNotificationColumns {
    String TITLE = "title";
    String CONTENT = "content";
    String DRINK_REMINDER_LEVEL = "drink_reminder_level";

    String FIRST_CUP_TITLE = "first_cup_title";
    String FIRST_CUP_AMOUNT = "first_cup_amount";
    String FIRST_CUP_COLOR = "first_cup_color";
    String FIRST_CUP_ID = "first_cup_size_id";
    String FIRST_CUP_HYDRATION_FACTOR = "first_cup_hydration_factor";
    String FIRST_CUP_CUP_THEME_ID = "first_cup_cup_theme_id";
    String FIRST_CUP_CUP_TYPE_ID = "first_cup_cup_type_id";
    String FIRST_CUP_MAX_AMOUNT_FLOZ = "first_cup_max_amount_floz";
    String FIRST_CUP_MAX_AMOUNT_ML = "first_cup_max_amount_ml";
    /**
     * The favorite column breaks the naming pattern: it is first_is_favorit, without _cup_, while
     * FIRST_CUP_ID maps to first_cup_size_id.
     */
    String FIRST_CUP_IS_FAVORIT = "first_is_favorit";
    String FIRST_CUP_USE_COUNT = "first_cup_use_count";

    /**
     * The second group repeats the first field for field; a field added to one group needs its
     * twin in the other and in the nested interface.
     */
    String SECOND_CUP_TITLE = "second_cup_title";
    String SECOND_CUP_AMOUNT = "second_cup_amount";
    String SECOND_CUP_COLOR = "second_cup_color";
    String SECOND_CUP_ID = "second_cup_size_id";
    String SECOND_CUP_HYDRATION_FACTOR = "second_cup_hydration_factor";
    String SECOND_CUP_CUP_THEME_ID = "second_cup_cup_theme_id";
    String SECOND_CUP_CUP_TYPE_ID = "second_cup_cup_type_id";
    String SECOND_CUP_MAX_AMOUNT_FLOZ = "second_cup_max_amount_floz";
    String SECOND_CUP_MAX_AMOUNT_ML = "second_cup_max_amount_ml";
    String SECOND_CUP_IS_FAVORIT = "second_is_favorit";
    String SECOND_CUP_USE_COUNT = "second_cup_use_count";

    String UNIT_TYPE_ID = "unit_type_id";
}
