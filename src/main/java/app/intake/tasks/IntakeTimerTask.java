/*
 * Timer fallback for an intake insert, run when insertTimer fires before InsertCallback receives
 * its answer. It cancels the shared timer, passes the stored callback to subscription.t, and hands
 * the rest to IntakeUpdateRunnable on the main thread. The fields are the same values
 * InsertCallback holds, so both paths call finishInsert with matching arguments.
 */
package app.intake.tasks;

import android.os.Handler;
import android.os.Looper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import java.util.Timer;
import java.util.TimerTask;
import com.google.firebase.database.DatabaseReference;

public final class IntakeTimerTask extends TimerTask {
    public final IntakeActivity activity;
    public final DatabaseReference subscription;
    public final InsertCallback callback;
    public final CupSize intakeEntry;
    public final long timeMillis;
    public final DrinkEntry dailyGoal;
    public final long targetMillis;

    public IntakeTimerTask(IntakeActivity activity, DatabaseReference subscription, InsertCallback callback, CupSize intakeEntry, long timeMillis, DrinkEntry dailyGoal, long targetMillis) {
        this.activity = activity;
        this.subscription = subscription;
        this.callback = callback;
        this.intakeEntry = intakeEntry;
        this.timeMillis = timeMillis;
        this.dailyGoal = dailyGoal;
        this.targetMillis = targetMillis;
    }

    @Override
    public final void run() {
        IntakeActivity intakeActivity = this.activity;
        Timer timer = intakeActivity.insertTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.subscription.t(this.callback);
        // A TimerTask runs on the Timer's background thread, so posting to the main looper moves
        // the finishInsert call onto the main thread.
        new Handler(Looper.getMainLooper()).post(new IntakeUpdateRunnable(this, this.intakeEntry, this.timeMillis, this.dailyGoal, this.targetMillis));
    }
}
