/*
 * Turns the drink log into Google Play Games achievement progress. getAchievementsData reads the
 * log through the content provider: it counts intakes, finds the earliest intake time, builds
 * per-day statistics from that diary day up to today, keeps the good days and finds their longest
 * run of back-to-back diary days. checkAchievements takes those three numbers, sets steps on
 * tiered intake and good-day achievements, and then loads the player's achievements asynchronously
 * to set the rank achievements from what is already unlocked. All methods are static and share no
 * state, so the counts travel only as arguments from the first public method to the second.
 */
package com.zalrano.hydrocoach.util.achievements;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Stateless helper; each method works only from its arguments, the content provider and the Play
 * Games client it is given.
 */
public class AchievementUtils {

    /**
     * Sets progress on the intake-count ladder. Each tier is revealed and given steps only once
     * the count reaches the threshold of the tier before it. For example, 30 intakes passes the 10
     * and 25 checks, so drink_25_times and drink_50_times are revealed and set to 30, and higher
     * tiers stay untouched.
     */
    private static void checkIntakeCount(Context context, GoogleApiClient googleApiClient, int intakeCount) {
        // Returns when the client is not connected or the count is zero or negative, so no Games
        // call is made without a live connection.
        if(googleApiClient.isConnected() == false || intakeCount <= 0) return;

        if (intakeCount > 0) {
            // The total count is passed as the step value rather than an increment, so calling
            // again with the same count reports the same progress.
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_10_times), intakeCount);
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_its_over_9000), intakeCount);
        }
        if (intakeCount >= 10) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_25_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_25_times), intakeCount);
        }
        if (intakeCount >= 25) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_50_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_50_times), intakeCount);
        }
        if (intakeCount >= 50) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_100_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_100_times), intakeCount);
        }
        if (intakeCount >= 100) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_150_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_150_times), intakeCount);
        }
        if (intakeCount >= 150) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_200_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_200_times), intakeCount);
        }
        if (intakeCount >= 200) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_250_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_250_times), intakeCount);
        }
        if (intakeCount >= 250) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_300_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_300_times), intakeCount);
        }
        if (intakeCount >= 300) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_400_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_400_times), intakeCount);
        }
        if (intakeCount >= 400) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_500_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_500_times), intakeCount);
        }
        if (intakeCount >= 500) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_750_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_750_times), intakeCount);
        }
        if (intakeCount >= 750) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_1000_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_1000_times), intakeCount);
        }
        if (intakeCount >= 1000) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_drink_2000_times));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_drink_2000_times), intakeCount);
        }
    }

    /**
     * Same ladder pattern for the total number of good days, but the checks are strict. For
     * example, 6 good days passes the checks for more than 0, 3 and 5, so the 3-, 5- and 7-day
     * achievements get 6 steps and the 10-day one stays hidden.
     */
    private static void checkGoodDays(Context context, GoogleApiClient googleApiClient, int goodDaysCount) {
        if(googleApiClient.isConnected() == false || goodDaysCount <= 0) return;

        if (goodDaysCount > 0) {
            // A single good day is enough to unlock the 1-day achievement outright, and the 3-day
            // one is revealed at the same moment.
            Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_top_hydrated__1_day));
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__3_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__3_days), goodDaysCount);
        }
        if (goodDaysCount > 3) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__5_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__5_days), goodDaysCount);
        }
        if (goodDaysCount > 5) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__7_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__7_days), goodDaysCount);
        }
        if (goodDaysCount > 7) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__10_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__10_days), goodDaysCount);
        }
        if (goodDaysCount > 10) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__14_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__14_days), goodDaysCount);
        }
        if (goodDaysCount > 14) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__20_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__20_days), goodDaysCount);
        }
        if (goodDaysCount > 20) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__30_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__30_days), goodDaysCount);
        }
        if (goodDaysCount > 30) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__60_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__60_days), goodDaysCount);
        }
        if (goodDaysCount > 60) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__90_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__90_days), goodDaysCount);
        }
        if (goodDaysCount > 90) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__120_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__120_days), goodDaysCount);
        }
        if (goodDaysCount > 120) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__365_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__365_days), goodDaysCount);
        }
        if (goodDaysCount > 365) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated__730_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated__730_days), goodDaysCount);
        }
    }

    /**
     * Ladder for the longest streak of consecutive good days. Any positive streak sets steps on
     * the 3-day entry without revealing it and reveals the 5-day one. For example, a streak of 8
     * passes the checks for more than 0, 5 and 7, so the 3-, 5-, 7- and 10-day entries are set to
     * 8.
     */
    private static void checkGoodDaysInRow(Context context, GoogleApiClient googleApiClient, int goodDaysInRowCount) {
        if(googleApiClient.isConnected() == false || goodDaysInRowCount <= 0) return;

        if (goodDaysInRowCount > 0) {
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__3_days), goodDaysInRowCount);
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__5_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__5_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 5) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__7_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__7_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 7) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__10_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__10_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 10) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__14_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__14_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 14) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__20_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__20_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 20) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__30_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__30_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 30) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__60_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__60_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 60) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__90_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__90_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 90) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__120_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__120_days), goodDaysInRowCount);
        }
        if (goodDaysInRowCount > 120) {
            Games.Achievements.reveal(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__365_days));
            Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_top_hydrated_in_a_row__365_days), goodDaysInRowCount);
        }
    }

    /**
     * Loads the player's achievements, using the cached copy because forceReload is false, and
     * waits at most 5 seconds for the result. Each rank counts how many achievements from its
     * group are unlocked; every rank except beginner groups a good-days, an in-a-row and an intake
     * achievement. For example, if only the 5-day good-days and 10-intake achievements are
     * unlocked, amateurCount is 2 and amateur gets 2 steps.
     */
    private static void checkRank(final Context context, final GoogleApiClient googleApiClient) {
        Games.Achievements.load(googleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                int beginnerCount = 0;
                int amateurCount = 0;
                int advancedCount = 0;
                int expertCount = 0;
                int professionalCount = 0;
                int heroCount = 0;
                int poseidonCount = 0;

                // Only achievements in the unlocked state are counted; revealed or hidden ones add
                // nothing.
                AchievementBuffer ach = loadAchievementsResult.getAchievements();
                for (Achievement a : ach) {
                    if (a.getState() == Achievement.STATE_UNLOCKED) {
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__1_day))) beginnerCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__5_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__3_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_10_times))) amateurCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__14_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__7_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_25_times))) advancedCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__30_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__14_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_50_times))) expertCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__60_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__30_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_100_times))) professionalCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__365_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__120_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_1000_times))) heroCount++;
                        if (a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated__730_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_top_hydrated_in_a_row__365_days)) || a.getAchievementId().equals(context.getString(R.string.achievement_drink_2000_times))) poseidonCount++;
                    }
                }
                // The buffer must be released once the loop is done with it, so the counts are
                // gathered before this call and no Achievement object is used after it.
                ach.release();

                // The callback runs later than the load call, so the connection is checked again
                // before any rank is sent.
                if (googleApiClient.isConnected()) {
                    // Beginner is unlocked directly. The other ranks pass their count as the step
                    // value, from 1 to 3.
                    if (beginnerCount > 0) Games.Achievements.unlock(googleApiClient, context.getString(R.string.achievement_beginner));
                    if (amateurCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_amateur), amateurCount);
                    if (advancedCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_advanced), advancedCount);
                    if (expertCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_expert), expertCount);
                    if (professionalCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_professional), professionalCount);
                    if (heroCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_hydration_hero), heroCount);
                    if (poseidonCount > 0) Games.Achievements.setSteps(googleApiClient, context.getString(R.string.achievement_poseidon), poseidonCount);
                }
            }
        }, 5L, TimeUnit.SECONDS);
    }

    /**
     * Entry point for pushing counts, usually the three values from getAchievementsData. The three
     * ladder methods issue their calls right away. checkRank only starts an asynchronous load, so
     * its rank updates come after this method has returned.
     */
    public static void checkAchievements(Context context, GoogleApiClient googleApiClient, int intakeCount, int goodDaysCount, int goodDaysInRowCount) {
        checkIntakeCount(context, googleApiClient, intakeCount);
        checkGoodDays(context, googleApiClient, goodDaysCount);
        checkGoodDaysInRow(context, googleApiClient, goodDaysInRowCount);
        checkRank(context, googleApiClient);
    }

    /**
     * Gathers the three counts for checkAchievements. When the log has no first intake time, the
     * fields keep whatever values the AchievementsResult constructor gives them.
     */
    public static AchievementsResult getAchievementsData(Context context) {
        AchievementsResult result = new AchievementsResult();

        long firstIntakeTime = getFirstIntakeTime(context);
        // The constant is the sentinel getFirstIntakeTime returns when there is no intake or the
        // query failed; only real times go on to the costly statistic pass.
        if (firstIntakeTime != -5364666000000L) {
            result.intakeCount = getIntakeCount(context);

            List<StatisticDay> goodStatisticDays = getGoodDays(context, firstIntakeTime);
            result.goodDaysCount = goodStatisticDays.size();
            // The streak is measured only over days already judged good, so a gap in this list
            // breaks a run.
            result.goodDaysInRowCount = getGoodDaysInRowCount(context, goodStatisticDays);
        }

        return result;
    }

    /**
     * Returns the earliest intake time in milliseconds, or the sentinel constant when there are no
     * intakes, the cursor is null, the query yields no row or reading it throws.
     */
    private static long getFirstIntakeTime(Context context) {
        long result = -5364666000000L;

        int count = getIntakeCount(context);
        // Counting first avoids the sorted query on an empty log.
        if (count != 0) {
            // Sorting ascending by intake time makes the first row the earliest intake. The
            // projection has one column, so index 0 reads that time.
            Cursor drinkLogCursor = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, FirstIntakeTimeQuery.PROJECTION, null, null, "intake_date_time ASC");
            if (drinkLogCursor != null) {
                try {
                    if (drinkLogCursor.moveToFirst()) {
                        result = drinkLogCursor.getLong(0);
                    }
                } catch (Exception e) {
                    result = -5364666000000L;
                } finally {
                    drinkLogCursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns the number of drink-log rows, or 0 when the cursor is null, has no row or throws
     * while being read.
     */
    private static int getIntakeCount(Context context) {
        int result = 0;

        // The count projection makes the provider return a single row whose first column is the
        // count, so no log rows are read into memory.
        Cursor drinkLogCursor = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, DrinkLogCountQuery.PROJECTION_COUNT, null, null, null);
        if (drinkLogCursor != null) {
            try {
                if (drinkLogCursor.moveToFirst()) {
                    result = drinkLogCursor.getInt(0);
                }
            } catch (Exception e) {
                result = 0;
            } finally {
                // Closed in finally so the cursor is freed even when reading it fails.
                drinkLogCursor.close();
            }
        }

        return result;
    }

    /**
     * Builds statistics from the diary day of the first intake through today's diary day, then
     * keeps each day whose success level counts as good. Order follows getStatisticDays, which the
     * streak count relies on.
     */
    private static List<StatisticDay> getGoodDays(Context context, long firstIntakeTime) {
        StatisticData statisticData = HydrationUtils.getStatisticData(context, DiaryDayUtils.getDiaryDay(context, new DateTime(firstIntakeTime)), DiaryDayUtils.getDiaryDayOfNow(context));

        List<StatisticDay> goodStatisticDays = new ArrayList<StatisticDay>();
        for(StatisticDay day : statisticData.getStatisticDays()) {
            // Balance comes from the day's summed intake against its daily target, and the success
            // level is derived from that balance.
            int balance = HydrationUtils.getBalanceOfDay(day.getSumIntake(), day.getDailyTarget());
            int daySuccessLevel = HydrationUtils.getDaySuccessLevel(balance);

            // only the success levels 10 and 40 count as good days
            if (daySuccessLevel == 10 || daySuccessLevel == 40) {
                goodStatisticDays.add(day);
            }
        }

        return goodStatisticDays;
    }

    /**
     * Walks the good days in list order and counts runs where each day is the diary day right
     * after the previous one. For example, good days Mon, Tue, Wed, Fri give 2 at Tue and 3 at
     * Wed, then reset to 1 at Fri, so the result is 3. The list must be in ascending date order or
     * runs are cut short.
     */
    private static int getGoodDaysInRowCount(Context context, List<StatisticDay> goodDays) {
        StatisticDay lastDay = null;
        int streakCounter = 1;
        int maxStreakCounter = 0;

        for(StatisticDay day : goodDays) {
            if (lastDay != null) {
                // Days are matched by comparing the start-time milliseconds, not the objects, so
                // two separate StatisticDay instances for the same diary day still match.
                if (DiaryDayUtils.getNextDiaryDay(context, lastDay.getDiaryDay()).getDiaryDayStartTime().getMillis() == day.getDiaryDay().getDiaryDayStartTime().getMillis()) {
                    streakCounter++;
                } else {
                    streakCounter = 1;
                }
                if (streakCounter > maxStreakCounter) maxStreakCounter = streakCounter;
            }
            lastDay = day;
        }

        return maxStreakCounter;
    }

    /**
     * Projection that asks the provider for a row count instead of row data.
     */
    private interface DrinkLogCountQuery {
        static final String[] PROJECTION_COUNT = {"count(1)"};
    }

    /**
     * Projection with only the intake time column, read at index 0 by getFirstIntakeTime.
     */
    private interface FirstIntakeTimeQuery {
        static final String[] PROJECTION = {HydrocoachContract.DrinkLogs.INTAKE_DATE_TIME};
    }
}
