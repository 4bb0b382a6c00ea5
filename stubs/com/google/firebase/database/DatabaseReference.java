/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: a location of the local database that can be written.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends F1.t_2 {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static final Random RANDOM = new Random();

    private static long lastPushTime;

    private static final int[] lastRandChars = new int[12];

    protected DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return database.reference(path + "/" + pathString);
    }

    /** A child with a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(pushKey(System.currentTimeMillis()));
    }

    /** Writes the value (a bean, map, list, string, number, boolean; null removes). */
    public Task<Void> setValue(Object value) {
        return database.repo().set(segments, CustomClassMapper.convertToPlainJavaTypes(value));
    }

    /** Writes each value at this location + its key ("a/b/c" keys reach deeper; null removes). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            plain.put(e.getKey(), CustomClassMapper.convertToPlainJavaTypes(e.getValue()));
        }
        return database.repo().update(segments, plain);
    }

    public String getKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public DatabaseReference getParent() {
        if (segments.isEmpty()) {
            return null;
        }
        List<String> parent = segments.subList(0, segments.size() - 1);
        return database.reference(Nodes.join(parent));
    }

    public DatabaseReference getRoot() {
        return database.reference("");
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference
                && ((DatabaseReference) other).database == database
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** As Firebase's: the root has no trailing slash ("local:"), a child is "local:/a/b". */
    @Override
    public String toString() {
        return path.isEmpty() ? "local:" : "local:/" + path;
    }

    private static synchronized String pushKey(long now) {
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder key = new StringBuilder(20).append(time);
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return key.toString();
    }
}
