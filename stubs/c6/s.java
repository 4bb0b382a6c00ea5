/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated Node of the library, which code inlined into the app reads (getValue,
 * u = child count, L = child at a path, isEmpty, F = getValue(export format)).
 */
package c6;

import com.google.firebase.database.Nodes;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class s {
    /** The node of the local database (see Nodes). */
    public final Object node;

    public s(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /** getValue(useExportFormat); the local database keeps no priorities. */
    public Object F(boolean useExportFormat) {
        return Nodes.toPlain(node);
    }

    /** getChildCount. */
    public int u() {
        return Nodes.childCount(node);
    }

    /** getChild(Path). */
    public s L(U5.g_2 path) {
        return new s(Nodes.childAt(node, path.segments));
    }

    public boolean isEmpty() {
        return node == null;
    }

    /** The children as key/node entries, in the node's order. */
    public Iterator<? extends Map.Entry<?, ?>> entries() {
        return node instanceof Map ? ((Map<?, ?>) node).entrySet().iterator()
                : Collections.<Map.Entry<?, ?>>emptyIterator();
    }
}
