/*
 * Caches one DiaryDay per calendar day in a singleton, keyed by the millisecond instant of that
 * day's midnight in the DateTime's zone. get builds and stores an entry on a miss, and invalidate
 * and invalidateAll drop entries so that the next get rebuilds them.
 */
package com.zalrano.hydrocoach.share.utils.diaryday;

import androidx.collection.LongSparseArray;

import org.joda.time.DateTime;

public class DiaryDayHolder {

  private static DiaryDayHolder sInstance;

  private LongSparseArray<DiaryDay> mDiaryDays = new LongSparseArray<>();

  public static DiaryDayHolder getInstance() {
		if(sInstance == null) {
			sInstance = new DiaryDayHolder();
		}
		return sInstance;
	}

	private DiaryDayHolder() {
  }

  public DiaryDay get(DateTime day, DateTime reminderStartTime, DateTime reminderEndTime, DateTime reminderEndTimeOfYesterday) {
    // An existing entry is returned unchanged and the reminder arguments are ignored, so changed
    // reminder times need invalidate or DiaryDay.refresh to take effect.
    int i = mDiaryDays.indexOfKey(day.withTimeAtStartOfDay().getMillis());
    DiaryDay diaryDay = null;
    if (i < 0) {
      diaryDay = new DiaryDay(day, reminderStartTime, reminderEndTime, reminderEndTimeOfYesterday);
      mDiaryDays.append(day.withTimeAtStartOfDay().getMillis(), diaryDay);
    } else {
      diaryDay = mDiaryDays.valueAt(i);
    }
    return diaryDay;
  }

  public void invalidateAll() {
    mDiaryDays = new LongSparseArray<>();
  }

  public void invalidate(DateTime day) {
    int i = mDiaryDays.indexOfKey(day.withTimeAtStartOfDay().getMillis());
    if (i >= 0) {
      mDiaryDays.removeAt(i);
    }
  }
}
