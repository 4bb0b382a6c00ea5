package app.handler;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.TimeOfDayRange;

import org.joda.time.DateTime;
import streaks.StreakInfo;
import org.joda.time.Interval;

/**
 * One calendar day as the app works with it: its start (also the day the nodes are keyed by),
 * its end (the next day's start), the interval between them, and the reminding window the
 * schedule gives for that day.
 */
public final class DayRange
{
    /**
     * Start of the day (00:00); the same instant as start.
     */
    public final DateTime day;
    public final DateTime start;
    public final DateTime end;
    /**
     * [start, end): containsNow() tells whether the day is today.
     */
    public final Interval range;
    /**
     * The reminding window of that day (TimeOfDayRange start and end; defaults when none is
     * stored).
     */
    public final DateTime remindStart;
    public final DateTime remindEnd;
    /**
     * The run of goal-reached days this day belongs to; the share text reads it only once the
     * day's goal is reached, so it holds at least the day itself.
     */
    public final StreakInfo streak;

    public DayRange( ReminderSchedule schedule, DateTime time )
    {
        this.day = time.withTimeAtStartOfDay();
        this.start = this.day;
        this.end = this.day.plusDays( 1 ).withTimeAtStartOfDay();
        this.range = new Interval( this.start, this.end );
        TimeOfDayRange window = ReminderSchedule.getRemindingTimeOfDaySafely( schedule, this.day );
        this.remindStart = TimeOfDayRange.getStartTimeOfDaySafely( window, this.day );
        this.remindEnd = TimeOfDayRange.getEndTimeOfDaySafely( window, this.day );
        this.streak = new StreakInfo( this.day, this.day );
    }
}
