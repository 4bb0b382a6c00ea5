/*
 * Moves a timer callback onto the main thread: run, called on the Timer's background thread, posts
 * a TaskRunnable to the main Looper, which then calls refresh, reload or flush on owner depending
 * on kind.
 */
package app.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public final class DelayedPostTask extends TimerTask {
    public final int kind;
    public final AppConfig owner;

    public DelayedPostTask(AppConfig owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new TaskRunnable(this, 0));
            }
            case 1 -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new TaskRunnable(this, 1));
            }
            // Every kind other than 0 and 1 maps to job 2, the owner's flush.
            default -> {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new TaskRunnable(this, 2));
            }
        }
    }
}
