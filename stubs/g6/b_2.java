/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated PendingDynamicLinkData, the link an app was opened with.
 */
package g6;

import android.net.Uri;

public class b_2 {
    private final h6.a_2 data;

    public b_2(h6.a_2 data) {
        this.data = data;
    }

    /** The deep link, or null. */
    public Uri getLink() {
        return data.deepLink == null ? null : Uri.parse(data.deepLink);
    }

    public int getMinimumAppVersion() {
        return data.minVersion;
    }

    public long getClickTimestamp() {
        return data.clickTimestamp;
    }
}
