package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.units.GoalUnitConverter;
import app.units.UnitType;
import java.util.Map;

import com.google.firebase.database.PropertyName;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * When and how the user is reminded, stored under users/<uid>/prf/rmdr: the reminder type code
 * ("typ"), the interval in millis, the cup size a smart reminder offers, and the reminding
 * windows of the week days.
 */
public class ReminderSchedule
{
    private static final long DEFAULT_INTERVAL_MILLIS = 90L * 60L * 1000L;

    private Integer type;
    private Long intervalMillis;
    private String defaultCupSizeId;
    private ArrayList<TimeOfDayRange> remindingTimes;

    public ReminderSchedule()
    {
    }

    @PropertyName( "typ" )
    public Integer getType()
    {
        return type;
    }

    @PropertyName( "typ" )
    public void setType( Integer type )
    {
        this.type = type;
    }

    public Long getIntervalMillis()
    {
        return intervalMillis;
    }

    public void setIntervalMillis( Long intervalMillis )
    {
        this.intervalMillis = intervalMillis;
    }

    public String getDefaultCupSizeId()
    {
        return defaultCupSizeId;
    }

    public void setDefaultCupSizeId( String defaultCupSizeId )
    {
        this.defaultCupSizeId = defaultCupSizeId;
    }

    public ArrayList<TimeOfDayRange> getRemindingTimes()
    {
        return remindingTimes;
    }

    public void setRemindingTimes( ArrayList<TimeOfDayRange> remindingTimes )
    {
        this.remindingTimes = remindingTimes;
    }

    /** The smart reminder's cup size id, or null when none or an empty one is stored. */
    public static String getDefaultCupSizeIdOrNull( ReminderSchedule schedule )
    {
        if ( schedule == null || schedule.defaultCupSizeId == null || schedule.defaultCupSizeId.isEmpty() )
        {
            return null;
        }
        return schedule.defaultCupSizeId;
    }

    /** The reminder interval in millis; 90 minutes when none is stored. */
    public static long getIntervalMillisSafely( ReminderSchedule schedule )
    {
        if ( schedule == null || schedule.intervalMillis == null )
        {
            return DEFAULT_INTERVAL_MILLIS;
        }
        return schedule.intervalMillis;
    }

    /**
     * The reminding window for the day of time. Without a schedule or without stored windows it
     * is the default window; when windows are stored but none covers that week day, it is null
     * (reminders are off that day).
     */
    public static TimeOfDayRange getRemindingTimeOfDaySafely( ReminderSchedule schedule, DateTime time )
    {
        int dayOfWeek = time.getDayOfWeek();
        if ( schedule == null || schedule.remindingTimes == null || schedule.remindingTimes.isEmpty() )
        {
            return TimeOfDayRange.buildDefault( dayOfWeek );
        }
        for ( TimeOfDayRange range : schedule.remindingTimes )
        {
            if ( range != null && range.getDays() != null && range.getDays().contains( dayOfWeek ) )
            {
                return range;
            }
        }
        return null;
    }

    /** True when reminders are off at the given time: outside that day's window, or the day is off. */
    public static boolean isReminderOffByTime( ReminderSchedule schedule, long timeMillis )
    {
        DateTime time = new DateTime( timeMillis );
        TimeOfDayRange range = getRemindingTimeOfDaySafely( schedule, time );
        if ( TimeOfDayRange.isOff( range ) )
        {
            return true;
        }
        return timeMillis < TimeOfDayRange.getStartTimeOfDaySafely( range, time ).getMillis()
                || timeMillis > TimeOfDayRange.getEndTimeOfDaySafely( range, time ).getMillis();
    }

    /**
     * The amount of the reminder's cup; the unit's default cup amount when it has none.
     */
    public static long getDefaultCupSizeAmountSafely( ReminderSchedule schedule, Map cupSizes, UnitType unit )
    {
        CupSize cupSize = cupSizes == null ? null : (CupSize) cupSizes.get( getDefaultCupSizeIdOrNull( schedule ) );
        return cupSize != null && cupSize.getAmount() != null ? cupSize.getAmount() : GoalUnitConverter.getDefaultCupAmount( unit );
    }

    /** The stored reminder type; INTERVAL when none or an unknown code is stored. */
    public static app.reminders.ReminderType getReminderTypeSafely( ReminderSchedule schedule )
    {
        app.reminders.ReminderType type = schedule == null ? null : app.reminders.ReminderType.fromCode( schedule.type );
        return type == null ? app.reminders.ReminderType.INTERVAL : type;
    }
}
