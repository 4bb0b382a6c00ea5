package tasks;

import app.intake.tasks.DatabaseResultCallback;
import app.intake.tasks.TimeoutTask;
import app.tornezo.TorneZo;

import com.google.firebase.database.DatabaseReference;

import java.util.Timer;

/**
 * Main-thread end of a timed-out day-total read of a TorneZo session (kind 2, posted by TimeoutTask
 * kind 1): the read is dropped and the session goes on with a day total of 0, as for an empty read.
 */
public final class MainThreadTask implements Runnable {
    public final TimeoutTask task;
    public final Timer timer;
    public final DatabaseReference ref;
    public final DatabaseResultCallback callback;
    public final int kind;

    public MainThreadTask(TimeoutTask task, Timer timer, DatabaseReference ref, DatabaseResultCallback callback, int kind) {
        this.task = task;
        this.timer = timer;
        this.ref = ref;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        timer.cancel();
        ref.removeEventListener(callback);
        TorneZo torneZo = (TorneZo) task.source;
        torneZo.intent.putExtra("tornezo.drinklog.daytotal", 0L);
        if (!torneZo.isNotReady()) {
            torneZo.startThread();
        }
    }
}
