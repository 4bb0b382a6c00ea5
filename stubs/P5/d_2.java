/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated name of DatabaseError that the current code uses (b = toException).
 */
package P5;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;

public class d_2 extends DatabaseError {
    public d_2(int code, String message, String details) {
        super(code, message, details);
    }

    /** toException. */
    public DatabaseException b() {
        return toException();
    }
}
