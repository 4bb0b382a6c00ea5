/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of Query that the current code uses, with its obfuscated members. The
 * stand-in makes every query as this class, and DatabaseReference extends it.
 */
package F1;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class t_2 extends Query {
    public t_2(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public t_2(Query from) {
        super(from);
    }

    /** orderByKey. */
    public t_2 r() {
        return (t_2) orderByKey();
    }

    /** limitToLast(1), the form the code calls. */
    public t_2 q() {
        return (t_2) limitToLast(1);
    }

    /** addListenerForSingleValueEvent. */
    public void i(P5.n_2 listener) {
        addListenerForSingleValueEvent(listener);
    }

    /** addValueEventListener. */
    public P5.n_2 k(P5.n_2 listener) {
        addValueEventListener(listener);
        return listener;
    }

    /** addChildEventListener. */
    public P5.a_2 g(P5.a_2 listener) {
        addChildEventListener(listener);
        return listener;
    }

    /** removeEventListener, for a value or a child listener. */
    public void t(Object listener) {
        if (listener instanceof ValueEventListener) {
            removeEventListener((ValueEventListener) listener);
        }
        if (listener instanceof ChildEventListener) {
            removeEventListener((ChildEventListener) listener);
        }
    }
}
