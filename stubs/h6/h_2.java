/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated FirebaseDynamicLinks implementation. The current code inlined its
 * getDynamicLink(intent): a.doWrite(new h6.g_2(b, dataString)). There is no link server, so a
 * link resolves only from what the intent's data itself carries: a long link with a "link"
 * parameter gives that deep link, and a link this stand-in made (h6.n_2.local: host = the app's
 * package name) is its own deep link. Anything else resolves to null, as for an intent that is
 * no dynamic link. The task completes on the main thread.
 */
package h6;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

public class h_2 extends g6.a_2 {
    /** The link service. */
    public final Api a;

    /** The analytics connector of the library; the local links log nothing. */
    public final Object b = null;

    public h_2(FirebaseApp app) {
        this.a = new Api(app.getApplicationContext().getPackageName());
    }

    /** The link service of the library, as far as the current code calls it. */
    public static final class Api {
        private final String packageName;

        Api(String packageName) {
            this.packageName = packageName;
        }

        /** Runs the lookup: a Task with the g6.b_2 of the intent's link, or null. */
        public Task<g6.b_2> doWrite(g_2 call) {
            final TaskCompletionSource<g6.b_2> source = new TaskCompletionSource<>();
            final g6.b_2 result = resolve(call.dataString);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    source.setResult(result);
                }
            });
            return source.getTask();
        }

        private g6.b_2 resolve(String dataString) {
            if (dataString == null) {
                return null;
            }
            Uri uri = Uri.parse(dataString);
            String deepLink = uri.isHierarchical() ? uri.getQueryParameter("link") : null;
            if (deepLink == null && packageName.equals(uri.getHost())) {
                deepLink = dataString;
            }
            if (deepLink == null) {
                return null;
            }
            return new g6.b_2(new a_2(dataString, deepLink, 0, System.currentTimeMillis()));
        }
    }
}
