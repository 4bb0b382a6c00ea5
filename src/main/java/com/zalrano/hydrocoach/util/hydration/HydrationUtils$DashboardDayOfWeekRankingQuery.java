package com.zalrano.hydrocoach.util.hydration;

/**
 * Query for the total intake grouped by day of week.
 */
public interface HydrationUtils$DashboardDayOfWeekRankingQuery
{
	int _TOKEN = 38;

	/**
	 * %w is taken in local time: 0 is Sunday and 6 is Saturday. Callers add 1.
	 */
	String[] PROJECTION = {
		"sum(amount * hydration_factor / 100) as TotalIntake",
		"cast (strftime('%w', date(intake_date_time/1000, 'unixepoch', 'localtime')) as integer) as DayOfWeek"
	};
	String SELECTION = "is_deleted=?";

	/**
	 * Orders by the TotalIntake alias defined in the projection.
	 */
	String ORDER_BY = "TotalIntake DESC";

	/**
	 * These indices must follow the PROJECTION order above.
	 */
	int TOTAL_INTAKE_DAY_OF_WEEK = 0;
	int DAY_OF_WEEK = 1;
}
