package app.util;

import android.text.TextUtils;

import java.util.Iterator;

/**
 * Small helpers for database snapshots.
 */
public final class SnapshotUtils
{
    private SnapshotUtils()
    {
    }

    /**
     * The first element (e.g. the first child of a snapshot), or null when there is none.
     */
    public static Object firstOrNull( Iterable iterable )
    {
        if ( iterable == null ) {
            return null;
        }
        Iterator iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * A snapshot key usable as an entry id: the key itself, or null when it is empty.
     */
    public static String checkedKey( String key )
    {
        return TextUtils.isEmpty( key ) ? null : key;
    }
}
