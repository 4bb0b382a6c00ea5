/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the local store behind one FirebaseDatabase. It keeps the value tree in memory, saves it
 * as JSON in the app's files dir after every write, and tells the listeners.
 *
 * Timing, as with Firebase: a write changes the tree at once (a read right after sees it), while
 * listeners are told later on the main thread, child listeners before value listeners. Every add of a listener and every write posts one
 * pass to the main looper; the pass compares what each listener last got with what its location
 * or query holds now and calls it when they differ (a new listener always gets its first value).
 * Writes made before a pass runs reach the listeners together. The Task of a write completes on
 * the main looper after that pass.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {
    private static final String TAG = "FirebaseDatabase";

    /** ".info/connected": false between goOffline() and goOnline(). */
    private volatile boolean connected = true;

    private final File file;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final List<Registration> registrations = new ArrayList<>();

    private Object root;

    private boolean passPosted;

    Repo(File file) {
        this.file = file;
        this.root = load(file);
    }

    synchronized Object read(List<String> segments) {
        if (!segments.isEmpty() && segments.get(0).equals(".info")) {
            Object info = Collections.unmodifiableSortedMap(
                    new TreeMap<String, Object>(Collections.singletonMap("connected", (Object) connected)));
            return Nodes.childAt(info, segments.subList(1, segments.size()));
        }
        return Nodes.childAt(root, segments);
    }

    /** Sets plain value (null removes) at the path. */
    Task<Void> set(List<String> segments, Object plainValue) {
        Object node = Nodes.fromPlain(plainValue);
        synchronized (this) {
            checkWritable(segments);
            root = Nodes.setAt(root, segments, 0, node);
            save();
        }
        return afterWrite();
    }

    /** Sets each plain value at path + its key (a key may hold several segments). */
    Task<Void> update(List<String> segments, Map<String, Object> plainValues) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : plainValues.entrySet()) {
            List<String> p = new ArrayList<>(segments);
            p.addAll(Nodes.segments(e.getKey()));
            checkWritable(p);
            paths.add(p);
            nodes.add(Nodes.fromPlain(e.getValue()));
        }
        synchronized (this) {
            for (int i = 0; i < paths.size(); i++) {
                root = Nodes.setAt(root, paths.get(i), 0, nodes.get(i));
            }
            save();
        }
        return afterWrite();
    }

    /** Goes offline or back online: ".info/connected" listeners hear of it. */
    void setConnected(boolean connected) {
        this.connected = connected;
        postPass();
    }

    void addValue(Query query, ValueEventListener listener, boolean single) {
        add(new Registration(new Query(query), listener, null, single));
    }

    void addChild(Query query, ChildEventListener listener) {
        add(new Registration(new Query(query), null, listener, false));
    }

    /**
     * Removes the listener from the query; from a plain reference it goes from every query at that
     * location, as Firebase does.
     */
    void remove(Query query, Object listener) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if ((r.valueListener == listener || r.childListener == listener)
                        && r.query.path.equals(query.path)
                        && (query.isDefault() || r.query.sameSpec(query))) {
                    r.removed = true;
                    registrations.remove(i);
                }
            }
        }
    }

    private void add(Registration r) {
        synchronized (registrations) {
            registrations.add(r);
        }
        postPass();
    }

    private Task<Void> afterWrite() {
        postPass();
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private void postPass() {
        synchronized (registrations) {
            if (passPosted) {
                return;
            }
            passPosted = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (registrations) {
                    passPosted = false;
                }
                pass();
            }
        });
    }

    private void pass() {
        List<Registration> copy;
        synchronized (registrations) {
            copy = new ArrayList<>(registrations);
        }
        // As in Firebase, child events come before value events.
        for (Registration r : copy) {
            if (!r.removed && r.childListener != null) {
                r.deliver(view(r.query));
            }
        }
        for (Registration r : copy) {
            if (!r.removed && r.valueListener != null) {
                r.deliver(view(r.query));
            }
        }
    }

    /** What a query holds now: the node itself, or for an ordered/limited query its children. */
    @SuppressWarnings("unchecked")
    Object view(Query q) {
        Object node = read(q.segments);
        if (q.isDefault() || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if ((q.startKey == null || Nodes.KEY_ORDER.compare(e.getKey(), q.startKey) >= 0)
                    && (q.endKey == null || Nodes.KEY_ORDER.compare(e.getKey(), q.endKey) <= 0)) {
                kept.add(e);
            }
        }
        if (q.limit > 0 && kept.size() > q.limit) {
            kept = q.limitLast ? kept.subList(kept.size() - q.limit, kept.size())
                    : kept.subList(0, q.limit);
        }
        if (kept.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) {
            out.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(out);
    }

    private static void checkWritable(List<String> segments) {
        if (!segments.isEmpty() && segments.get(0).startsWith(".")) {
            throw new DatabaseException("Invalid write location: /" + Nodes.join(segments));
        }
    }

    private void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(Nodes.toJson(root).getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not save the local database to " + file, e);
        }
    }

    private static Object load(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return Nodes.fromJson(new String(data, 0, n, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Could not read the local database from " + file, e);
            return null;
        }
    }

    /** One attached listener and what it was last told. */
    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        boolean delivered;
        Object last;
        volatile boolean removed;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }

        void deliver(Object now) {
            if (delivered && Objects.equals(last, now)) {
                return;
            }
            Object before = delivered ? last : null;
            delivered = true;
            last = now;
            if (valueListener != null) {
                if (single) {
                    synchronized (registrations) {
                        registrations.remove(this);
                    }
                    removed = true;
                }
                valueListener.onDataChange(snapshot(query.getRef(), now));
            } else {
                deliverChildren(before, now);
            }
        }

        @SuppressWarnings("unchecked")
        private void deliverChildren(Object before, Object now) {
            Map<String, Object> oldChildren = before instanceof Map
                    ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
            Map<String, Object> newChildren = now instanceof Map
                    ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
            DatabaseReference ref = query.getRef();
            for (Map.Entry<String, Object> e : oldChildren.entrySet()) {
                if (!newChildren.containsKey(e.getKey())) {
                    if (removed) {
                        return;
                    }
                    childListener.onChildRemoved(snapshot(ref.child(e.getKey()), e.getValue()));
                }
            }
            // Children keep their place in key order, so a change never moves one.
            List<Object[]> changed = new ArrayList<>();
            String previous = null;
            for (Map.Entry<String, Object> e : newChildren.entrySet()) {
                String k = e.getKey();
                DataSnapshot s = snapshot(ref.child(k), e.getValue());
                if (!oldChildren.containsKey(k)) {
                    if (removed) {
                        return;
                    }
                    childListener.onChildAdded(s, previous);
                } else if (!Objects.equals(oldChildren.get(k), e.getValue())) {
                    changed.add(new Object[] { s, previous });
                }
                previous = k;
            }
            for (Object[] c : changed) {
                if (removed) {
                    return;
                }
                childListener.onChildChanged((DataSnapshot) c[0], (String) c[1]);
            }
        }
    }

    static DataSnapshot snapshot(DatabaseReference ref, Object node) {
        return new P5.c_2(ref, node);
    }
}
