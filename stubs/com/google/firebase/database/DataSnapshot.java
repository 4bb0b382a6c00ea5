/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: an unchanging copy of the data at a location or query, as a listener gets it. The
 * stand-in makes every snapshot as P5.c_2, the obfuscated name the current code uses.
 */
package com.google.firebase.database;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;

    /** The node: null, a leaf, or a map of children in the order of the query. */
    final Object node;

    protected DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** The data as Map, List, Long, Double, String or Boolean; null when there is none. */
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /** The data mapped onto the class (a bean, a boxed primitive, String, Map, List). */
    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(getValue(), valueType);
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return Repo.snapshot(ref.child(path), Nodes.childAt(node, Nodes.segments(path)));
    }

    /** The children in the order of the query (by key for a plain location). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(Repo.snapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
