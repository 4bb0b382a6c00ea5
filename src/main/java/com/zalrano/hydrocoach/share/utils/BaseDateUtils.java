/*
 * Calendar arithmetic on epoch milliseconds in the default time zone covers day boundaries, week
 * and month tests, ages and clock-field extraction. Each min/max-of-day overload narrows from no
 * argument to millis to Date and ends in the Calendar overload, which does the work. The week and
 * month checks build on those day boundaries. parseRemindingTimeString turns a stored "H:m"
 * reminder string into a DateTime on a reference day, and it returns null for the off or empty
 * markers and for malformed text.
 */
package com.zalrano.hydrocoach.share.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class BaseDateUtils {

    public static long getMaxTimeOfDay() {
        return getMaxTimeOfDay(System.currentTimeMillis());
    }

    public static long getMaxTimeOfDay(long timestamp) {
        return getMaxTimeOfDay(new Date(timestamp));
    }

    public static long getMaxTimeOfDay(Date date) {
        return getMaxTimeOfDay(date, Calendar.getInstance());
    }

    /**
     * Mutates the passed calendar, and a null date means now. Each time field is set to its
     * calendar maximum (23, 59, 59, 999), so any instant maps to 23:59:59.999 of its day.
     */
    public static long getMaxTimeOfDay(Date date, Calendar calendar) {
        calendar.setTime(date != null ? date : new Date());
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    public static long getMinTimeOfDay() {
        return getMinTimeOfDay(System.currentTimeMillis());
    }

    public static long getMinTimeOfDay(long timestamp) {
        return getMinTimeOfDay(new Date(timestamp));
    }

    public static long getMinTimeOfDay(Date date) {
        return getMinTimeOfDay(date, Calendar.getInstance());
    }

    /**
     * Mutates the passed calendar, and a null date means now. Each time field is set to its
     * minimum, giving 00:00:00.000 of the instant's day.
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
     * Calendar.add rolls larger fields as needed, so the first day of a year steps back to the
     * last day of the previous year; the time of day is kept.
     */
    public static long getYesterday(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar day constants run from SUNDAY (1) to SATURDAY (7), so Sunday wraps to Saturday. Any
     * other input is simply decremented without range checks.
     */
    public static int getPreviousDayOfWeek(int cDay) {
        return cDay == Calendar.SUNDAY ? Calendar.SATURDAY : (cDay - 1);
    }

    /**
     * Saturday wraps to Sunday; any other value is incremented without range checks.
     */
    public static int getNextDayOfWeek(int cDay) {
        return cDay == Calendar.SATURDAY ? Calendar.SUNDAY : (cDay + 1);
    }

    /**
     * Counts whole 24-hour periods, truncated toward zero, and adds one so both ends are counted.
     * Equal instants give 1, and instants 36 hours apart give 2.
     */
    public static int getDaysBetween(long firstDate, long secondDate) {
        int daysBetween = (int) ((secondDate - firstDate) / 86400000L);

        return (daysBetween + 1);
    }

    /**
     * Subtracts the age from the current year and ignores whether this year's birthday has passed
     * yet.
     */
    public static int getDayOfBirthYearFromAge(int age) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return currentYear - age;
    }

    /**
     * Reads today's fields before setTime reuses the same calendar for the birth date, so this
     * order must be kept. Example: a birth month later than the current month gives the year
     * difference minus one.
     */
    public static int getAgeFromDayOfBirth(Date date) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(date);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);
        int birthDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int age = currentYear - birthYear;
        // If birth date is greater than todays date, then subtract 1 year.
        if ((currentMonth < birthMonth) ||
                ((currentMonth == birthMonth) && (currentDayOfMonth < birthDayOfMonth))) {
            age--;
        }
        // A birth date in the future makes the age negative and is rejected here.
        if (age < 0) {
            throw new IllegalArgumentException("Age < 0");
        }
        return age;
    }

    /**
     * Gives the seconds field within the minute: 125000 ms becomes 125, and 125 % 60 = 5. Here the
     * int cast is applied before the modulo.
     */
    public static int millisToSeconds(long milliSeconds) {
        return (int)(milliSeconds / 1000L) % 60;
    }

    /**
     * Gives the minutes field within the hour: 3,720,000 ms is 62 minutes, and 62 % 60 = 2.
     */
    public static int millisToMinutes(long milliSeconds) {
        return (int)((milliSeconds / 60000L) % 60);
    }

    /**
     * Gives the hours field within the day: 90,000,000 ms is 25 hours, and 25 % 24 = 1.
     */
    public static int millisToHours(long milliSeconds) {
        return (int)((milliSeconds / 3600000L) % 24);
    }

    /**
     * Starts from 23:59:59.999 today and moves to this week's Sunday. The first day of the week
     * comes from the German locale's week rules, and is not set explicitly as in
     * isTimeBeforeCurrentWeek. Only times strictly later than that moment count as after the week.
     */
    public static boolean isTimeAfterCurrentWeek(long timeMillis) {
        Calendar calendar = Calendar.getInstance(Locale.GERMAN);
        calendar.setTimeInMillis(getMaxTimeOfDay());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return timeMillis > calendar.getTimeInMillis();
    }

    /**
     * The first day of the week must be set to Monday before DAY_OF_WEEK is set; otherwise, with a
     * Sunday-first default, a Sunday would move forward to the next Monday instead of back six
     * days. The result is Monday 00:00:00.000 of the current week.
     */
    public static boolean isTimeBeforeCurrentWeek(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMinTimeOfDay());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return timeMillis < calendar.getTimeInMillis();
    }

    /**
     * The result is 23:59:59.999 on the month's last day. getActualMaximum gives 28 to 31
     * depending on the month and year.
     */
    public static boolean isTimeAfterCurrentMonth(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMaxTimeOfDay());

        // set day to last day in month
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return timeMillis > calendar.getTimeInMillis();
    }

    /**
     * Returns null for a null string, the REMINDER_OFF or ID_EMPTY_STRING markers, text that does
     * not split into exactly two parts, or non-numeric parts. "08:30" yields refDate at
     * 08:30:00.000. Joda's withTime throws for out-of-range values such as "25:00", and this is
     * not caught here.
     */
    public static DateTime parseRemindingTimeString(DateTime refDate, String timeString) {
        DateTime retVal = null;
        if (timeString != null) {
            if (!BaseConsts.REMINDER_OFF.equals(timeString) && !BaseConsts.ID_EMPTY_STRING.equals(timeString)) {
                String[] timeParts = timeString.split(":");
                // The -1 sentinels stay in place when the string lacks exactly one colon, so the
                // check below leaves the result null.
                int h = -1;
                int m = -1;
                if (timeParts.length == 2) {
                    try {
                        h = Integer.parseInt(timeParts[0]);
                        m = Integer.parseInt(timeParts[1]);
                    } catch (Exception e) {
                        // an unparsable time string yields null
                        return retVal;
                    }

                }
                if (h != -1 && m != -1) {
                    retVal = refDate.withTime(h, m, 0, 0);
                }
            }
        }
        return retVal;
    }

}
