package app.friends;

import java.util.HashMap;

/**
 * Collects the children a child listener was told of (TaggedValue kind 9), by key.
 */
public final class ChildSnapshotCollector
{
    public final HashMap<String, P5.c_2> snapshots = new HashMap<>();
}
