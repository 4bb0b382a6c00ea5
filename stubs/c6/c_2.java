/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated ChildKey of the library (a = the key string), read by code inlined into
 * the app.
 */
package c6;

public class c_2 {
    public final String a;

    public c_2(String key) {
        this.a = key;
    }
}
