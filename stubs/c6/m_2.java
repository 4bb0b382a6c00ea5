/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated IndexedNode of the library (a = the node; b = from(node)), read by code
 * inlined into the app.
 */
package c6;

public class m_2 {
    public final s a;

    public m_2(s node) {
        this.a = node;
    }

    /** IndexedNode.from(node). */
    public static m_2 b(s node) {
        return new m_2(node);
    }
}
