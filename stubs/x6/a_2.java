/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here: the
 * obfuscated name of FirebaseRemoteConfig that the current code uses (c = getInstance,
 * b = getBoolean). The stand-in makes its instance as this class.
 */
package x6;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class a_2 extends FirebaseRemoteConfig {
    /** getInstance. */
    public static a_2 c() {
        return (a_2) FirebaseRemoteConfig.getInstance();
    }

    /** getBoolean. */
    public boolean b(String key) {
        return getBoolean(key);
    }
}
