package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.zalrano.hydrocoach.share.utils.BaseConsts;
import com.zalrano.hydrocoach.share.utils.BaseDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * A reminding window of the day: start and end as "HH:mm" ("-99" means off) and the days of the
 * week it applies to (Joda numbering, 1 = Monday). Stored in the reminder schedule's list.
 */
public class TimeOfDayRange
{
    private String startTime;
    private String endTime;
    private ArrayList<Integer> days;

    public TimeOfDayRange()
    {
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime( String startTime )
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime( String endTime )
    {
        this.endTime = endTime;
    }

    public ArrayList<Integer> getDays()
    {
        return days;
    }

    public void setDays( ArrayList<Integer> days )
    {
        this.days = days;
    }

    /** The default window (08:00 to 20:00) for the given day of the week. */
    public static TimeOfDayRange buildDefault( int dayOfWeek )
    {
        TimeOfDayRange range = new TimeOfDayRange();
        range.startTime = BaseConsts.DEFAULT_REMINDER_START_STRING;
        range.endTime = BaseConsts.DEFAULT_REMINDER_END_STRING;
        range.days = new ArrayList<>();
        range.days.add( dayOfWeek );
        return range;
    }

    /** True for no range, or a range whose start or end is off or not a time. */
    public static boolean isOff( TimeOfDayRange range )
    {
        if ( range == null )
        {
            return true;
        }
        DateTime now = new DateTime();
        return BaseDateUtils.parseRemindingTimeString( now, range.startTime ) == null
                || BaseDateUtils.parseRemindingTimeString( now, range.endTime ) == null;
    }

    /** The start of the window on the given date; the default start when the range has none. */
    public static DateTime getStartTimeOfDaySafely( TimeOfDayRange range, DateTime date )
    {
        DateTime start = range == null ? null : BaseDateUtils.parseRemindingTimeString( date, range.startTime );
        return start != null ? start : BaseConsts.getDefaultReminderStartTime( date );
    }

    /** The end of the window on the given date; the default end when the range has none. */
    public static DateTime getEndTimeOfDaySafely( TimeOfDayRange range, DateTime date )
    {
        DateTime end = range == null ? null : BaseDateUtils.parseRemindingTimeString( date, range.endTime );
        return end != null ? end : BaseConsts.getDefaultReminderEndTime( date );
    }
}
