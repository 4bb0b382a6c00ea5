package com.zalrano.hydrocoach.util.hydration;

/**
 * Query for the summed intake amount.
 */
public interface HydrationUtils$DrinkLogsSumAmountQuery
{
	int _TOKEN = 2;

	/**
	 * Same per-row weighting as the dashboard total, truncated per row for integer columns.
	 */
	String[] PROJECTION = {
		"sum(amount * hydration_factor / 100)"
	};

	String SELECTION = "is_deleted=?";

	/**
	 * Index of the only column in PROJECTION.
	 */
	int SUM_AMOUNT = 0;
}
