package app.goal;

import java.util.HashMap;

import org.joda.time.DateTime;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import app.handler.DayRange;
import app.handler.DayRangeFactory;

/**
 * Today's progress against the goal along the reminding window: the window is cut into the
 * reminder intervals, and by the end of each interval its share of the goal is due. Widgets,
 * notifications, reminders and the diary's refresh read it.
 */
public final class GoalTracker
{
    public static final long NO_DATE = -5364666000000L;

    public UserData userData;
    public HashMap cupSizes;
    /**
     * The day's goal and what was drunk (nl, with hydration factors).
     */
    public long goal;
    public long intake;

    /**
     * Today, and the moment of the last load.
     */
    public DayRange day;
    public DateTime time;
    /**
     * The share of the goal due by now.
     */
    public long dueAmount;
    /**
     * When dueAmount next grows, or NO_DATE.
     */
    public long nextChange = NO_DATE;
    /**
     * Today has a reminding window and the goal is not reached yet.
     */
    public boolean active;

    /**
     * Takes the user's data and today's goal and intake; false while no user data is loaded.
     */
    public boolean init( UserData userData, HashMap cupSizes, long goal, long intake )
    {
        this.userData = userData;
        this.cupSizes = cupSizes;
        this.goal = goal;
        this.intake = intake;
        load();
        return userData != null;
    }

    /**
     * Recomputes the progress for now.
     */
    public void load()
    {
        ReminderSchedule schedule = userData == null ? null : userData.getReminder();
        time = new DateTime();
        day = DayRangeFactory.forToday( schedule );
        long now = time.getMillis();
        long start = day.remindStart.getMillis();
        long end = day.remindEnd.getMillis();
        long interval = Math.max( 60000L, ReminderSchedule.getIntervalMillisSafely( schedule ) );
        boolean windowOn = end > start && !ReminderSchedule.isReminderOffByTime( schedule, now );
        if ( !windowOn || now >= end ) {
            dueAmount = goal;
            nextChange = NO_DATE;
        } else if ( now < start ) {
            dueAmount = 0;
            nextChange = start;
        } else {
            long intervals = ( end - start + interval - 1 ) / interval;
            long passed = ( now - start ) / interval + 1;
            dueAmount = Math.min( goal, goal * passed / intervals );
            nextChange = Math.min( end, start + passed * interval );
        }
        active = windowOn && intake < goal;
    }
}
