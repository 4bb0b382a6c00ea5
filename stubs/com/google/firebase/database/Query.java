/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: a location of the local database with an optional key order, key range and limit (the
 * query forms the code calls), to which listeners are attached. Queries that the stand-in makes
 * are F1.t_2 (the obfuscated name the current code uses).
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Objects;

public class Query {
    protected final FirebaseDatabase database;

    /** Normalised path, "" for the root. */
    protected final String path;

    protected final List<String> segments;

    protected boolean orderByKey;
    protected String startKey;
    protected String endKey;
    protected int limit;
    protected boolean limitLast;

    protected Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.segments = Nodes.segments(path);
        this.path = Nodes.join(segments);
    }

    protected Query(Query from) {
        this(from.database, from.path);
        orderByKey = from.orderByKey;
        startKey = from.startKey;
        endKey = from.endKey;
        limit = from.limit;
        limitLast = from.limitLast;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.repo().addValue(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.repo().addValue(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.repo().addChild(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.repo().remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.repo().remove(this, listener);
    }

    /** The location's path. */
    public U5.g_2 getPath() {
        return new U5.g_2(path);
    }

    public DatabaseReference getRef() {
        return database.reference(path);
    }

    /** The children in key order (the local database keeps no priorities, so it is the default). */
    public Query orderByKey() {
        F1.t_2 q = new F1.t_2(this);
        q.orderByKey = true;
        return q;
    }

    /** Only the children whose key is at least the given one. */
    public Query startAt(String key) {
        F1.t_2 q = new F1.t_2(this);
        q.startKey = key;
        return q;
    }

    /** Only the children whose key is at most the given one. */
    public Query endAt(String key) {
        F1.t_2 q = new F1.t_2(this);
        q.endKey = key;
        return q;
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private F1.t_2 limit(int limit, boolean last) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        F1.t_2 q = new F1.t_2(this);
        q.limit = limit;
        q.limitLast = last;
        return q;
    }

    boolean isDefault() {
        return !orderByKey && startKey == null && endKey == null && limit == 0;
    }

    boolean sameSpec(Query o) {
        return path.equals(o.path) && orderByKey == o.orderByKey && Objects.equals(startKey, o.startKey)
                && Objects.equals(endKey, o.endKey)
                && limit == o.limit && limitLast == o.limitLast;
    }
}
