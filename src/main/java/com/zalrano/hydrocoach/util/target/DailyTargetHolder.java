/*
 * Caches one DailyTarget per diary day in a process-wide singleton, keyed by the millis of the
 * day's getDay() value. get builds a target, running its provider queries, only on the first
 * request for a day. After that it returns the same mutable object, so setter changes are seen by
 * every caller. The entry stays until invalidate or invalidateAll drops it and the next get
 * rebuilds it from stored rows.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;

public class DailyTargetHolder {
    private static DailyTargetHolder sInstance;

    private LongSparseArray<DailyTarget> mDailyTargets;

    /**
     * Created lazily on first call; every later call returns the same instance.
     */
    public static DailyTargetHolder getInstance() {
        if (sInstance == null) {
            sInstance = new DailyTargetHolder();
        }

        return sInstance;
    }

    private DailyTargetHolder() {
        mDailyTargets = new LongSparseArray<>();
    }

    public DailyTarget get(Context context, DiaryDay diaryDay) {
        DailyTarget dailyTarget;
        // A negative index means no target is cached for this day yet.
        int index = mDailyTargets.indexOfKey(diaryDay.getDay().getMillis());
        if (index < 0) {
            dailyTarget = new DailyTarget(context, diaryDay);
            // append is fastest for keys larger than every cached key and still inserts correctly
            // otherwise.
            mDailyTargets.append(diaryDay.getDay().getMillis(), dailyTarget);
        } else {
            dailyTarget = mDailyTargets.valueAt(index);
        }

        return dailyTarget;
    }

    public void invalidate(DiaryDay diaryDay) {
        // Removing a day that is not cached has no effect.
        mDailyTargets.remove(diaryDay.getDay().getMillis());
    }

    public void invalidateAll() {
        // Replacing the array drops every cached target at once.
        mDailyTargets = new LongSparseArray<>();
    }

}
