/*
 * A timer task that gives up on the target query for an intake insert. It cancels the activity's
 * timeout timer and detaches the query listener, so a late database answer cannot also add the
 * intake. It then posts a runnable that adds the intake with a fallback target.
 * TotalTargetCallback also cancels the timer and detaches on success or failure.
 */
package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import com.google.firebase.database.Query;

import java.util.Timer;
import java.util.TimerTask;

public final class IntakeTimeoutTask extends TimerTask {

    public final IntakeActivity activity;
    public final Query query;
    public final TotalTargetCallback listener;
    public final CupSize entry;
    public final long time;
    public final DrinkEntry target;

    public IntakeTimeoutTask(IntakeActivity activity, Query query, TotalTargetCallback listener, CupSize entry, long time, DrinkEntry target) {
        this.activity = activity;
        this.query = query;
        this.listener = listener;
        this.entry = entry;
        this.time = time;
        this.target = target;
    }

    @Override
    public final void run() {

        IntakeActivity activity = this.activity;

        // Cancel the activity's timeout timer.
        Timer timer = activity.timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }

        // Remove the listener from the query.
        query.removeEventListener(listener);

        // Continue on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // A java.util.Timer runs its tasks on a background thread, so the work that touches the
        // activity is handed to the main looper.
        handler.post(
                new IntakeRefreshRunnable(this, entry, time, target)
        );
    }
}
