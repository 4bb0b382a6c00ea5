/*
 * Provides the arithmetic behind the daily hydration goal: the amount due by now, percentage
 * ratings, success-level codes and colours, the split of a daily target into timed intervals, and
 * wear drawables. getDefaultTargetIntervals uses getDefaultIntervalCountPerDay and
 * getDefaultIntervalTimeSpan to lay Interval objects from a start time to an end time.
 * getTodayActualSuccessLevel walks such a list against the amount drunk so far. Ratings are
 * BaseConsts$DaySuccessLevel codes, and getTargetColor maps them to colour resources.
 */
package com.zalrano.hydrocoach.share.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalrano.hydrocoach.share.R;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;

import java.util.ArrayList;

public class BaseHydrationUtils {

    /**
     * Computes a pro-rata share of the target for the elapsed part of the span, rounded up. Target
     * 2000 over a 12-hour span with 3 hours elapsed gives a ratio of 12/3 = 4, and 2000/4 = 500.
     * Before the start it returns 0, and past the end the result exceeds the target because it is
     * not capped.
     */
    public static int getCurrentExactTargetAmount(int targetAmount, long startDayTime, long endDayTime) {
        int currentExactTargetAmount;
        long elapsedTime = System.currentTimeMillis() - startDayTime;
        if (elapsedTime > 0) {
            double dayElapsed = ((double) (endDayTime - startDayTime)) / (double) elapsedTime;
            double temp = ((double)targetAmount) / dayElapsed;
            currentExactTargetAmount = temp <= 0 ? 0 : (int) Math.ceil(temp);
            return currentExactTargetAmount;
        }
        return 0;
    }

    /**
     * Up to 60 % is BAD, 61 to 90 is OKAY, 130 and above is OVERFILL, and 91 to 129 is GOOD. For
     * example, 100 gives GOOD.
     */
    public static int getDaySuccessLevel(int percent) {

        if (percent <= 60) {
            return BaseConsts$DaySuccessLevel.BAD;
        } else if (percent <= 90) {
            return BaseConsts$DaySuccessLevel.OKAY;
        } else if (percent >= 130) {
            return BaseConsts$DaySuccessLevel.OVERFILL;
        } else {
            return BaseConsts$DaySuccessLevel.GOOD;
        }
    }

    /**
     * Walks the cumulative interval totals and counts each one the current amount falls short of.
     * The walk stops once the running total exceeds the current target, but that total still
     * includes the interval that crossed it. Example: 330-ml intervals, amount 400, target 900.
     * The totals go 0, 330 and 660, and 400 < 660 counts one shortfall; then 990 > 900 stops the
     * walk, 400 is not above 990, and the result is OKAY. An empty list gives OVERFILL for any
     * positive amount and GOOD for zero.
     */
    public static int getTodayActualSuccessLevel(ArrayList<Interval> intervalList, int currentAmount,
                                                 int currentTargetAmount) {

        //------- Set up counter ------//
        int bad_count = 0;
        int sum_of_intervals = 0;

        for (Interval interval : intervalList) {
            if (sum_of_intervals > currentTargetAmount) {
                break;
            }
            if (currentAmount < sum_of_intervals) {
                bad_count++;
            }
            sum_of_intervals += interval.getAmount();
        }

        if (currentAmount > sum_of_intervals) {
            return BaseConsts$DaySuccessLevel.OVERFILL;
        } else {
            if (bad_count == 0) {
                return BaseConsts$DaySuccessLevel.GOOD;
            } else if (bad_count == 1) {
                return BaseConsts$DaySuccessLevel.OKAY;
            } else {
                return BaseConsts$DaySuccessLevel.BAD;
            }
        }
    }

    /**
     * Returns the reached percentage of the goal, rounded to the nearest multiple of 5
     */
    public static int getBalanceOfDay(int total, int goal) {

        if (goal <= 0) {
            return 0;
        }
        return Math.round(Math.round((float) total / goal * 100) / 5f) * 5;
    }

    /**
     * Unrounded percentage, so 1234 of 2000 gives 61.7. A zero or negative goal, or a zero total,
     * gives 0.
     */
    public static double getExactBalanceOfDay(int total, int goal) {
        if (goal <= 0 || total == 0) {
            return 0;
        }

        return ((double) total / goal) * 100;
    }

    /**
     * BAD and any unrecognised code share the red colour.
     */
    public static int getTargetColor(Context context, int type) {

        switch (type) {
            case BaseConsts$DaySuccessLevel.OVERFILL:
                return context.getResources().getColor(R.color.basic_blue);
            case BaseConsts$DaySuccessLevel.GOOD:
                return context.getResources().getColor(R.color.basic_green_dark);
            case BaseConsts$DaySuccessLevel.OKAY:
                return context.getResources().getColor(R.color.basic_orange);
            case BaseConsts$DaySuccessLevel.BAD:
            default:
                return context.getResources().getColor(R.color.basic_red);
        }
    }

    /**
     * Although the parameter is called daySuccessLevel, it is compared against
     * BaseConsts$ReminderLevel codes. Only FIRST, ONE_GLAS_DELAY_1X, SECOND_GLAS_DELAY_1X and
     * MORE_THAN_TWO_GLASSES_DELAY get their own images, and every other value gets the "good"
     * image. The chosen resource must be a BitmapDrawable for the cast at the end to succeed.
     */
    public static android.graphics.Bitmap getBackgroundBitmapForWear(Context context, int daySuccessLevel) {

        Resources resources = context.getResources();

        android.graphics.drawable.Drawable backgroundImage;
        switch (daySuccessLevel) {
            case BaseConsts$ReminderLevel.FIRST:
                backgroundImage = resources.getDrawable(R.drawable.ic_notification_large_mascot_first_wear);
                break;
            case BaseConsts$ReminderLevel.ONE_GLAS_DELAY_1X:
                backgroundImage = resources.getDrawable(R.drawable.ic_notification_large_mascot_okay_wear);
                break;
            case BaseConsts$ReminderLevel.SECOND_GLAS_DELAY_1X:
                backgroundImage = resources.getDrawable(R.drawable.ic_notification_large_mascot_bad_wear);
                break;
            case BaseConsts$ReminderLevel.MORE_THAN_TWO_GLASSES_DELAY:
                backgroundImage = resources.getDrawable(R.drawable.ic_notification_large_mascot_very_bad_wear);
                break;
            default:
                backgroundImage = resources.getDrawable(R.drawable.ic_notification_large_mascot_good_wear);
                break;
        }

        return ((BitmapDrawable) backgroundImage).getBitmap();
    }

    /**
     * Example: a 2000 target, 330 per interval and a 12-hour span. That gives 6 full intervals and
     * a remainder of 20, and each full interval lasts 43,200,000 / (2000/330) = 7,128,000 ms. The
     * six 330 intervals end at 42,768,000 ms past onDate, and a seventh interval of 20 runs from
     * there to forEndTime.
     */
    public static ArrayList<Interval> getDefaultTargetIntervals(int dailyTarget, int intervalAmount,
                                                                long onDate, long forEndTime) {

        int intervalCount = getDefaultIntervalCountPerDay(dailyTarget, intervalAmount);
        long intervalTimeSpan = getDefaultIntervalTimeSpan(intervalAmount, intervalCount, dailyTarget, onDate,
                                                           forEndTime);
        // Never negative, because the count comes from a floored division; a value of 0 means the
        // target splits evenly.
        int intervalAmountRest = dailyTarget - intervalCount * intervalAmount;

        Interval interval;
        ArrayList<Interval> intervals = new ArrayList<>();
        long currentTimeStart = onDate;
        long currentTimeEnd;
        // When there is no remainder, the last full interval stretches to forEndTime, so the
        // rounding down of the span leaves no gap at the end of the day.
        for (int i = 1; i <= intervalCount; i++) {
            if (i == intervalCount && intervalAmountRest == 0) {
                interval = new Interval(intervalAmount, 100, currentTimeStart,
                                                    forEndTime);
                intervals.add(interval);
                break;
            }
            currentTimeEnd = currentTimeStart + intervalTimeSpan;
            interval = new Interval(intervalAmount, 100, currentTimeStart,
                                    currentTimeEnd);
            intervals.add(interval);
            currentTimeStart += intervalTimeSpan;
        }
        // The remainder becomes a final, smaller interval that ends exactly at forEndTime.
        if (intervalAmountRest > 0) {
            interval = new Interval(intervalAmountRest, 100, currentTimeStart, forEndTime);
            intervals.add(interval);
        }
        return intervals;
    }

    /**
     * Float division is floored, so 2000 and 330 give 6. A target below the interval amount gives
     * 0, and getDefaultTargetIntervals then emits only the remainder interval across the whole
     * span.
     */
    public static int getDefaultIntervalCountPerDay(int dailyTarget, int intervalAmount) {
        // daily target without rest divides up on the same size intervals
        return (int) Math.floor((float) dailyTarget / (float) intervalAmount);
    }

    /**
     * hasRest compares the daily target with intervalAmount multiplied by itself. For 2000 and 330
     * that is 2000 against 108,900, so hasRest is true and the span is the duration divided by
     * 2000/330, about 6.06. Only when the target equals that square is the duration divided by the
     * full-interval count.
     */
    public static long getDefaultIntervalTimeSpan(int intervalAmount, int dailyFullIntervalCount,
                                                  int dailyTarget, long firstIntervalDate, long lastIntervalDate) {
        long dayDuration = lastIntervalDate - firstIntervalDate;
        boolean hasRest = (dailyTarget - (intervalAmount * intervalAmount) != 0);

        if (!hasRest) {
            return (long) Math.floor(dayDuration / (double) dailyFullIntervalCount);
        } else {
            return (long) Math.floor(dayDuration / ((double) dailyTarget / (double) intervalAmount));
        }
    }

    /**
     * Builds a resource name of the form "action_wear_cup_size_<size>_<order>". The size is the
     * bucket the amount falls in, and the order is the offset within that bucket divided by a
     * per-bucket step, rounded, with 0 raised to 1. Resources.getIdentifier returns 0 when no
     * drawable has that name. For an unrecognised unit neither branch runs, and the lookup uses
     * the bare prefix.
     */
    public static int getWearCupSizeDrawableId(Context context, int unit, int amount) {
        String drawableName = "action_wear_cup_size_";
        int originalAmount = amount;
        int size;
        int order;

        if (unit == BaseConsts$Units.METRIC) {
            // ml
            if (amount > 0 && amount <= 10) {
                // 0 ml -> 10 ml
                size = 10;

                // Covers 1 to 10 ml. For example, 7 gives Math.round(3.5) = 4, which names "10_4".
                order = Math.round(amount / 2f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 330) {
                // 10 ml -> 330 ml
                size = 330;

                // Zero lands here as well, because the branch above requires a positive amount.
                // Example: 250 gives 240/40 = 6, which names "330_6", and 0 gives -0.25, which
                // rounds to 0 and is raised to 1.
                amount = amount - 10;
                order = Math.round(amount / 40f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 500) {
                // 330 ml -> 500 ml
                size = 500;

                amount = amount - 330;
                // Example: 400 gives 70/28.33 ≈ 2.47, which rounds to 2 and names "500_2".
                order = Math.round(amount / 28.3333333333f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 2000) {
                // 500 ml -> 2000 ml
                size = 2000;

                amount = amount - 500;
                // Example: 1000 gives 500/187.5 ≈ 2.67, which rounds to 3 and names "2000_3".
                order = Math.round(amount / 187.5f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 30000) {
                // 2000 ml -> 30000 ml
                size = 30000;

                amount = amount - 2000;
                // Example: 10000 gives 8000/5600 ≈ 1.43, which rounds to 1 and names "30000_1".
                order = Math.round(amount / 5600f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else {
                // special 30 liter
                size = 30000;
                // Any amount above 30000 gets a fixed order of 5 in the 30000 bucket.
                order = 5;
                drawableName += size + "_" + order;
            }

        } else if (unit == BaseConsts$Units.US) {
            // fl oz
            if (amount <= 30) {
                // 0 fl oz -> 30 fl oz
                size = 10;

                order = Math.round(amount / 6f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 355) {
                // 30 fl oz -> 355 fl oz
                size = 330;

                amount = amount - 30;
                // Example: 100 gives 70/40.625 ≈ 1.72, which rounds to 2 and names "330_2".
                order = Math.round(amount / 40.625f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 473) {
                // 355fl oz -> 473fl oz
                size = 500;

                amount = amount - 355;
                order = Math.round(amount / 19.6666666667f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 2366) {
                // 473 fl oz -> 2366 fl oz
                size = 2000;

                amount = amount - 473;
                order = Math.round(amount / 236.625f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else if (amount <= 30000) {
                // 2366 fl oz -> 30000 fl oz
                size = 30000;

                amount = amount - 2366;
                order = Math.round(amount / 5526.8f);
                order = (order == 0) ? 1 : order;
                drawableName += size + "_" + order;
            } else {
                // special 30 liter
                size = 30000;
                order = 5;
                drawableName += size + "_" + order;
            }
        }


        // Logs the amount as passed in, because the branches above subtract bucket offsets from
        // amount.
        BaseLogUtils.LOGD("CUPSIZE", originalAmount + ": " + drawableName);

        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
}
