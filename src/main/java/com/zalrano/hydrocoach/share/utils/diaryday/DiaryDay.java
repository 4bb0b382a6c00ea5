/*
 * Computes the span of one diary day, which widens to cover reminder periods that cross midnight.
 * The constructor and refresh pass reminder instants to calc, which derives two Joda intervals:
 * the reminder span and the diary-day span. The check methods then test instants against these
 * half-open intervals, and the billing methods classify the day against the current clock.
 */
package com.zalrano.hydrocoach.share.utils.diaryday;

import com.zalrano.hydrocoach.share.utils.DateUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class DiaryDay {
  protected DateTime day;

  protected DateTime reminderStartTime;
  protected DateTime reminderEndTime;
  protected DateTime reminderEndTimeOfYesterday;

  protected Interval reminderTimeSpan;
  protected DateTime diaryDayStartTime;
  protected DateTime diaryDayEndTime;
  protected Interval diaryDayTimeSpan;

  public final static int VIEW_PAGER_MAX_PAGES = 2000;
  /**
   * Evaluates to 1998, two positions below the page limit.
   */
  public final static int VIEW_PAGER_TODAY_POSITION = VIEW_PAGER_MAX_PAGES - 2;

  //region Constructors
  protected DiaryDay() {
  }

  public DiaryDay(DateTime day, DateTime reminderStartTime, DateTime reminderEndTime, DateTime reminderEndTimeOfYesterday) {
    // Truncating to midnight makes any time on the same calendar day yield the same diary day.
    this.day = day.withTimeAtStartOfDay();
    this.reminderStartTime = reminderStartTime;
    this.reminderEndTime = reminderEndTime;
    this.reminderEndTimeOfYesterday = reminderEndTimeOfYesterday;
    calc();
  }
  //endregion

  //region Calculations
  protected void calc() {
    // Joda throws IllegalArgumentException if reminderEndTime is before reminderStartTime.
    reminderTimeSpan = new Interval(reminderStartTime, reminderEndTime);
    diaryDayStartTime = calcDiaryDayStartTime();
    diaryDayEndTime = calcDiaryDayEndTime();
    diaryDayTimeSpan = new Interval(diaryDayStartTime, diaryDayEndTime);
  }

  protected DateTime calcDiaryDayStartTime() {
    // If yesterday's reminders ran until 01:30 today, this day starts at 01:30:00.001, so
    // consecutive days never overlap; otherwise it starts at midnight.
    return (reminderEndTimeOfYesterday.isAfter(day.withTimeAtStartOfDay()))
        ? reminderEndTimeOfYesterday.plusMillis(1)
        : day.withTimeAtStartOfDay();
  }
  protected DateTime calcDiaryDayEndTime() {
    DateTime endOfDayTime = day.plusDays(1).withTimeAtStartOfDay().minusMillis(1);
    // The day ends at 23:59:59.999 unless reminders run later, for example to 02:00 next morning,
    // in which case that later instant becomes the end.
    return (reminderEndTime.isAfter(endOfDayTime)) ? reminderEndTime : endOfDayTime;
  }
  //endregion

  /**
   * @return true if recalculated
   */
  public boolean refresh(DateTime reminderStartTime, DateTime reminderEndTime) {
    // reminderEndTimeOfYesterday is never updated here, so a refresh can move only the end
    // boundary.
    boolean isEqualTimes = this.reminderStartTime.isEqual(reminderStartTime) && this.reminderEndTime.isEqual(reminderEndTime);
    if (!isEqualTimes) {
      this.reminderStartTime = reminderStartTime;
      this.reminderEndTime = reminderEndTime;
      calc();
    }
    return !isEqualTimes;
  }

  //region General day info
  public boolean endsInSameDay() {
    return diaryDayStartTime.getYear() == diaryDayEndTime.getYear() && diaryDayStartTime.getDayOfYear() == diaryDayEndTime.getDayOfYear();
  }
  //endregion

  //region Checks
  public boolean isToday() {
    // The end instant itself lies outside the half-open interval.
    return diaryDayTimeSpan.containsNow();
  }

  public boolean isFuture() {
    return diaryDayTimeSpan.isAfterNow();
  }

  public boolean isPast() {
    return diaryDayTimeSpan.isBeforeNow();
  }

  public boolean isTimeInDiaryDay(long timeInMillis) {
    return diaryDayTimeSpan.contains(timeInMillis);
  }

  public boolean isTimeInRemindingTimes(long timeInMillis) {
    return reminderTimeSpan.contains(timeInMillis);
  }

  public boolean isTimeBeforeReminderStart(long timeInMillis) {
    return reminderTimeSpan.isAfter(timeInMillis);
  }

  public boolean isTimeAfterReminderEnd(long timeInMillis) {
    // Because the interval excludes its end, a time equal to reminderEndTime already counts as
    // after it.
    return reminderTimeSpan.isBefore(timeInMillis);
  }

  //endregion

  //region Billing / Premium version
  public boolean isFreeVersionDay() {
    // last gratis 7 days
    Calendar minCal = Calendar.getInstance();
    minCal.setTimeInMillis(System.currentTimeMillis());
    minCal.add(Calendar.DAY_OF_YEAR, -7);
    long minTime = DateUtils.getMinTimeOfDay(minCal.getTimeInMillis());
    long maxTime = DateUtils.getMaxTimeOfDay(System.currentTimeMillis());
    // Tests the day's midnight against the window DateUtils derives from seven days ago and from
    // now, with both ends inclusive.
    return day.getMillis() >= minTime && day.getMillis() <= maxTime;
  }

  public boolean isPremiumDay() {
    // Future days are never premium.
    return !isFreeVersionDay() && !isFuture();
  }
  //endregion

  //region Getter and Setter
  public DateTime getDay() {
    return day;
  }

  public DateTime getReminderStartTime() {
    return reminderStartTime;
  }

  public DateTime getReminderEndTime() {
    return reminderEndTime;
  }

  public Interval getReminderTimeSpan() {
    return reminderTimeSpan;
  }

  public DateTime getDiaryDayStartTime() {
    return diaryDayStartTime;
  }

  public DateTime getDiaryDayEndTime() {
    return diaryDayEndTime;
  }

  public Interval getDiaryDayTimeSpan() {
    return diaryDayTimeSpan;
  }
  //endregion

}
