/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of ChildEventListener that the current code implements (p = added,
 * i = changed, o = removed, r = moved, d = cancelled); the database calls it through the real
 * names.
 */
package P5;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface a_2 extends ChildEventListener {
    void p(c_2 snapshot);

    void i(c_2 snapshot);

    void o(c_2 snapshot);

    void r(c_2 snapshot, String previousChildName);

    void d(DatabaseError error);

    @Override
    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        p((c_2) snapshot);
    }

    @Override
    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        i((c_2) snapshot);
    }

    @Override
    default void onChildRemoved(DataSnapshot snapshot) {
        o((c_2) snapshot);
    }

    @Override
    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        r((c_2) snapshot, previousChildName);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        d(error);
    }
}
