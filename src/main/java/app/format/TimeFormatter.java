package app.format;

import android.content.Context;
import android.text.format.DateUtils;

import app.handler.DayRange;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times, dates and durations as the screens show them, in the device's locale and clock format.
 */
public final class TimeFormatter
{
    public static String formatTime( long millis, Context context )
    {
        return android.text.format.DateFormat.getTimeFormat( context ).format( new Date( millis ) );
    }

    public static String formatTime( long millis, boolean use24HourFormat )
    {
        return new SimpleDateFormat( use24HourFormat ? "HH:mm" : "h:mm a", Locale.getDefault() ).format( new Date( millis ) );
    }

    public static String formatDate( Context context, long millis, boolean showWeekday )
    {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if ( showWeekday ) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
        }
        return DateUtils.formatDateTime( context, millis, flags );
    }

    /**
     * A duration in whole minutes (the unit is shown beside it).
     */
    public static String formatDuration( long millis )
    {
        return String.valueOf( millis / 60000L );
    }

    /**
     * The title of a diary day: "Today", "Yesterday" or its date.
     */
    public static String formatDay( Context context, DayRange day, ReminderSchedule schedule )
    {
        return DateUtils.getRelativeTimeSpanString( day.day.getMillis(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS ).toString();
    }
}
