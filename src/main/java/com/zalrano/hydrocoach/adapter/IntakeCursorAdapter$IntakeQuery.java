/*
 * Selection, sort order and projection for querying cup sizes, with column indexes matching
 * PROJECTION's order for reading the adapter's cursor.
 */
package com.zalrano.hydrocoach.adapter;

/**
 * Query variables for IntakeCursorAdapter
 *
 */
public interface IntakeCursorAdapter$IntakeQuery {
    /**
     * Binds one argument, the unit type id, and leaves out deleted rows.
     */
    String SELECTION = "unit_type_id=? AND is_deleted=0";
    String SELECTION_ID = "_id=?";
    String SORT = "is_favorit DESC, amount ASC, use_count DESC";

    String[] PROJECTION = {
            "_id",
            "amount",
            "title",
            "is_favorit",
            "cup_type_id",
            "cup_theme_id",
            "max_amount_ml",
            "max_amount_floz",
            "color",
            "hydration_factor",
            "use_count"
    };

    int _ID = 0;
    int AMOUNT = 1;
    /**
     * _TOKEN shares index 2 with TITLE.
     */
    int _TOKEN = 2;
    int TITLE = 2;
    int IS_FAVORIT = 3;
    int CUP_TYPE_ID = 4;
    int CUP_THEME_ID = 5;
    int MAX_AMOUNT_ML = 6;
    int MAX_AMOUNT_FLOZ = 7;
    int COLOR = 8;
    int HYDRATION_FACTOR = 9;
    int USE_COUNT = 10;
}
