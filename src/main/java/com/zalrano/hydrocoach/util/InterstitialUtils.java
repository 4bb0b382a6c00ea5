/*
 * Decides whether an interstitial ad is shown at each of five app events, using skip counters kept
 * in AccountPreferences and thresholds from ConstUtils. Each handle method asks its doShowFor
 * method, resets that event's counter to zero when an ad is shown or adds one when it is not, and
 * returns the decision to the caller. No event shows an ad while getNoAds is true. The conditions
 * read each other's counters, so the drink activity must have been skipped at least once before
 * the diary, dashboard, week statistic or cup events can show. The diary ad is not offered again
 * while its stored shown flag stays set.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

public class InterstitialUtils
{
    public static boolean handleDrinkActivity(Context context)
    {
        boolean show = doShowForDrinkActivity(context);
        if(show)
        {
            AccountPreferences.getInstance(context).setDrinkActivityInteritialSkippedCount(0);
        }
        else
        {
            // Counts a skipped opportunity, which doShowForDrinkActivity compares with the delay
            // count: with a delay count of 3, the counter goes 0, 1, 2, 3 and the fourth call
            // after a reset is the first that can show.
            AccountPreferences.getInstance(context).setDrinkActivityInteritialSkippedCount(AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount() + 1);
        }

        return show;
    }

    private static boolean doShowForDrinkActivity(Context context)
    {
        // Shows only when ads are enabled, enough skips have built up, and more than five minutes
        // have passed since the diary ad's recorded show time.
        return !AccountPreferences.getInstance(context).getNoAds() &&
                AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount() >= ConstUtils.getDrinkActivityInterstitialDelayCount() &&
                AccountPreferences.getInstance(context).getDiaryInteritialShownAt() + (60*5*1000L/* 5 min*/) < System.currentTimeMillis(); //Don't show consecutively
    }

    public static boolean handleDiary(Context context)
    {
        boolean show = doShowForDiary(context);
        if(show)
        {
            AccountPreferences.getInstance(context).setDiaryInteritialSkippedCount(0);
            // Once this flag is set, doShowForDiary returns false, so the diary ad is not offered
            // again while it stays set.
            AccountPreferences.getInstance(context).setDiaryInteritialShown(true);
            // doShowForDrinkActivity checks this timestamp to hold off its own ad for five
            // minutes.
            AccountPreferences.getInstance(context).setDiaryInteritialShownAt(System.currentTimeMillis());
        }
        else
        {
            AccountPreferences.getInstance(context).setDiaryInteritialSkippedCount(AccountPreferences.getInstance(context).getDiaryInteritialSkippedCount() + 1);
        }

        return show;
    }

    public static boolean doShowForDiary(Context context)
    {
        int diaryInteritialSkippedCount = AccountPreferences.getInstance(context).getDiaryInteritialSkippedCount();
        int diaryInterstitialDelayCount = ConstUtils.getDiaryInterstitialDelayCount();
        boolean diaryInteritialShown = AccountPreferences.getInstance(context).getDiaryInteritialShown();
        long reminderStartTime = AccountPreferences.getInstance(context).getReminderStartTime();
        long diaryInterstitialDelayTime = ConstUtils.getDiaryInterstitialDelayTime();
        long currentTime = System.currentTimeMillis();
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();

        // Besides the skip threshold, the diary ad waits until the configured delay has passed
        // since the reminder start time: a start at T and a delay of D allow it only after T + D.
        return  !AccountPreferences.getInstance(context).getNoAds() &&
                !diaryInteritialShown &&
                reminderStartTime + diaryInterstitialDelayTime < currentTime &&
                diaryInteritialSkippedCount >= diaryInterstitialDelayCount &&
                drinkActivityInteritialSkippedCount > 0; //ensures drink activity is shown first
    }

    public static boolean handleDashboard(Context context)
    {
        boolean show = doShowForDashboard(context);
        if(show)
        {
            AccountPreferences.getInstance(context).setStatisticDashboardInteritialSkippedCount(0);
        }
        else
        {
            AccountPreferences.getInstance(context).setStatisticDashboardInteritialSkippedCount(AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount() + 1);
        }

        return show;
    }

    public static boolean doShowForDashboard(Context context)
    {
        int statisticDashboardInteritialSkippedCount = AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount();
        int statisticDashboardInterstitialDelayCount = ConstUtils.getStatisticDashboardInterstitialDelayCount();
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int statisticWeekInteritialSkippedCount = AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount();

        // The dashboard requires the week counter to be above zero, and the week statistic
        // requires the dashboard counter to be above zero. So right after either ad is shown, the
        // other event must be skipped once before it can show.
        return !AccountPreferences.getInstance(context).getNoAds() &&
                statisticDashboardInteritialSkippedCount >= statisticDashboardInterstitialDelayCount &&
                statisticWeekInteritialSkippedCount > 0 && //ensures week activity is shown first, so if it was shown at this event, it is not shown again
                drinkActivityInteritialSkippedCount > 0; //ensures drink activity is shown first
    }

    public static boolean handleWeekStatistic(Context context, boolean isInflate)
    {
        // When isInflate is false the ad is never shown, and the call still counts as a skip.
        boolean show = isInflate && doShowForWeekStatistic(context);
        if(show)
        {
            AccountPreferences.getInstance(context).setStatisticWeekInteritialSkippedCount(0);
        }
        else
        {
            AccountPreferences.getInstance(context).setStatisticWeekInteritialSkippedCount(AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount() + 1);
        }

        return show;
    }

    public static boolean doShowForWeekStatistic(Context context)
    {
        int statisticDashboardInteritialSkippedCount = AccountPreferences.getInstance(context).getStatisticDashboardInteritialSkippedCount();
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int statisticWeekInteritialSkippedCount = AccountPreferences.getInstance(context).getStatisticWeekInteritialSkippedCount();
        int statisticWeekInterstitialDelayCount = ConstUtils.getStatisticWeekInterstitialDelayCount();

        return !AccountPreferences.getInstance(context).getNoAds() &&
                statisticWeekInteritialSkippedCount >= statisticWeekInterstitialDelayCount &&
                statisticDashboardInteritialSkippedCount > 0 && //so dashboard ad is shown at least once
                drinkActivityInteritialSkippedCount > 0; //ensures drink activity is shown first
    }

    public static boolean handleCupActivity(Context context)
    {
        boolean show = doShowForCupActivity(context);
        if(show)
        {
            AccountPreferences.getInstance(context).setCupActivityInteritialSkippedCount(0);
        }
        else
        {
            AccountPreferences.getInstance(context).setCupActivityInteritialSkippedCount(AccountPreferences.getInstance(context).getCupActivityInteritialSkippedCount() + 1);
        }

        return show;
    }

    public static boolean doShowForCupActivity(Context context)
    {
        int drinkActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getDrinkActivityInteritialSkippedCount();
        int cupActivityInteritialSkippedCount = AccountPreferences.getInstance(context).getCupActivityInteritialSkippedCount();

        // This comparison is strict, unlike the other events. With a delay count of 3 the counter
        // must reach 4, so the fifth call after a reset is the first that can show.
        return !AccountPreferences.getInstance(context).getNoAds() &&
                cupActivityInteritialSkippedCount > ConstUtils.getCupActivityInterstitialDelayCount() &&
                drinkActivityInteritialSkippedCount > 0; //ensures drink activity is shown first
    }
}
