package app.handler;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.ReadableInstant;

/**
 * Builds the DayRange of a day. The diary pager numbers its pages by day: TODAY_POSITION is
 * today, one less is yesterday.
 */
public final class DayRangeFactory
{
    public static final int TODAY_POSITION = 1999;

    public static DayRange forDate( ReminderSchedule schedule, ReadableInstant day )
    {
        return new DayRange( schedule, new DateTime( day.getMillis() ) );
    }

    public static DayRange forToday( ReminderSchedule schedule )
    {
        return new DayRange( schedule, new DateTime() );
    }

    public static DayRange forPosition( ReminderSchedule schedule, int position )
    {
        return new DayRange( schedule, new DateTime().withTimeAtStartOfDay().plusDays( position - TODAY_POSITION ) );
    }

    public static int toPosition( DayRange range )
    {
        return TODAY_POSITION + Days.daysBetween( new DateTime().withTimeAtStartOfDay().toLocalDate(), range.day.toLocalDate() ).getDays();
    }
}
