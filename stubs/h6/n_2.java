/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated ShortDynamicLink (a_3 = the short link). With no link server, a short link
 * is made locally: https://<the app's package name>/<suffix>, which h6.h_2 resolves to itself.
 */
package h6;

import android.content.Context;
import android.net.Uri;

public class n_2 {
    /** The short link. */
    public final Uri a_3;

    public n_2(Uri shortLink) {
        this.a_3 = shortLink;
    }

    /** A local short link of the app whose last path segment is the suffix. */
    public static n_2 local(Context context, String suffix) {
        return new n_2(new Uri.Builder().scheme("https").authority(context.getPackageName())
                .appendPath(suffix).build());
    }

    public Uri getShortLink() {
        return a_3;
    }
}
