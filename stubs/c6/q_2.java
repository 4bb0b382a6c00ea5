/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated NamedNode of the library (a = the child key, b = the node), read by code
 * inlined into the app.
 */
package c6;

public class q_2 {
    public final c_2 a;

    public final s b;

    public q_2(c_2 key, s node) {
        this.a = key;
        this.b = node;
    }
}
