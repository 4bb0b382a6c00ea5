/*
 * Column list and non-deleted filter for reading single drink logs; the index constants follow the
 * projection order for cursor reads.
 */
package com.zalrano.hydrocoach.util.hydration;

/**
 * Query for single drink logs.
 */
public interface HydrationUtils$DrinkLogsQuery
{
	int _TOKEN = 1;

	String[] PROJECTION = {
		"_id",
		"amount",
		"hydration_factor",
		"intake_date_time",
		"client_created_at"
	};

	String SELECTION = "is_deleted=?";

	int _ID             = 0;
	int AMOUNT          = 1;
	int HYDRATION_FACTOR          = 2;
	int INTAKE_DATE_TIME          = 3;
	int CREATED = 4;
}
