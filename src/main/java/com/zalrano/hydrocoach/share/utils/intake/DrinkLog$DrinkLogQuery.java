/*
 * Column projection, selection and sort strings for querying drink log rows; each int constant
 * gives a column's position in PROJECTION, so cursor reads can use getInt or getLong by index.
 */
package com.zalrano.hydrocoach.share.utils.intake;

public interface DrinkLog$DrinkLogQuery {
	/**
	 * Order matters: DrinkLog's cursor constructor reads by these indices, so inserting or
	 * reordering a column means updating every index constant.
	 */
	public static final String[] PROJECTION = new String[] { "_id", "amount", "color", "cup_theme_id", "cup_type_id", "title", "max_amount_ml", "max_amount_floz", "hydration_factor", "intake_date_time", "client_created_at", "client_updated_at", "is_deleted", "wear_id" };
	public static final int TITLE = 5;
	public static final String SORT_BY_INTAKE_DATE_TIME = "intake_date_time ASC";;
	public static final int _ID = 0;
	public static final int AMOUNT = 1;
	public static final int WEAR_ID = 13;
	public static final int COLOR = 2;
	public static final int CUP_THEME_ID = 3;
	/**
	 * Both bounds are inclusive and deleted rows are excluded; the two placeholders take the start
	 * and end intake times in that order.
	 */
	public static final String SELECTION_BETWEEN_DATE = "is_deleted=0 AND intake_date_time>=? AND intake_date_time<=?";
	public static final String SELECTION = "is_deleted=0";
	public static final int CUP_TYPE_ID = 4;
	public static final String SELECTION_PHONE_ID = "_id=?";
	public static final int MAX_AMOUNT_FLOZ = 7;
	public static final int MAX_AMOUNT_ML = 6;
	public static final int CLIENT_CREATED_AT = 10;
	public static final int IS_DELETED = 12;
	public static final int HYDRATION_FACTOR = 8;
	public static final int CLIENT_UPDATED_AT = 11;
	public static final int INTAKE_DATE_TIME = 9;
}
