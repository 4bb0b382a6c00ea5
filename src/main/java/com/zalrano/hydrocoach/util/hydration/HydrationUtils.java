/*
 * Computes the drinking schedule and progress figures from the drink log content provider.
 * Schedule methods split a diary day's reminder window into intervals of the default cup amount.
 * Reminder methods compare summed intake against those intervals to pick a level, and the level in
 * turn selects notification texts, bitmaps and drawables. Query methods read non-deleted logs
 * (is_deleted "0") through the ContentResolver, close each non-null cursor in a finally block, and
 * fall back to 0, an empty list or a default time when no row comes back. Dashboard and statistic
 * methods combine per-day sums, daily targets from DailyTargetHolder and the base class's balance
 * and success-level helpers.
 */
package com.zalrano.hydrocoach.util.hydration;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.share.utils.BaseHydrationUtils;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.statistic.DashboardData;
import com.zalrano.hydrocoach.util.statistic.DayOfWeekCount;
import com.zalrano.hydrocoach.util.statistic.DayRank;
import com.zalrano.hydrocoach.util.statistic.ExportProgressReporter;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;
import com.zalrano.hydrocoach.util.target.DailyTargetHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

/**
 * contains common hydration functions
 */

public class HydrationUtils extends BaseHydrationUtils
{
	/** Logging tag */
	private static final String TAG = LogUtils.makeLogTag(HydrationUtils.class);

	/**
	 * Prefers the saved default cup size for the account's default unit. A value of -1 means none
	 * is stored, and then the per-unit constant from ConstUtils applies.
	 */
	public static int getDefaultIntervalAmount(final Context context)
	{
		final int preferenceValue = AccountPreferences.getInstance(context).getDefaultCupSizeAmountOrStandard(AccountPreferences.getInstance(context).getDefaultUnitTypeId());

		if (preferenceValue == -1)
		{
			return ConstUtils.getDefaultIntervalAmount(AccountPreferences.getInstance(context).getDefaultUnitTypeId());
		}
		return preferenceValue;
	}

	/**
	 * Same as the DiaryDay overload, but uses the diary day that contains the current moment; the
	 * caller supplies the target, so no target lookup happens.
	 */
	public static long getDefaultIntervalTimeSpanOfToday(final Context context, final int intervalAmount, final int intervalCount, final int dailyTargetAmount)
	{
		DiaryDay diaryDayOfNow = DiaryDayUtils.getDiaryDayOfNow(context);

		return getDefaultIntervalTimeSpan(diaryDayOfNow, intervalAmount, intervalCount, dailyTargetAmount);
	}

	/**
	 * Looks up the day's target in DailyTargetHolder before delegating, so callers without a
	 * target can still get an interval length.
	 */
	public static long getDefaultIntervalTimeSpan(Context context, DiaryDay diaryDay, int intervalAmount, int intervalCount)
	{
		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();

		return getDefaultIntervalTimeSpan(diaryDay, intervalAmount, intervalCount, targetAmount);
	}

	/**
	 * Returns one interval's length in milliseconds by dividing the reminder window's duration by
	 * a drink count, floored to whole milliseconds.
	 */
	public static long getDefaultIntervalTimeSpan(DiaryDay diaryDay, int intervalAmount, int intervalCount, int dailyTargetAmount)
	{
		long timeSpan;

		if (dailyTargetAmount - (intervalAmount * intervalAmount) == 0)
		{
			// This branch divides by the supplied intervalCount instead of deriving a count from
			// the target.
			double timerDuration = (double) diaryDay.getReminderTimeSpan().toDurationMillis();
			timerDuration = timerDuration / ((double) intervalCount);
			timeSpan = (long) Math.floor(timerDuration);
		}
		else
		{
			// Divides by target / intervalAmount as a double, so a fractional count shortens each
			// interval: a 12-hour window (43,200,000 ms) with target 2100 and amount 250 gives 8.4
			// drinks and 5,142,857 ms each.
			double timerDuration = (double) diaryDay.getReminderTimeSpan().toDurationMillis();
			timerDuration = timerDuration / ((double) dailyTargetAmount / (double) intervalAmount);
			timeSpan = (long) Math.floor(timerDuration);
		}

		return timeSpan;
	}

	/**
	 * Resolves the day's target first; the three-argument overload does the work.
	 */
	public static ArrayList<Interval> getDefaultTargetIntervals(Context context, DiaryDay diaryDay)
	{
		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();

		return getDefaultTargetIntervals(context, diaryDay, targetAmount);
	}

	/**
	 * Lays out the expected drinking schedule: intervalCount consecutive intervals of the default
	 * amount, all at hydration factor 100. They start at the reminder start and each lasts the
	 * span from getDefaultIntervalTimeSpan.
	 */
	public static ArrayList<Interval> getDefaultTargetIntervals(Context context, DiaryDay diaryDay, int dailyTargetAmount)
	{
		final int defaultIntervalAmount = HydrationUtils.getDefaultIntervalAmount(context);
		final int intervalCount = HydrationUtils.getDefaultIntervalCountPerDay(dailyTargetAmount, defaultIntervalAmount);
		final long defaultIntervalTimeSpan = HydrationUtils.getDefaultIntervalTimeSpan(context, diaryDay, defaultIntervalAmount, intervalCount);
		// Target left over after the full-size intervals. A positive value adds a final interval
		// of that amount, zero stretches the last interval to the reminder end, and a negative
		// value does neither.
		final int missedAmount = dailyTargetAmount - (defaultIntervalAmount * intervalCount);

		ArrayList<Interval> intervals = new ArrayList<Interval>();
		long intervalStartTimeMillis = diaryDay.getReminderStartTime().getMillis();
		long intervalEndTimeMillis;

		for (int i = 1; i <= intervalCount; i++)
		{
			// With no remainder, the last regular interval ends exactly at the reminder end
			// instead of after one span, which absorbs the milliseconds lost by flooring the span.
			if (i == intervalCount && missedAmount == 0)
			{
				intervalEndTimeMillis = diaryDay.getReminderEndTime().getMillis();
				intervals.add(new Interval(defaultIntervalAmount, 100, intervalStartTimeMillis, intervalEndTimeMillis));
				break;
			}
			else
			{
				final long nextIntervalStartTimeMillis = intervalStartTimeMillis + defaultIntervalTimeSpan;
				intervals.add(new Interval(defaultIntervalAmount, 100, intervalStartTimeMillis, nextIntervalStartTimeMillis));
				intervalStartTimeMillis = nextIntervalStartTimeMillis;
			}
		}

		// The remainder interval starts where the last regular interval ended and runs to the
		// reminder end. With a count of 8 and a target of 2100 at 250 each, a ninth interval of
		// 100 is added; with a count of 0 it covers the whole window.
		if (missedAmount > 0)
		{
			intervalEndTimeMillis = diaryDay.getReminderEndTime().getMillis();
			intervals.add(new Interval(missedAmount, 100, intervalStartTimeMillis, intervalEndTimeMillis));
		}

		return intervals;
	}

	/**
	 * Turns the day's non-deleted drink logs into intervals. Each interval ends at the log's
	 * intake time and starts at the previous log's intake time, the first one at the reminder
	 * start. The list is empty when the query returns no cursor.
	 */
	public static ArrayList<Interval> getIntakeIntervals(Context context, DiaryDay diaryDay)
	{
		ArrayList<Interval> intervals = new ArrayList<Interval>();
		final ContentResolver resolver = context.getContentResolver();
		// The day-scoped URI limits rows to this diary day, and the selection argument "0" keeps
		// only rows whose is_deleted is 0.
		final Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsOfDayUri(diaryDay);
		final String[] projection = HydrationUtils$DrinkLogsQuery.PROJECTION;
		final String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		final String[] selctionArgs = new String[]{"0"};
		// Logs are chained in creation order, not intake order, so from is the intake time of the
		// previously created entry.
		final String sortOrder = "client_created_at ASC";
		final Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, sortOrder);

		if (cursor != null)
		{
			try
			{
				long from = diaryDay.getReminderStartTime().getMillis();

				while (cursor.moveToNext())
				{
					long to = cursor.getLong(HydrationUtils$DrinkLogsQuery.INTAKE_DATE_TIME);

					// This constructor takes the log id as its first argument, unlike the schedule
					// intervals built in getDefaultTargetIntervals.
					Interval interval = new Interval(cursor.getInt(HydrationUtils$DrinkLogsQuery._ID), cursor.getInt(HydrationUtils$DrinkLogsQuery.AMOUNT), cursor.getInt(HydrationUtils$DrinkLogsQuery.HYDRATION_FACTOR), from, to);
					interval.setCreatedOn(cursor.getLong(HydrationUtils$DrinkLogsQuery.CREATED));
					intervals.add(interval);

					// Carries this intake time forward as the start of the next interval.
					from = to;
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return intervals;
	}

	/**
	 * Counts the day's non-deleted drink logs from the first column of the count projection;
	 * returns 0 if there is no cursor or no row.
	 */
	public static int getIntakeCount(Context context, DiaryDay diaryDay)
	{
		int result = 0;
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsOfDayUri(diaryDay);
		final String[] projection = HydrationUtils$DrinkLogsCountQuery.PROJECTION;
		final String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		final String[] selctionArgs = new String[]{"0"};
		final Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, null);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					result = cursor.getInt(0);
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Same count as getIntakeCount, but over an explicit millisecond range.
	 */
	public static int getIntakeCountBetween(Context context, long timeFrom, long timeTo)
	{
		int result = 0;
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(timeFrom, timeTo);
		final String[] projection = HydrationUtils$DrinkLogsCountQuery.PROJECTION;
		final String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		final String[] selctionArgs = new String[]{"0"};
		final Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, null);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					result = cursor.getInt(0);
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Counts every drink log, deleted ones included, because no selection is passed; any exception
	 * while reading yields 0.
	 */
	public static int getAllIntakeCountWithDeleted(Context context)
	{
		int result = 0;
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = HydrocoachContract.DrinkLogs.CONTENT_URI;
		final String[] projection = HydrationUtils$DrinkLogsCountQuery.PROJECTION;
		final String selection = null;
		final String[] selctionArgs = null;
		final Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					result = cursor.getInt(0);
				}
			}
			catch (Exception e)
			{
				result = 0;
			}
			finally
			{
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * The preference flag caches the answer: once any log has existed it is stored as true, and
	 * later calls skip the count query. This method never sets the flag back to false.
	 */
	public static boolean getUserHas1DrinkLog(Context context)
	{
		if (!AccountPreferences.getInstance(context).has1DrinkLog())
		{
			if (getAllIntakeCountWithDeleted(context) > 0)
			{
				AccountPreferences.getInstance(context).setHas1DrinkLog(true,true);
			}
			else
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Same caching as getUserHas1DrinkLog, with a threshold of 20 logs, deleted ones counted.
	 */
	public static boolean getUserHas20DrinkLog(Context context)
	{
		if (!AccountPreferences.getInstance(context).has20DrinkLog())
		{
			if (getAllIntakeCountWithDeleted(context) >= 20)
			{
				AccountPreferences.getInstance(context).setHas20DrinkLog(true,true);
			}
			else
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Resolves today's diary day and its target, then delegates; the overload looks up today's
	 * diary day again to get the reminder window.
	 */
	public static int getCurrentExactTargetAmount(Context context)
	{
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayOfNow(context);

		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();

		return getCurrentExactTargetAmount(context, targetAmount);
	}

	/**
	 * Passes the target and today's reminder start and end millis to the base-class calculation,
	 * whichever day the target came from.
	 */
	public static int getCurrentExactTargetAmount(Context context, int targetAmount)
	{
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayOfNow(context);

		return BaseHydrationUtils.getCurrentExactTargetAmount(targetAmount, diaryDay.getReminderStartTime().getMillis(), diaryDay.getReminderEndTime().getMillis());
	}

	/**
	 * Returns how much intake is missing up to the start of the current schedule interval, or 0
	 * when nothing is owed.
	 */
	public static int getRemainingAmountUntilCurrentIntervalStart(Context context, DiaryDay diaryDay, ArrayList<Interval> intakeIntervals)
	{
		// is there an interval to start?
		int remainingAmountToStartInterval = 0;
		int sumIntake = 0;

		for (Interval interval : intakeIntervals)
		{
			sumIntake += interval.getAmount();
		}

		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();

		if (sumIntake < targetAmount)
		{
			int amountLeft = targetAmount - sumIntake;
			// For a day other than today the whole remainder is returned, except when it equals
			// exactly one default cup, in which case the result stays 0.
			boolean isDebtThatToCompleteTomorrow = amountLeft == getDefaultIntervalAmount(context);
			boolean isLastInterval = amountLeft > 0;
			if (!diaryDay.isToday())
			{
				if (!isDebtThatToCompleteTomorrow && isLastInterval)
				{
					remainingAmountToStartInterval = amountLeft;
				}
			}
			else
			{
				// For today, the method only acts when intake is below the current exact target
				// from getCurrentExactTargetAmount.
				int currentValue = getCurrentExactTargetAmount(context);
				if (sumIntake < currentValue)
				{
					// theoretical sum of current start time
					ArrayList<Interval> allIntervalsOfToday = getDefaultTargetIntervals(context, diaryDay, targetAmount);
					long now = System.currentTimeMillis();
					int result = 0;

					// Sums the amounts of the intervals before the one containing now; if now lies
					// in no interval, every interval is summed. Example: with 250-unit intervals
					// and now in the fourth, the sum is 750, so an intake of 500 returns 250.
					for (Interval interval : allIntervalsOfToday)
					{
						if (now >= interval.getFrom() && now < interval.getTo())
						{
							break;
						}

						result += interval.getAmount();
					}

					if (sumIntake <= result)
					{
						int diff = result - sumIntake;
						if (diff > 0)
						{
							remainingAmountToStartInterval = diff;
						}
					}
				}
			}
		}

		return remainingAmountToStartInterval;
	}

	/**
	 * Returns the amount still needed to finish the current schedule interval; returns 0 before
	 * the reminder start or once the day's target is met.
	 */
	public static int getRemainingAmountUntilNextInterval(Context context, DiaryDay diaryDay, ArrayList<Interval> intakeIntervals)
	{
		int remainingAmount = 0;
		long now = System.currentTimeMillis();
		if (now >= diaryDay.getReminderStartTime().getMillis())
		{
			int sumIntake = 0;
			for (Interval intake : intakeIntervals)
			{
				sumIntake += intake.getAmount();
			}

			int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();

			if (sumIntake < targetAmount)
			{
				int expectedAmount = 0;
				ArrayList<Interval> defaultTargetIntervals = getDefaultTargetIntervals(context, diaryDay, targetAmount);


				// Expected intake counts every interval up to and including the one containing
				// now; if now is in none, it is the total of all intervals.
				for (Interval expectedInterval : defaultTargetIntervals)
				{
					if (now >= expectedInterval.getFrom() && now < expectedInterval.getTo())
					{
						expectedAmount += expectedInterval.getAmount();
						break;
					}

					expectedAmount += expectedInterval.getAmount();
				}

				// At or ahead of schedule, finds the first interval whose cumulative end exceeds
				// the intake and returns what fills it. Example: with 250-unit intervals and an
				// intake of 800, the fourth interval ends at 1000, so the result is 200.
				if (sumIntake >= expectedAmount)
				{
					int currentAmount = 0;
					for (Interval interval : defaultTargetIntervals)
					{
						if (sumIntake < currentAmount + interval.getAmount())
						{
							return currentAmount + interval.getAmount() - sumIntake;
						}
						currentAmount += interval.getAmount();
					}
					// Reached only when the intake covers every interval; the result is then the
					// schedule total, not a difference.
					remainingAmount = currentAmount;
				}
				else
				{
					// Behind schedule, returns the gap to the expected amount, e.g. 750 expected
					// and 500 taken gives 250.
					remainingAmount = expectedAmount - sumIntake;
				}
			}
		}
		return remainingAmount;
	}

	/**
	 * Looks up the day's target, then sums the given intervals through the overloads below.
	 */
	public static int getDailyTotalRemainingAmount(Context context, DiaryDay diaryDay, ArrayList<Interval> intakeIntervals)
	{
		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
		return getDailyTotalRemainingAmount(intakeIntervals, targetAmount);
	}

	public static int getDailyTotalRemainingAmount(List<Interval> intakeIntervals, int targetAmount)
	{
		int sumIntake = 0;
		for (Interval intake : intakeIntervals)
		{
			sumIntake += intake.getAmount();
		}

		return getDailyTotalRemainingAmount(sumIntake, targetAmount);
	}

	/**
	 * Never negative: an intake of 1800 against a 2000 target gives 200, while 2200 gives 0.
	 */
	public static int getDailyTotalRemainingAmount(int intake, int targetAmount)
	{
		int remainingAmount = targetAmount - intake;
		if (remainingAmount < 0)
		{
			remainingAmount = 0;
		}
		return remainingAmount;
	}

	/**
	 * Uses the diary day containing now and its target, and reads that day's summed intake from
	 * the provider.
	 */
	public static long getNextIntervalStartDateTime(Context context)
	{
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayOfNow(context);
		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
		return getNextIntervalStartDateTime(context, diaryDay, targetAmount);
	}

	/**
	 * Builds the default schedule for the day and passes it, with the day's summed intake, to the
	 * worker overload.
	 */
	public static long getNextIntervalStartDateTime(Context context, DiaryDay diaryDay, int targetAmount)
	{
		final ArrayList<Interval> intakeIntervals = getDefaultTargetIntervals(context, diaryDay, targetAmount);
		final int sumIntakeAmountOfDay = getSumIntakeAmountOfDay(context, diaryDay);

		return getNextIntervalStartDateTime(context, intakeIntervals, sumIntakeAmountOfDay, targetAmount);
	}

	/**
	 * Picks the time of the next drink reminder, always judged against the diary day that contains
	 * the current time, whatever day the intervals belong to. After that day's reminder end, or
	 * once the target is met, the result is the next diary day's reminder start. Before its
	 * reminder start, the result is that day's reminder start.
	 */
	public static long getNextIntervalStartDateTime(Context context, ArrayList<Interval> allIntervals, int sumIntakeAmountOfDay, int targetAmount)
	{
		long result = 0;
		long now = System.currentTimeMillis();
		int targetAmountSum = 0;

		DateTime currentTime = new DateTime(now);
		DiaryDay diaryDayOfNow = DiaryDayUtils.getDiaryDayByTime(context, currentTime);

		// eod/sod - indicates the current end of diary day or start of diary day

		if (now > diaryDayOfNow.getReminderEndTime().getMillis())
		{
			// sod
			DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDayOfNow);
			result = nextDiaryDay.getReminderStartTime().getMillis();
		}
		else if (now < diaryDayOfNow.getReminderStartTime().getMillis())
		{
			// sod
			result = diaryDayOfNow.getReminderStartTime().getMillis();
		}
		else if (sumIntakeAmountOfDay >= targetAmount)
		{
			// eod
			DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDayOfNow);
			result = nextDiaryDay.getReminderStartTime().getMillis();
		}
		else
		{
			//is current interval has missing value?
			int sumExpectedValueOfDay = 0;

			// Expected intake through the interval that contains now, summed the same way as in
			// getRemainingAmountUntilNextInterval.
			for (Interval expectedInterval : allIntervals)
			{
				if (now >= expectedInterval.getFrom() && now < expectedInterval.getTo())
				{
					sumExpectedValueOfDay += expectedInterval.getAmount();
					break;
				}

				sumExpectedValueOfDay += expectedInterval.getAmount();
			}

			if (sumIntakeAmountOfDay < sumExpectedValueOfDay)
			{
				//current behind schedule: end of the current interval, otherwise start of the next diary day
				DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDayOfNow);
				result = nextDiaryDay.getReminderStartTime().getMillis();

				// Behind schedule, the result is the end of the interval containing now; if no
				// interval matches, the next day's reminder start is kept.
				for (Interval allInterval : allIntervals)
				{
					if (now > allInterval.getFrom() && now < allInterval.getTo())
					{
						result = allInterval.getTo();
						break;
					}
				}
			}
			else
			{
				// end of the first interval that is not filled yet, otherwise reminder start of today
				result = diaryDayOfNow.getReminderStartTime().getMillis();

				// On or ahead of schedule, the result is the end of the first interval not yet
				// filled. Example: with 250-unit intervals and an intake of 750, the first three
				// intervals are skipped (cumulative 750) and the fourth interval's end is
				// returned.
				for (Interval allInterval : allIntervals)
				{
					if (sumIntakeAmountOfDay < targetAmountSum + allInterval.getAmount())
					{
						result = allInterval.getTo();
						break;
					}

					targetAmountSum += allInterval.getAmount();
				}
			}
		}

		return result;
	}

	/**
	 * Reads the day's summed intake and target, then delegates to the numeric overload.
	 */
	public static int getIntakePercentage(Context context, DiaryDay diaryDay, int step)
	{
		int sumIntakeAmountOfDay = getSumIntakeAmountOfDay(context, diaryDay);

		int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
		return getIntakePercentage(sumIntakeAmountOfDay, targetAmount, step);
	}

	/**
	 * Returns intake as a percentage of the target, capped at 100. It is 0 when there is no intake
	 * or the target is not positive. The rounding to step uses integer division, so it truncates:
	 * 67 with step 5 becomes 65. step must not be zero when the intake is positive.
	 */
	public static int getIntakePercentage(int intakeValue, int targetValue, int step)
	{
		Integer intakePercentage = 0;

		if (intakeValue > 0)
		{
			if (targetValue > 0)
			{
				if (intakeValue >= targetValue)
				{
					intakePercentage = 100;
				}
				else
				{
					float fraction = (float) intakeValue / (float) targetValue;
					intakePercentage = Math.round(fraction * 100);
				}
			}

			//round to multiples of step
			intakePercentage = Math.round(intakePercentage / step) * step;
		}

		return intakePercentage;
	}

	/**
	 * Balance for the diary day that contains the current time.
	 */
	public static int getBalanceOfToday(Context context)
	{
		DiaryDay diaryDay = DiaryDayUtils.getDiaryDayOfNow(context);
		return getBalanceOfDay(context, diaryDay);
	}

	/**
	 * For today, the target is the current exact target from getCurrentExactTargetAmount rather
	 * than the full daily target; other days use the full target from DailyTargetHolder. The
	 * base-class balance helper then combines that target with the day's summed intake.
	 */
	public static int getBalanceOfDay(Context context, DiaryDay diaryDay)
	{
		final int sumIntakeAmountOfDay = getSumIntakeAmountOfDay(context, diaryDay);
		int targetAmount;

		if (diaryDay.isToday())
		{
			targetAmount = getCurrentExactTargetAmount(context);
		}
		else
		{
			targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
		}

		return getBalanceOfDay(sumIntakeAmountOfDay, targetAmount);
	}

	/**
	 * Keeps a running total of the amounts before each interval and counts the intervals whose
	 * starting total is above sumIntake, stopping once the total passes targetAmount. Returns 40
	 * when intake exceeds the final total, 10 for one counted interval, 20 for two, and 30
	 * otherwise, including zero. Example: four 250 intervals and an intake of 600 give starting
	 * totals 0, 250, 500 and 750; one is above 600, so the result is 10.
	 */
	public static int getReminderSuccessLevel(ArrayList<Interval> intakeIntervals, int sumIntake, int targetAmount)
	{
		int factorCountSum = 0;
		int countSum = 0;

		for (Interval interval : intakeIntervals)
		{
			if (countSum > targetAmount)
			{
				break;
			}

			if (sumIntake < countSum)
			{
				factorCountSum++;
			}

			countSum += interval.getAmount();
		}

		if (sumIntake > countSum)
		{
			//overfill
			return 40;
		}
		else if (factorCountSum == 1)
		{
			return 10;
		}
		else if (factorCountSum == 2)
		{
			return 20;
		}

		return 30;
	}

	/**
	 * Maps schedule progress to a reminder level. A null or empty list gives -1, and 10 is
	 * returned while now is before the first interval's end. Otherwise the method takes the same
	 * running-total count as getReminderSuccessLevel, reduces it by one, and maps 0 to 20, 1 to
	 * 30, 2 to 40 and anything higher to 50.
	 */
	public static int getReminderLevel(ArrayList<Interval> intakeIntervals, int sumIntake, int targetAmount)
	{
		int factorCountSum = 0;
		int countSum = 0;

		// arrayList can be empty
		if (intakeIntervals == null || intakeIntervals.size() == 0)
		{
			return -1;
		}

		long firstInterval = intakeIntervals.get(0).getTo();
		if (System.currentTimeMillis() < firstInterval)
		{
			return 10;
		}

		for (Interval interval : intakeIntervals)
		{
			if (countSum > targetAmount)
			{
				break;
			}

			if (sumIntake < countSum)
			{
				factorCountSum++;
			}

			countSum += interval.getAmount();
		}

		// Example: four 250 intervals and an intake of 250 give starting totals 0, 250, 500 and
		// 750; two are above 250, which becomes 1 here and level 30.
		if (factorCountSum > 0)
		{
			// factorcountsum 1 exact on schedule
			factorCountSum--;
		}

		// correct tip text depending on delay
		switch (factorCountSum)
		{
			case 0:
				return 20;
			case 1:
				return 30;
			case 2:
				return 40;
			default:
				// >2
				return 50;
		}
	}

	/**
	 * Builds a string resource name from the level's prefix and a per-level index stored in
	 * AccountPreferences, e.g. reminder_short_text_first_2 for level 10 and index 2, and resolves
	 * it by name at runtime. Levels without a case, such as -1, and names with no matching
	 * resource fall back to the next-drink message.
	 */
	public static String getReminderShortText(Context context, int reminderLevel)
	{

		String prefixResourceName = null;

		switch (reminderLevel)
		{
			case 20:
				// on schedule once
				prefixResourceName = "reminder_short_text_on_schedule_1x";
				break;
			case 21:
				// on schedule cntinuously
				prefixResourceName = "reminder_short_text_on_schedule_2x";
				break;
			case 22:
				// on schedule cntinuously >2
				prefixResourceName = "reminder_short_text_on_schedule_greater_2x";
				break;
			case 30:
				// one glas only delayed once
				prefixResourceName = "reminder_short_text_one_glas_delay_1x";
				break;
			case 31:
				// one glas only delayed continuously 2x
				prefixResourceName = "reminder_short_text_one_glas_delay_2x";
				break;
			case 32:
				// one glas only delayed continuously >2
				prefixResourceName = "reminder_short_text_one_glas_delay_greater_2x";
				break;
			case 40:
				// second glas delayed once
				prefixResourceName = "reminder_short_text_second_glas_delay_1x";
				break;
			case 41:
				// second glas delayed continuously 2x
				prefixResourceName = "reminder_short_text_second_glas_delay_2x";
				break;
			case 42:
				// second glas delayed continuously >2
				prefixResourceName = "reminder_short_text_second_glas_delay_greater_2x";
				break;
			case 50:
				// more than two glasses delayed once
				prefixResourceName = "reminder_short_text_more_than_two_glasses_delay";
				break;
			case 10:
				// first glas tip etc
				prefixResourceName = "reminder_short_text_first";
				break;

			default:
				return context.getString(R.string.notification_perma_message_next_drink);
		}

		int randomIndex = AccountPreferences.getInstance(context).getReminderShortTextIndexByLevel(reminderLevel);

		String resourceString = String.format("%s_%d", prefixResourceName, randomIndex);

		// getIdentifier returns 0 when no resource has that name, and the check below turns that
		// into the fallback.
		int resourceId = context.getResources().getIdentifier(resourceString, "string", context.getPackageName());

		if (resourceId == 0)
		{
			return context.getString(R.string.notification_perma_message_next_drink);
		}

		return context.getString(resourceId);
	}

	/**
	 * Level 10 gets no tip. Other levels load reminder_tip_text_ followed by the stored tip index,
	 * with reminder_tip_text_0 as the fallback when that name does not exist.
	 */
	public static String getReminderTipText(Context context, int reminderLeve)
	{
		if (reminderLeve == 10)
		{
			// first glas
			return null;
		}

		String tipTextVariable = String.format("reminder_tip_text_%d", AccountPreferences.getInstance(context).getReminderTipTextIndex());

		int resourceId = context.getResources().getIdentifier(tipTextVariable, "string", context.getPackageName());

		if (resourceId == 0)
		{
			return context.getString(R.string.reminder_tip_text_0);
		}

		return context.getString(resourceId);
	}

	/**
	 * No sub text for level 10 or a non-positive amount. Otherwise the on-schedule text is used
	 * when intake equals the amount, and the delay text for any other intake, with the amount
	 * formatted in the user's default unit.
	 */
	public static String getReminderSubText(Context context, int reminderLevel, int reminderAmount, int sumIntake)
	{
		String reminderSubText;

		if (reminderLevel == 10 || reminderAmount <= 0)
		{
			reminderSubText = null;
		}
		else if (sumIntake == reminderAmount)
		{
			reminderSubText = String.format(context.getString(R.string.notification_sub_text_on_schedule),
				BaseUnitUtils.getRoundedLocalizedVolumeString(reminderAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
		}
		else
		{
			reminderSubText = String.format(context.getString(R.string.notification_sub_text_delay), BaseUnitUtils.getRoundedLocalizedVolumeString(reminderAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()));
		}

		return reminderSubText;
	}

	public static Bitmap getReminderDrinkNotificationLargeBitmap(Context context, int reminderLevel)
	{
		return getReminderDrinkNotificationLargeBitmap(context, reminderLevel, false);
	}

	/**
	 * Chooses the mascot drawable by level, using the wear variants when isWearEvent is set;
	 * levels without a case, including 20, get the good mascot. Each drawable must be a
	 * BitmapDrawable, or the cast throws ClassCastException.
	 */
	public static Bitmap getReminderDrinkNotificationLargeBitmap(Context context, int reminderLevel, boolean isWearEvent)
	{
		Drawable d;
		switch (reminderLevel)
		{
			case 10:
				d = context.getResources().getDrawable(isWearEvent ? R.drawable.ic_notification_large_mascot_first_wear : R.drawable.ic_notification_large_mascot_first);
				break;
			case 30:
				d = context.getResources().getDrawable(isWearEvent ? R.drawable.ic_notification_large_mascot_okay_wear : R.drawable.ic_notification_large_mascot_okay);
				break;
			case 40:
				d = context.getResources().getDrawable(isWearEvent ? R.drawable.ic_notification_large_mascot_bad_wear : R.drawable.ic_notification_large_mascot_bad);
				break;
			case 50:
				d = context.getResources().getDrawable(isWearEvent ? R.drawable.ic_notification_large_mascot_very_bad_wear : R.drawable.ic_notification_large_mascot_very_bad);
				break;
			default:
				d = context.getResources().getDrawable(isWearEvent ? R.drawable.ic_notification_large_mascot_good_wear : R.drawable.ic_notification_large_mascot_good);
		}
		Bitmap mascotBitmap = ((BitmapDrawable) d).getBitmap();

		return mascotBitmap;
	}

	/**
	 * Chooses the persistent notification text. Unless the user is authenticated with setup done,
	 * it is a not-registered note; otherwise it is target reached, reminder off, before start or
	 * next drink. Times shown come from getNextIntervalStartDateTime(context) for the current
	 * diary day; the diaryDay argument only decides the before-start case.
	 */
	public static String getReminderPermaText(Context context, int sumIntakeAmountOfDay, int targetAmount, boolean reminderOff, DiaryDay diaryDay)
	{
		String reminderPermaText;
		int targetValue = targetAmount;

		if (AccountUtils.isAuthenticated(context) && AccountPreferences.getInstance(context).isSetupDone())
		{
			if (sumIntakeAmountOfDay >= targetValue)
			{
				reminderPermaText = context.getString(R.string.notification_perma_message_target_reached);
			}
			else if (reminderOff && sumIntakeAmountOfDay < targetValue)
			{
				reminderPermaText = String.format(context.getString(R.string.notification_message_reminder_off), getNextIntervalStartDateTime(context));
			}
			else
			{
				long now = System.currentTimeMillis();

				if (now < diaryDay.getReminderStartTime().getMillis())
				{
					// next day reminder start time
					reminderPermaText = String.format(context.getString(R.string.notification_perma_message_before_start), FormatUtils.formatTimeString(getNextIntervalStartDateTime(context), context));
				}
				else
				{
					reminderPermaText = String.format(context.getString(R.string.notification_perma_message_next_drink), FormatUtils.formatTimeString(getNextIntervalStartDateTime(context), context));
				}
			}
		}
		else
		{
			reminderPermaText = context.getString(R.string.not_registered_info);
		}

		return reminderPermaText;
	}

	/**
	 * Maps level 20 to the okay mascot, 30 to bad, 40 to overfill and any other value to good, so
	 * getReminderSuccessLevel's overfill result 40 shows the overfill mascot.
	 */
	public static Drawable getSmileDrawable(Context context, int reminderLevel)
	{
		Drawable icon;
		switch (reminderLevel)
		{
			case 20:
				icon = context.getResources().getDrawable(R.drawable.mascot_okay);
				break;
			case 30:
				icon = context.getResources().getDrawable(R.drawable.mascot_bad);
				break;
			case 40:
				icon = context.getResources().getDrawable(R.drawable.mascot_overfill);
				break;
			default:
				icon = context.getResources().getDrawable(R.drawable.mascot_good);
		}

		return icon;
	}

	/**
	 * Sums over the whole diary day, from its start to its end, not just the reminder window.
	 */
	public static int getSumIntakeAmountOfDay(Context context, DiaryDay diaryDay)
	{
		long timeFrom = diaryDay.getDiaryDayStartTime().getMillis();
		long timeTo = diaryDay.getDiaryDayEndTime().getMillis();

		return getSumIntakeAmountBetween(context, timeFrom, timeTo);
	}

	/**
	 * The provider sums amount times hydration_factor / 100 over non-deleted logs in the range,
	 * e.g. 330 at factor 80 counts as 264. A missing cursor, no row or any read exception gives 0.
	 */
	public static int getSumIntakeAmountBetween(Context context, long timeFrom, long timeTo)
	{
		int sumIntake = 0;
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(timeFrom, timeTo);
		final String[] projection = HydrationUtils$DrinkLogsSumAmountQuery.PROJECTION;
		final String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		final String[] selctionArgs = new String[]{"0"};
		final String sortOrder = "client_created_at ASC";
		final Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, sortOrder);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					sumIntake = cursor.getInt(HydrationUtils$DrinkLogsSumAmountQuery.SUM_AMOUNT);
				}
			}
			catch (Exception e)
			{
				sumIntake = 0;
			}
			finally
			{
				cursor.close();
			}
		}

		return sumIntake;
	}

	/**
	 * Fills the dashboard from one aggregate query spanning the earliest diary day's start to the
	 * end of today. Without a cursor or a row, the freshly constructed DashboardData is returned.
	 */
	public static DashboardData getDashboardData(Context context)
	{
		DashboardData data = new DashboardData();

		DiaryDay diaryDayOfNow = DiaryDayUtils.getDiaryDayOfNow(context);
		DiaryDay diaryDayOfMin = DiaryDayUtils.getMinDiaryDay(context);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(diaryDayOfMin.getDiaryDayStartTime().getMillis(), diaryDayOfNow.getDiaryDayEndTime().getMillis());
		String[] projection = HydrationUtils$DashboardDataQuery.PROJECTION;
		String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		String[] selctionArgs = new String[]{"0"};
		String sortOrder = null;
		Cursor cursor = resolver.query(uri, projection, selection, selctionArgs, sortOrder);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					DashboardData dashboardData = new DashboardData();
					dashboardData.totalIntake = cursor.getInt(HydrationUtils$DashboardDataQuery.SUM_AMOUNT);
					// The earliest intake time, not the earliest diary day's start, sets how many
					// days the total is averaged over.
					long minDiaryDayIntake = cursor.getLong(HydrationUtils$DashboardDataQuery.FIRST_INTAKE);

					cursor.close();

					//days
					int daysBetweenMinAndNow = DateUtils.getDaysBetween(minDiaryDayIntake, diaryDayOfNow.getDiaryDayEndTime().getMillis());
					// Integer division: a total of 10,000 over 5 days gives 2000 per day.
					dashboardData.averageIntakePerDay = dashboardData.totalIntake / daysBetweenMinAndNow;

					int currentTarget = DailyTargetHolder.getInstance().get(context, DiaryDayUtils.getDiaryDayOfNow(context)).getTargetAmount();
					// The average day is judged against today's target, and the balance is then
					// turned into a success level and its color.
					dashboardData.totalBalance = getBalanceOfDay(dashboardData.averageIntakePerDay, currentTarget);

					int totalSuccessLevel = getDaySuccessLevel(dashboardData.totalBalance);
					dashboardData.totalBalanceColor = getTargetColor(context, totalSuccessLevel);

					dashboardData.ranking = getDashboardDayOfWeekRanking(context);
					data = dashboardData;
				}
			}
			finally
			{
				cursor.close();
			}
		}

		return data;
	}

	/**
	 * Ranks weekdays by average intake per occurrence of that weekday since the first intake. It
	 * then fills in missing weekdays and scales progress against the best day or the target.
	 */
	public static List<DayRank> getDashboardDayOfWeekRanking(Context context)
	{
		long firstIntake = getFirstIntakeTime(context);
		long now = DiaryDayUtils.getDiaryDayOfToday(context).getDiaryDayEndTime().getMillis();
		int target = DailyTargetHolder.getInstance().get(context, DiaryDayUtils.getDiaryDayOfNow(context)).getTargetAmount();

		DayOfWeekCount daysCountPerWeekDay = getDayOfWeekCount(firstIntake, now);

		Cursor cursor;
		ContentResolver resolver = context.getContentResolver();
		DiaryDay diaryDayOfMin = DiaryDayUtils.getMinDiaryDay(context);
		// The range ends at the end of today's diary day and starts at the earliest diary day's
		// start.
		Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsGroupedByDayOfWeekUri(diaryDayOfMin.getDiaryDayStartTime().getMillis(), now);
		String[] projection = HydrationUtils$DashboardDayOfWeekRankingQuery.PROJECTION;
		String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		String[] selctionArgs = new String[]{"0"};
		String sortOrder = HydrationUtils$DashboardDayOfWeekRankingQuery.ORDER_BY;
		cursor = resolver.query(uri, projection, selection, selctionArgs, sortOrder);

		List<DayRank> ranking = new ArrayList<DayRank>();

		int bestDayAverage = 0;

		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					DayRank dayRank = new DayRank();
					// SQLite's %w gives 0 for Sunday through 6 for Saturday; adding 1 matches
					// Calendar.DAY_OF_WEEK numbering (Sunday 1 to Saturday 7), which
					// DayOfWeekCount is filled with.
					dayRank.dayOfWeek = cursor.getInt(HydrationUtils$DashboardDayOfWeekRankingQuery.DAY_OF_WEEK) + 1;
					// How many times this weekday occurred between the first intake and the end of
					// today.
					int divider = daysCountPerWeekDay.getCount(dayRank.dayOfWeek);
					int sum = cursor.getInt(HydrationUtils$DashboardDayOfWeekRankingQuery.TOTAL_INTAKE_DAY_OF_WEEK);

					if (divider > 0 && sum > 0)
					{
						dayRank.sumIntake = cursor.getInt(HydrationUtils$DashboardDayOfWeekRankingQuery.TOTAL_INTAKE_DAY_OF_WEEK);
						// Integer division: a Monday total of 6000 over 3 Mondays gives 2000.
						dayRank.averageIntake = dayRank.sumIntake / divider;
						int balance = getBalanceOfDay(dayRank.averageIntake, target);
						int daySuccessLevel = getDaySuccessLevel(balance);
						dayRank.successLevel = daySuccessLevel;

						if (bestDayAverage < dayRank.averageIntake)
						{
							bestDayAverage = dayRank.averageIntake;
						}
					}
					else
					{
						// Rows without a positive sum or a positive weekday count get zero values
						// and level 10, which marks no data.
						dayRank.sumIntake = 0;
						dayRank.averageIntake = 0;
						dayRank.progress = 0;
						dayRank.successLevel = 10; //set level none
					}

					ranking.add(dayRank);
				}
			}
			finally
			{
				cursor.close();
			}

			// Sorts by average intake, highest first; weekdays added below come after the sort and
			// so sit at the end.
			Collections.sort(ranking, new Comparator<DayRank>()
			{
				@Override
				public int compare(DayRank s1, DayRank s2)
				{
					return ((Comparable<Integer>) s2.averageIntake).compareTo(s1.averageIntake);
				}
			});
		}

		// Adds a zeroed entry for each weekday from 1 to 7 that the query returned no row for, so
		// every weekday appears in the result.
		boolean allEntriesValid = ranking.size() == 7;
		if (!allEntriesValid)
		{
			for (int i = 1; i <= 7; i++)
			{
				boolean found = false;
				for (DayRank day : ranking)
				{
					if (day.dayOfWeek == i)
					{
						found = true;
						break;
					}
				}

				if (!found)
				{
					DayRank dayRank = new DayRank();
					dayRank.dayOfWeek = i;
					dayRank.sumIntake = 0;
					dayRank.averageIntake = 0;
					dayRank.successLevel = 10; //set level none
					dayRank.progress = 0;
					ranking.add(dayRank);
				}
			}
		}

		// Progress is each average as a floored percentage of the larger of the best average and
		// the target: with a best average of 2000 and a target of 2500, a 2000 average shows 80.
		// When no average is positive, this scaling is skipped.
		if (bestDayAverage > 0)
		{
			if (bestDayAverage < target)
			{
				bestDayAverage = target;
			}

			for (DayRank dayRank : ranking)
			{
				float fraction = (float) dayRank.averageIntake / (float) bestDayAverage;
				dayRank.progress = (int) Math.floor(fraction * 100);
			}
		}

		return ranking;
	}

	/**
	 * Counts how often each day of week occurs between from and to.
	 */
	public static DayOfWeekCount getDayOfWeekCount(long from, long to)
	{
		DayOfWeekCount resultSet = new DayOfWeekCount();

		int days = DateUtils.getDaysBetween(from, to);

		// The start weekday is read in the default time zone, which Calendar.getInstance() uses.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(from);
		int startDay = calendar.get(Calendar.DAY_OF_WEEK);

		// Each weekday gets one count per full week. The leftover days are assigned starting from
		// the weekday of from, wrapping after Saturday (7) to Sunday (1). Example: 10 days
		// starting on a Friday give every weekday 1, then Friday, Saturday and Sunday one more
		// each.
		int weekNum = (int) Math.floor((float) days / 7);
		resultSet.sundayCount = weekNum;
		resultSet.mondayCount = weekNum;
		resultSet.tuesdayCount = weekNum;
		resultSet.wednesdayCount = weekNum;
		resultSet.thursdayCount = weekNum;
		resultSet.fridayCount = weekNum;
		resultSet.saturdayCount = weekNum;

		int restDays = days % 7;
		if (restDays != 0)
		{
			for (int i = 0; i < restDays; i++)
			{
				int currentDay = startDay + i;
				if (currentDay > 7)
				{
					currentDay = currentDay - 7;
				}

				resultSet.incrementCount(currentDay);
			}
		}

		return resultSet;
	}

	/**
	 * Returns the earliest non-deleted intake time from column 0 of the first row in ascending
	 * intake order. The fixed sentinel below is used when there is no row, the read throws or the
	 * value is 0.
	 */
	public static long getFirstIntakeTime(Context context)
	{
		long lastTime = -5364666000000l; //1800-01-01T00:00:00+01:00
		Cursor cursor;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = HydrocoachContract.DrinkLogs.CONTENT_URI;
		String[] projection = HydrationUtils$FirstIntakeTimeQuery.PROJECTION;
		String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		String[] selectionArgs = new String[]{"0"};
		String sortOrder = "intake_date_time ASC";
		cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					lastTime = cursor.getLong(0);
				}
			}
			catch (Exception e)
			{
				lastTime = -5364666000000l;
			}
			finally
			{
				cursor.close();
			}
		}

		if (lastTime == 0)
		{
			lastTime = -5364666000000l;
		}

		return lastTime;
	}

	/**
	 * Returns the latest non-deleted intake time from the first row in descending intake order,
	 * falling back to the current time when there is no row, the read throws or the value is 0.
	 * The column is looked up by name, so the projection must include intake_date_time.
	 */
	public static long getLastIntakeTime(Context context)
	{
		long lastTime = System.currentTimeMillis();
		Cursor cursor;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = HydrocoachContract.DrinkLogs.CONTENT_URI;
		String[] projection = HydrationUtils$LastIntakeTimeQuery.PROJECTION;
		String selection = HydrationUtils$DrinkLogsQuery.SELECTION;
		String[] selectionArgs = new String[]{"0"};
		String sortOrder = "intake_date_time DESC";
		cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

		if (cursor != null)
		{
			try
			{
				if (cursor.moveToFirst())
				{
					lastTime = cursor.getLong(cursor.getColumnIndex("intake_date_time"));
				}
			}
			catch (Exception e)
			{
				lastTime = System.currentTimeMillis();
			}
			finally
			{
				cursor.close();
			}
		}

		if (lastTime == 0)
		{
			lastTime = System.currentTimeMillis();
		}

		return lastTime;
	}


	/**
	 * Same as the four-argument overload, without progress reporting.
	 */
	public static StatisticData getStatisticData(Context context, DiaryDay from, DiaryDay to)
	{
		return getStatisticData(context, from, to, null);
	}

	/**
	 * Collects one StatisticDay per diary day from from to to, inclusive, stepping with
	 * getNextDiaryDay; if from starts after to, no days are added. The reporter, when given, is
	 * increased once per day.
	 */
	public static StatisticData getStatisticData(Context context, DiaryDay from, DiaryDay to, ExportProgressReporter exportProgressReporter)
	{
		StatisticData statisticData = new StatisticData();
		if (from.getDiaryDayStartTime().getMillis() <= to.getDiaryDayStartTime().getMillis())
		{
			DiaryDay currentDiaryDay = from;
			while (to.getDiaryDayStartTime().getMillis() >= currentDiaryDay.getDiaryDayStartTime().getMillis())
			{
				// get the values
				int sumIntakeAmountOfDay = getSumIntakeAmountOfDay(context, currentDiaryDay);
				// Each day is judged against its own target from DailyTargetHolder, not today's.
				int targetValue = DailyTargetHolder.getInstance().get(context, currentDiaryDay).getTargetAmount();

				int balance = getBalanceOfDay(sumIntakeAmountOfDay, targetValue);
				int successLevel = getDaySuccessLevel(balance);

				StatisticDay statisticDay = new StatisticDay(sumIntakeAmountOfDay, targetValue, currentDiaryDay, getTargetColor(context, successLevel));
				statisticData.addStatisticDay(statisticDay);

				if (exportProgressReporter != null)
				{
					exportProgressReporter.Increase();
				}

				// increment current day
				currentDiaryDay = DiaryDayUtils.getNextDiaryDay(context, currentDiaryDay);
			}
		}

		//calculate sum values
		if (statisticData.getDaysCount() > 0 && statisticData.getSumIntake() > 0)
		{
			// The average is computed only when there are days and some intake, which also avoids
			// dividing by zero; the integer division truncates.
			int average = statisticData.getSumIntake() / statisticData.getDaysCount();
			statisticData.setAverageIntake(average);
		}

		// The overall balance is computed from the summed intake and the summed target across all
		// days, not from the daily balances.
		final int averageBalance = getBalanceOfDay(statisticData.getSumIntake(), statisticData.getSumTarget());
		statisticData.setAverageBalance(averageBalance);

		final int successLevel = getDaySuccessLevel(statisticData.getAverageBalance());
		statisticData.setSuccessLevel(successLevel);

		statisticData.setTargetColor(getTargetColor(context, statisticData.getSuccessLevel()));

		return statisticData;
	}
}
