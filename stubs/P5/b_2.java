/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated children Iterable of a DataSnapshot. The current code reads its fields
 * directly: b = the iterator over the children as named nodes (c6.q_2), c = the parent snapshot.
 * Iterating it gives the child snapshots (P5.c_2); both share one iterator, as in the library.
 */
package P5;

import java.util.Iterator;
import java.util.Map;

public class b_2 implements Iterable<c_2> {
    public final Iterator<c6.q_2> b;

    public final c_2 c;

    public b_2(c_2 parent) {
        this.c = parent;
        final Iterator<? extends Map.Entry<?, ?>> entries = parent.a.a.entries();
        this.b = new Iterator<c6.q_2>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public c6.q_2 next() {
                Map.Entry<?, ?> e = entries.next();
                return new c6.q_2(new c6.c_2((String) e.getKey()), new c6.s(e.getValue()));
            }
        };
    }

    @Override
    public Iterator<c_2> iterator() {
        return new Iterator<c_2>() {
            @Override
            public boolean hasNext() {
                return b.hasNext();
            }

            @Override
            public c_2 next() {
                c6.q_2 child = b.next();
                return new c_2(c.b.child(child.a.a), child.b.node);
            }
        };
    }
}
