package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import com.zalrano.hydrocoach.util.DeviceUtils;

import java.util.Iterator;
import java.util.Locale;

/**
 * Small helpers the app calls from everywhere: log tags, null-safe comparisons, the first child
 * of a snapshot, keyboard and network checks, and a few drawing and text bits.
 */
public final class AmountComparator
{
    private static final String LOG_PREFIX = "hc_";
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * A log tag for a class name; Android allows at most 23 characters.
     */
    public static String makeLogTag( String name )
    {
        String tag = LOG_PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring( 0, MAX_TAG_LENGTH ) : tag;
    }

    public static boolean areEqual( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }

    /**
     * Whether one of the segments of a database path is this name.
     */
    public static boolean containsSegment( U5.g_2 path, String segment )
    {
        if ( path == null ) {
            return false;
        }
        for ( String s : path.segments ) {
            if ( TextUtils.equals( s, segment ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first element (e.g. the first child of a snapshot), or null when there is none.
     */
    public static Object findEntry( Iterable items )
    {
        if ( items == null ) {
            return null;
        }
        Iterator it = items.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static String emptyToNull( String s )
    {
        return TextUtils.isEmpty( s ) ? null : s;
    }

    public static long percentOf( int percent, long value )
    {
        return value * percent / 100;
    }

    public static boolean isOnline( Context context )
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard( View view )
    {
        DeviceUtils.hideKeyboard( view );
    }

    /**
     * A section heading as settings show it: upper case.
     */
    public static String formatHeading( String heading )
    {
        return heading == null ? null : heading.toUpperCase( Locale.getDefault() );
    }

    public static String emoji( int codePoint )
    {
        return new String( Character.toChars( codePoint ) );
    }

    /**
     * A filled round cap at the end of an arc of this oval: a circle of the given radius centred
     * on the oval's outline at the angle (degrees, as Canvas.drawArc counts them).
     */
    public static void drawRoundCap( Canvas canvas, RectF oval, float angle, float radius, Paint paint )
    {
        double radians = Math.toRadians( angle );
        float x = (float) ( oval.centerX() + oval.width() / 2f * Math.cos( radians ) );
        float y = (float) ( oval.centerY() + oval.height() / 2f * Math.sin( radians ) );
        canvas.drawCircle( x, y, radius, paint );
    }

    /**
     * Whether the day's drink list sits inside the pie page (landscape), so the diary day shows
     * two pages instead of three.
     */
    public static boolean usesNestedHost( Context context )
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A name as the end of a screen name: capitalised, without spaces ("bubble" -> "Bubble").
     */
    public static String toScreenNameSuffix( String name )
    {
        StringBuilder suffix = new StringBuilder();
        for ( String part : name.trim().split( "[\\s_]+" ) ) {
            if ( !part.isEmpty() ) {
                suffix.append( Character.toUpperCase( part.charAt( 0 ) ) ).append( part.substring( 1 ) );
            }
        }
        return suffix.toString();
    }
}
