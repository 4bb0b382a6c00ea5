package executor;

import android.util.Log;

/**
 * What a pool thread does with a Throwable its task let escape.
 */
public enum ThreadPriority {
    /** Logs it and lets the thread end normally. */
    DEFAULT;

    public void handle(Throwable t) {
        if (t != null && Log.isLoggable("GlideExecutor", Log.ERROR)) {
            Log.e("GlideExecutor", "Request threw uncaught throwable", t);
        }
    }
}
