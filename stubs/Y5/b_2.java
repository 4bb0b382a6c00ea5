/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the obfuscated CustomClassMapper of the library, called by code inlined into the app.
 */
package Y5;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

public class b_2 extends CustomClassMapper {
    /** convertToCustomClass(value, class). */
    public static <T> T b(Class<T> clazz, Object value) {
        return convertToCustomClass(value, clazz);
    }
}
