/*
 * Timeout for scheduleAt's day-total read, scheduled on the shared Timer 1000 ms after the read
 * starts when child listeners are enabled. Either DayTotalCallback method cancels that Timer, so
 * this task runs only if neither method ran first.
 */
package app.service;

import com.google.firebase.database.DatabaseReference;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import tasks.SwitchTask;

public final class TimeoutTask extends TimerTask {
    public final DataService service;

    public final Timer timer;

    public final DatabaseReference source;

    public final DayTotalCallback callback;

    public final Intent intent;

    public final int startId;

    public TimeoutTask(DataService service, Timer timer, DatabaseReference source,
            DayTotalCallback callback, Intent intent, int startId) {
        this.service = service;
        this.timer = timer;
        this.source = source;
        this.callback = callback;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public final void run() {
        // run executes on the Timer's thread, so the work is posted to the main looper as a
        // SwitchTask with code 23 that carries this task's fields.
        new Handler(Looper.getMainLooper()).post(new SwitchTask(this, 23));
    }
}
