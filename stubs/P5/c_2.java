/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of DataSnapshot that the current code uses, with its obfuscated
 * members and the two fields it reads (a = the node, b = the reference). The stand-in makes every
 * snapshot as this class.
 */
package P5;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

public class c_2 extends DataSnapshot {
    /** The data, as the node the code inlined from the library reads. */
    public final c6.m_2 a;

    /** getRef. */
    public final DatabaseReference b;

    public c_2(DatabaseReference ref, Object node) {
        super(ref, node);
        this.a = new c6.m_2(new c6.s(node));
        this.b = ref;
    }

    /** The snapshot of an indexed node, as code inlined from the library makes it. */
    public c_2(DatabaseReference ref, c6.m_2 indexedNode) {
        this(ref, indexedNode.a.node);
    }

    /** exists. */
    public boolean a() {
        return exists();
    }

    /** getChildren. */
    public b_2 b() {
        return new b_2(this);
    }

    /** getValue(Class). */
    public <T> T d(Class<T> valueType) {
        return getValue(valueType);
    }
}
