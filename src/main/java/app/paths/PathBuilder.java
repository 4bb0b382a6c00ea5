package app.paths;

import android.support.v4.media.session.a_2;

import com.google.firebase.database.Query;

import app.dates.DateKeys;

import org.joda.time.ReadableInstant;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

/**
 * Database paths of the user's nodes, day queries, and the string joins the code builds paths
 * and messages with.
 */
public final class PathBuilder
{
    /**
     * users/&lt;uid&gt;/&lt;name&gt;.
     */
    public static DatabaseReference userNode( FirebaseUser user, String name )
    {
        return a_2.b( user ).child( name );
    }

    /**
     * The entry of a day-keyed node that holds for this day: the last one with a key up to the
     * day's key.
     */
    public static F1.t_2 forDay( ReadableInstant day, Query node )
    {
        return new F1.t_2( node.orderByKey().endAt( DateKeys.toKey( day ) ).limitToLast( 1 ) );
    }

    public static String concat( String a, String b )
    {
        return a + b;
    }

    public static String concat( String a, String b, String c )
    {
        return a + b + c;
    }

    public static String concatThree( String a, String b, String c )
    {
        return a + b + c;
    }

    public static StringBuilder appendParts( StringBuilder builder, String... parts )
    {
        for ( String part : parts ) {
            builder.append( part );
        }
        return builder;
    }
}
