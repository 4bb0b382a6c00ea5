/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated lookup call of getDynamicLink (analytics connector, the intent's data).
 */
package h6;

public class g_2 {
    final String dataString;

    public g_2(Object analytics, String dataString) {
        this.dataString = dataString;
    }
}
