/*
 * Timer task that moves from the Timer thread to the main looper and posts a SwitchRunnable whose
 * code is 10 plus the mode for modes 0 to 2; SyncCompleteHandler schedules modes 2 and 3 as
 * one-second follow-ups after a failed task.
 */
package partner.connection;

import android.os.Handler;
import android.os.Looper;

import app.runnables.SwitchRunnable;

import java.util.TimerTask;

public final class DelayedPost extends TimerTask {
    public final int mode;
    public final SyncSession manager;

    public DelayedPost(SyncSession session, int mode) {
        this.mode = mode;
        this.manager = session;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 10));
                break;
            case 1:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 11));
                break;
            case 2:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 12));
                break;
            // Any mode other than 0, 1 or 2, such as the 3 used by SyncCompleteHandler, posts code
            // 13.
            default:
                new Handler(Looper.getMainLooper()).post(new SwitchRunnable(this, 13));
                break;
        }
    }
}
