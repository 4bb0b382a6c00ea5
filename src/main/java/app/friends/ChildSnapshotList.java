package app.friends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The children of a node as a child listener keeps them (TaggedValue kind 6), by key, and the
 * list of them in key order that refresh rebuilds; once loaded, every addition refreshes it.
 */
public final class ChildSnapshotList
{
    public final HashMap<String, P5.c_2> snapshots = new HashMap<>();
    public final ArrayList<P5.c_2> items = new ArrayList<>();
    public boolean loaded = false;

    public static void refresh( ChildSnapshotList list )
    {
        list.items.clear();
        list.items.addAll( new TreeMap<>( list.snapshots ).values() );
    }
}
