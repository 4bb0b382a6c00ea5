package streaks;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

/**
 * A run of consecutive days on which the goal was reached: from the start day to the end day.
 */
public final class StreakInfo
{
    public final DateTime start;
    public final DateTime end;

    public StreakInfo( DateTime start, DateTime end )
    {
        this.start = start.withTimeAtStartOfDay();
        this.end = end.withTimeAtStartOfDay();
    }

    /** The streak is one day long: it starts today. */
    public boolean isFirstDay()
    {
        return start.equals( end );
    }

    public boolean includesDay( ReadableInstant day )
    {
        DateTime start = new DateTime( day ).withTimeAtStartOfDay();
        return !start.isBefore( this.start ) && !start.isAfter( end );
    }
}
