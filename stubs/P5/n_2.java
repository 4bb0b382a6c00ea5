/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of ValueEventListener that the current code implements (C =
 * onDataChange, d = onCancelled); the database calls it through the real names.
 */
package P5;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public interface n_2 extends ValueEventListener {
    void C(c_2 snapshot);

    void d(DatabaseError error);

    @Override
    default void onDataChange(DataSnapshot snapshot) {
        C((c_2) snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        d(error);
    }
}
