package app.dates;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Day keys of the database nodes (trgt/&lt;day&gt;, drnk/&lt;day&gt;/..., wgt/&lt;day&gt;, ...): the
 * local calendar day as "yyyy-MM-dd", so that key order is day order.
 */
public final class DateKeys
{
    private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern( "yyyy-MM-dd" );

    public static String toKey( ReadableInstant day )
    {
        return FORMAT.print( day );
    }

    public static String toKey( long millis )
    {
        return FORMAT.print( millis );
    }

    /**
     * The start of the day a key names, or null for an empty or malformed key.
     */
    public static DateTime fromKey( String key )
    {
        if ( key == null || key.isEmpty() ) {
            return null;
        }
        try {
            return FORMAT.parseDateTime( key ).withTimeAtStartOfDay();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
