/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the value tree of the local database. A node is null (absent), a Boolean, Long, Double or
 * String leaf, or a key-ordered map of non-null child nodes that is never changed once built, so
 * snapshots share it safely. Writes copy the maps along the written path only.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Nodes {
    private Nodes() {
    }

    /** Firebase key order: integer keys first, by value, then the other keys as strings. */
    public static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            if (a.equals(b)) {
                return 0;
            }
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int c = Integer.compare(ia, ib);
                return c != 0 ? c : Integer.compare(a.length(), b.length());
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    static Integer intKey(String key) {
        if (key.length() == 0 || key.length() > 11) {
            return null;
        }
        int i = 0;
        boolean negative = false;
        if (key.charAt(0) == '-') {
            if (key.length() == 1) {
                return null;
            }
            negative = true;
            i = 1;
        }
        long number = 0;
        for (; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return null;
            }
            number = number * 10 + (c - '0');
        }
        number = negative ? -number : number;
        if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE) {
            return null;
        }
        return (int) number;
    }

    /** Splits a path ("a/b//c/") into its segments. */
    public static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) {
            return out;
        }
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                out.add(s);
            }
        }
        return out;
    }

    public static String join(List<String> segments) {
        StringBuilder b = new StringBuilder();
        for (String s : segments) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(s);
        }
        return b.toString();
    }

    /** Turns plain Java values (maps, lists, numbers, strings, booleans) into a node. */
    public static Object fromPlain(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = fromPlain(e.getValue());
                if (child != null) {
                    // Keys are stored as they come, with no check on their characters. The
                    // Firebase client rejects a key holding '/', '.', '#', '$', '[' or ']' with a
                    // DatabaseException on write, but this method accepts such a key and keeps it
                    // as a single map key.
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = fromPlain(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
        }
        throw new DatabaseException("Failed to parse node with class " + value.getClass());
    }

    /**
     * Turns a node into plain Java values as DataSnapshot.getValue() does: maps whose keys are all
     * small integers become lists, other maps HashMaps.
     */
    public static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxKey = 0;
        boolean allIntegerKeys = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                allIntegerKeys = false;
                break;
            }
            maxKey = Math.max(maxKey, i);
        }
        if (allIntegerKeys && maxKey < 2 * map.size()) {
            List<Object> list = new ArrayList<>(maxKey + 1);
            for (int i = 0; i <= maxKey; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    public static Object child(Object node, String key) {
        return node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }

    public static Object childAt(Object node, List<String> segments) {
        for (String s : segments) {
            node = child(node, s);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public static int childCount(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** A copy of node with value put at the path from segment index i on (null removes). */
    @SuppressWarnings("unchecked")
    public static Object setAt(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size()) {
            return value;
        }
        String key = segments.get(i);
        Object oldChild = child(node, key);
        Object newChild = setAt(oldChild, segments, i + 1, value);
        if (newChild == oldChild && node instanceof Map) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        if (newChild == null) {
            copy.remove(key);
        } else {
            copy.put(key, newChild);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableSortedMap(copy);
    }

    public static String toJson(Object node) {
        StringBuilder b = new StringBuilder();
        writeJson(node, b);
        return b.toString();
    }

    private static void writeJson(Object node, StringBuilder b) {
        if (node == null) {
            b.append("null");
        } else if (node instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                if (!first) {
                    b.append(',');
                }
                first = false;
                b.append(JSONObject.quote((String) e.getKey())).append(':');
                writeJson(e.getValue(), b);
            }
            b.append('}');
        } else if (node instanceof String) {
            b.append(JSONObject.quote((String) node));
        } else {
            b.append(node);
        }
    }

    public static Object fromJson(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        return fromPlain(jsonToPlain(value));
    }

    private static Object jsonToPlain(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, jsonToPlain(o.get(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(jsonToPlain(a.get(i)));
            }
            return list;
        }
        if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
            return ((Number) value).longValue();
        }
        return value;
    }
}
