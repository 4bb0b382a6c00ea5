/*
 * Callbacks for data updates, resets, messages, changes and completion.
 */
package app.runtime;

import P5.c_2;
import com.google.firebase.auth.FirebaseUser;

public interface Listener {
    void onDataUpdate(FirebaseUser snapshot);

    void onReset();

    void onMessage(c_2 snapshot);

    void onChange(FirebaseUser handler);

    void onComplete();
}
