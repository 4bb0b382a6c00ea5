/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of DatabaseReference that the current code uses, with its obfuscated
 * members. The stand-in makes every reference as this class.
 */
package P5;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

public class f_2 extends DatabaseReference {
    public f_2(FirebaseDatabase database, String path) {
        super(database, path);
    }

    @Override
    public f_2 child(String pathString) {
        return (f_2) super.child(pathString);
    }

    @Override
    public f_2 getParent() {
        return (f_2) super.getParent();
    }

    /** child. */
    public f_2 C(String pathString) {
        return child(pathString);
    }

    /** getKey. */
    public String D() {
        return getKey();
    }

    /** getParent. */
    public f_2 E() {
        return getParent();
    }

    /** push (child() makes every child an f_2). */
    public f_2 F() {
        return (f_2) push();
    }

    /** setValue. */
    public Task<Void> G(Object value) {
        return setValue(value);
    }

    /** updateChildren. */
    public Task<Void> H(Map<String, Object> update) {
        return updateChildren(update);
    }
}
