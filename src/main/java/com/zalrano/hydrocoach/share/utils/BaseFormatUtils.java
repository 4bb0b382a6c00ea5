/*
 * Formats timestamps and hour/minute pairs for display, following the device's 12/24-hour setting
 * and the locale's date format, and parses short dates back. Time output goes through
 * formatTimeString(long, boolean), and date output goes through formatDateString(Context, long,
 * boolean), which can prefix a short weekday. The short date pattern is the locale pattern with
 * the year removed. getMillisFromShortDateString parses with that same pattern, so the formatted
 * and parsed text share one layout. Methods that check their context return an empty string when
 * it is null.
 */
package com.zalrano.hydrocoach.share.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalrano.hydrocoach.share.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseFormatUtils {

    /**
     * A null context yields an empty pattern. Otherwise the pattern is "HH:mm" or "hh:mm a",
     * following the device's 24-hour setting.
     */
    public static String getTimePattern(Context context) {
        if (context == null) {
            return "";
        }
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    /**
     * Builds today's date at the given hour and minute, with seconds cleared. For example, (14, 5,
     * false) formats as "02:05 PM", with the AM/PM text taken from the default locale.
     */
    public static String formatTimeString(int hour, int minute, boolean is24HourFormat) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return formatTimeString(calendar.getTimeInMillis(), is24HourFormat);
    }

    public static String formatTimeString(long timestamp, Context context) {
        if (context == null) {
            return "";
        }
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        return formatTimeString(timestamp, is24HourFormat);
    }

    /**
     * A new SimpleDateFormat is created on each call, using the default locale and zone. The long
     * is boxed to a Number, which DateFormat.format treats as epoch millis.
     */
    public static String formatTimeString(long timestamp, boolean is24HourFormat) {
        if (is24HourFormat) {
            return new SimpleDateFormat("HH:mm").format(timestamp);
        } else {
            return new SimpleDateFormat("hh:mm a").format(timestamp);
        }
    }

    public static String formatDateString(long timestamp, Context context) {

        return formatDateString(context, timestamp, true);
    }

    /**
     * getShortWeekdays is indexed by Calendar.DAY_OF_WEEK values 1 to 7, with index 0 unused, so
     * the weekday is looked up without any offset. The result is the short weekday, a space, then
     * the locale date.
     */
    public static String formatDateString(Context context, long timestamp, boolean appendWeekDay) {

        String formattedDate;

        if (appendWeekDay) {
            String[] days = new DateFormatSymbols().getShortWeekdays();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);

            formattedDate =
                    days[calendar.get(Calendar.DAY_OF_WEEK)] + " " + DateFormat.getDateFormat(context).format(timestamp);
        } else {
            formattedDate = DateFormat.getDateFormat(context).format(timestamp);
        }

        return formattedDate;
    }

    public static String getShortDatePattern(Context context) {
        // Removes each y/Y together with at most one neighbouring character on each side, dropping
        // the year and one separator. "M/d/yy" becomes "M/d", and "dd.MM.yyyy" becomes "dd.MM"
        // after two matches.
        return ((SimpleDateFormat) DateFormat.getDateFormat(context)).toLocalizedPattern().replaceAll(".?[Yy].?", "");
    }

    public static String formatShortDateString(long timestamp, Context context) {
        // Formats with the year-free pattern, so the output has no year.
        return new SimpleDateFormat(getShortDatePattern(context)).format(timestamp);
    }

    public static String formatDateTimeString(long timestamp, Context context) {
        return formatDateString(timestamp, context) + " " + formatTimeString(timestamp, context);
    }

    /**
     * Returns null for any value outside Calendar.SUNDAY to Calendar.SATURDAY.
     */
    public static String getShortDayOfWeek(Context context, final int DAY_OF_WEEK) {
        switch (DAY_OF_WEEK) {
            case Calendar.SUNDAY:
                return context.getString(R.string.day_of_week_symbol_sunday);
            case Calendar.MONDAY:
                return context.getString(R.string.day_of_week_symbol_monday);
            case Calendar.TUESDAY:
                return context.getString(R.string.day_of_week_symbol_tuesday);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.day_of_week_symbol_wednesday);
            case Calendar.THURSDAY:
                return context.getString(R.string.day_of_week_symbol_thursday);
            case Calendar.FRIDAY:
                return context.getString(R.string.day_of_week_symbol_friday);
            case Calendar.SATURDAY:
                return context.getString(R.string.day_of_week_symbol_saturday);
            default:
                return null;
        }
    }

    /**
     * Parses with the same year-free pattern used for display, so the year of the result comes
     * from SimpleDateFormat's defaults, not from the current year. Unparsable text, including
     * "null" from a null argument, leaves ID_EMPTY_DATE.
     */
    public static long getMillisFromShortDateString(Context mContext, CharSequence time) {
        long retVal = BaseConsts.ID_EMPTY_DATE;
        try {
            Date date = new SimpleDateFormat(BaseFormatUtils.getShortDatePattern(mContext))
                    .parse(String.valueOf(time));
            retVal = date.getTime();
        } catch (ParseException e) {
            // an unparsable date yields the empty date
        }

        return retVal;
    }
}
