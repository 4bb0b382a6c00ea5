/*
 * Moves timed work from a java.util.Timer onto the Android main thread: run executes on the
 * Timer's own background thread and only posts a runnable, chosen by kind, to a Handler on the
 * main Looper.
 */
package app.team;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;
import app.runnables.SwitchRunnable;

import java.util.TimerTask;

public final class MainThreadTimerTask extends TimerTask {
    public final Object owner;

    public final int kind;

    public MainThreadTimerTask(Object owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2 post DispatchRunnable with 12 and 13, and kind 1 posts SwitchRunnable 6.
        // Any other value, such as the 3 used for the friend list adapter's load timer, posts
        // SwitchRunnable 7.
        switch (kind) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 12));
                return;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 6));
                return;
            case 2:
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 13));
                return;
            default:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 7));
                return;
        }
    }
}
