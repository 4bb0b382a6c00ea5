/*
 * Timer task that, when its delay expires, posts a DeferredRunnable carrying this task, the key
 * and the shared results map to the main looper, which moves the timeout work off the Timer
 * thread.
 */
package partner.connection;

import android.os.Handler;
import android.os.Looper;

import dispatch.DeferredRunnable;

import java.util.HashMap;
import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public final SyncSession manager;
    public final String key;
    public final HashMap results;

    public TimeoutTask(SyncSession session, String key, HashMap results) {
        this.manager = session;
        this.key = key;
        this.results = results;
    }

    @Override
    public final void run() {
        new Handler(Looper.getMainLooper()).post(
                new DeferredRunnable(this, this.key, this.results, 1));
    }
}
