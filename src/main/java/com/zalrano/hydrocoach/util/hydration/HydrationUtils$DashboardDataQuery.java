package com.zalrano.hydrocoach.util.hydration;

/**
 * Query for the total intake and the first intake time.
 */
public interface HydrationUtils$DashboardDataQuery
{
	int _TOKEN = 37;

	/**
	 * Weights each amount by hydration_factor as a percentage. With integer columns, SQLite
	 * truncates each row, so 333 at factor 50 counts as 166.
	 */
	String[] PROJECTION = {
		"sum(amount * hydration_factor / 100)",
		"min(intake_date_time)"
	};

	String SELECTION = "is_deleted=?";

	/**
	 * These indices must follow the PROJECTION order.
	 */
	int SUM_AMOUNT = 0;
	int FIRST_INTAKE = 1;
}
