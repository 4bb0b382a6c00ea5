/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated Path of the library, made by code inlined into the app.
 */
package U5;

import com.google.firebase.database.Nodes;

import java.util.List;

public class g_2 {
    public final List<String> segments;

    public g_2(String path) {
        this.segments = Nodes.segments(path);
    }

    public boolean isEmpty() {
        return segments.isEmpty();
    }
}
