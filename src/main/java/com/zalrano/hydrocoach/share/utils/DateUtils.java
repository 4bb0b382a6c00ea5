/*
 * Computes day boundaries, week and month limits, ages and day counts on epoch milliseconds, using
 * Calendar in the default time zone, with Joda-Time DateTime overloads for the day bounds. Most
 * helpers go through getMinTimeOfDay or getMaxTimeOfDay, which clamp an instant to the first or
 * last millisecond of its calendar day. The week and month checks then move that clamped calendar
 * to a weekday or to the month's end. parseServerTimes turns server timestamps into millis and
 * returns 0 when parsing fails.
 */
package com.zalrano.hydrocoach.share.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class DateUtils {

    /**
     * The end of today is moved to the Sunday of the same week, keeping 23:59:59.999. The week
     * rules of the GERMAN-locale calendar decide which Sunday that is. Only times strictly after
     * it return true.
     */
    public static boolean isTimeAfterCurrentWeek(long date_time) {
        Calendar currweek = Calendar.getInstance(Locale.GERMAN);
        currweek.setTimeInMillis(getMaxTimeOfDay());
        currweek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return date_time > currweek.getTimeInMillis();
    }

    /**
     * Uses the default-locale calendar. The boundary is the last millisecond of this month's last
     * day, whose number (28 to 31) comes from getActualMaximum.
     */
    public static boolean isTimeAfterCurrentMonth(long date_time) {
        Calendar currmonth = Calendar.getInstance();
        currmonth.setTimeInMillis(getMaxTimeOfDay());
        currmonth.set(Calendar.DAY_OF_MONTH, currmonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        return date_time > currmonth.getTimeInMillis();
    }

    /**
     * @param date_time time in milli
     * @return true if date_time lies between the start of last week's monday and the end of this week's sunday
     * (weeks starting on monday); otherwise false
     */
    public static boolean isTimeInFreeVersionWeek(long date_time) {
        // Going back a week before snapping to Monday keeps the time at midnight. Both bounds in
        // the return are inclusive.
        Calendar start_of_week = Calendar.getInstance(Locale.GERMAN);
        start_of_week.setTimeInMillis(getMinTimeOfDay());
        start_of_week.add(Calendar.WEEK_OF_YEAR, -1);
        start_of_week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        Calendar currweek = Calendar.getInstance(Locale.GERMAN);
        currweek.setTimeInMillis(getMaxTimeOfDay());
        currweek.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        return date_time >= start_of_week.getTimeInMillis() &&
                date_time <= currweek.getTimeInMillis();
    }

    public static long getMaxTimeOfDay() {
        return getMaxTimeOfDay(System.currentTimeMillis());
    }

    public static long getMaxTimeOfDay(long millis) {
        return getMaxTimeOfDay(new Date(millis));
    }

    public static long getMaxTimeOfDay(Date date) {
        return getMaxTimeOfDay(date, Calendar.getInstance());
    }

    /**
     * Mutates and reuses the caller's calendar, whose time zone decides which day the instant
     * belongs to; a null date means now. Setting each field to its maximum yields 23:59:59.999.
     */
    public static long getMaxTimeOfDay(Date date, Calendar calendar) {
        calendar.setTime(date != null ? date : new Date());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));

        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the DateTime's own zone and changes only the time-of-day fields.
     */
    public static DateTime getMaxTimeOfDay(DateTime dateTime) {
        return dateTime.withTime(23, 59, 59, 999);
    }

    public static long getMinTimeOfDay() {
        return getMinTimeOfDay(System.currentTimeMillis());
    }

    public static long getMinTimeOfDay(long millis) {
        return getMinTimeOfDay(new Date(millis));
    }

    public static long getMinTimeOfDay(Date date) {
        return getMinTimeOfDay(date, Calendar.getInstance());
    }

    /**
     * Same contract as the maximum variant, but the fields go to their minimums, giving
     * 00:00:00.000 in the calendar's zone.
     */
    public static long getMinTimeOfDay(Date date, Calendar calendar) {
        calendar.setTime(date != null ? date : new Date());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

        return calendar.getTimeInMillis();
    }

    /**
     * withTimeAtStartOfDay gives the first instant of the day, which is later than 00:00 where a
     * daylight-saving shift skips midnight.
     */
    public static DateTime getMinTimeOfDay(DateTime dateTime) {
        return dateTime.withTimeAtStartOfDay();
    }

    /**
     * Age is the year difference, reduced by one when this year's birthday (compared by month,
     * then day) has not come yet. A birthday in the future gives a negative age and an
     * IllegalArgumentException.
     */
    public static int getAgeFromDayOfBirth(Date birthday) {
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int nowyear = today.get(Calendar.YEAR);
        int nowmonth = today.get(Calendar.MONTH);
        int nowday = today.get(Calendar.DAY_OF_MONTH);
        dob.setTime(birthday);
        int age = nowyear - dob.get(Calendar.YEAR);
        if (nowmonth < dob.get(Calendar.MONTH) || (nowmonth == dob.get(Calendar.MONTH) && nowday < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }

        return age;
    }

    /**
     * With year only an accurate age can't be calculated
     */
    public static int getDayOfBirthYearFromAge(int age) {
        return Calendar.getInstance().get(Calendar.YEAR) - age;
    }



    /**
     * Uses fixed 24-hour blocks with truncating division, plus one, so the count is inclusive:
     * equal times give 1, exactly one day apart gives 2, and 23 hours apart still gives 1.
     * Daylight-saving days get no special handling, and a negative difference truncates toward
     * zero before the +1.
     */
    public static int getDaysBetween(long date_time1, long date_time2) {
        int dayToMillis = 86400000;
        return (int) ((date_time2 - date_time1) / (long) dayToMillis) + 1;
    }

    /**
     * Get the difference between two millisecond dates regarding calendar days (DAY_OF_MONTH);
     *
     * @return amount of calendar days between two dates in ms
     */
    public static int getCalendarDaysBetween(long date_time1, long date_time2) {
        // Both ends are clamped to local midnight first, so the time of day no longer matters, and
        // rounding the quotient absorbs 23- or 25-hour daylight-saving days. For example, 23:00 on
        // one day to 01:00 the next gives 1. The result is negative when date_time2 falls on the
        // earlier day.
        date_time1 = DateUtils.getMinTimeOfDay(date_time1);
        date_time2 = DateUtils.getMinTimeOfDay(date_time2);
        return  (int) Math.round((double) (date_time2 - date_time1) / MILLIS_DAY);
    }

    /**
     * Parses a String into a date.
     *
     * @param hphpDateTimeString datetime in format %d%d%d%d-%d%d-%d%dT%d%d:%d%d:%d%d.%d%d%dZ
     * @return time in millis, 0 if the string can't be parsed
     */
    public static long parseServerTimes(String hphpDateTimeString) {
        long value = 0L;
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // The pattern letter Z accepts a numeric offset such as +0000, not a literal "Z".
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            // Rewrites a trailing "Z" as "+0000", so "…30.000Z" parses as UTC; strings that
            // already carry a numeric offset pass through unchanged.
            String convertedDate = hphpDateTimeString.replaceAll("Z$", "+0000");
            value = datetimeFormatter.parse(convertedDate).getTime();
        } catch (ParseException e) {
            BaseLogUtils.LOGD("sync", "ERROR parsing datetimes!! \n" + e.getMessage());
        }
        return value;
    }

    /**
     * Computed in int arithmetic and then widened; 86,400,000 fits in an int.
     * getCalendarDaysBetween reads MILLIS_DAY.
     */
    public static long MILLIS_DAY  = (24 * 60 * 60 * 1000);
    public static long MILLIS_HOUR = (60 * 60 * 1000);
    public static long MILLIS_MINUTE = (60 * 1000);
    public static long MILLIS_30_MINUTES = MILLIS_MINUTE * 30;

    /**
     * Calendar.add on DAY_OF_YEAR rolls across month and year ends and keeps the wall-clock time,
     * so across a daylight-saving change the result is 23 or 25 hours away.
     */
    public static long getYesterday(long dateTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(dateTime);
        now.add(Calendar.DAY_OF_YEAR, -1);
        return now.getTimeInMillis();
    }

    public static long getTomorrow(long dateTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(dateTime);
        now.add(Calendar.DAY_OF_YEAR, 1);
        return now.getTimeInMillis();
    }


    /**
     * Calendar weekday constants run from SUNDAY = 1 to SATURDAY = 7, so these two methods wrap
     * between the ends; any other input is just shifted by one.
     */
    public static int getPreviousDayOfWeek(int currentDay) {
        return currentDay == Calendar.SUNDAY ? Calendar.SATURDAY : currentDay - 1;
    }

    public static int getNextDayOfWeek(int currentDay) {
        return currentDay == Calendar.SATURDAY ? Calendar.SUNDAY : currentDay + 1;
    }

    /**
     * @return true if dateTime is before the beginning of today
     */
    public static boolean isPast(long dateTime) {
        // Any time earlier today still counts as not past.
        return dateTime < getMinTimeOfDay(System.currentTimeMillis());
    }
}
