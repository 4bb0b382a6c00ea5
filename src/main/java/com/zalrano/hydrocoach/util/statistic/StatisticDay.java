/*
 * Read-only record of one diary day's summed intake, daily target and a color int: the constructor
 * takes all four values and only getters follow, so nothing in this class changes them afterwards.
 */
package com.zalrano.hydrocoach.util.statistic;

import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;

public class StatisticDay {
    private int sumIntake;
    private int dailyTarget;
    private DiaryDay diaryDay;
    private int targetColor;

    public StatisticDay(int sumIntake, int dailyTarget, DiaryDay diaryDay, int targetColor) {
        this.sumIntake = sumIntake;
        this.dailyTarget = dailyTarget;
        this.diaryDay = diaryDay;
        this.targetColor = targetColor;
    }

    public int getSumIntake() {
        return sumIntake;
    }

    public int getDailyTarget() {
        return dailyTarget;
    }

    public DiaryDay getDiaryDay() {
        return diaryDay;
    }

    public int getTargetColor() {
        return targetColor;
    }
}
