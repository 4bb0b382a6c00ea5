/*
 * Receives the database answer that completes an intake insert in IntakeActivity. It shares the
 * activity's insertTimer with IntakeTimerTask, and whichever path runs first cancels that timer
 * and passes this callback to subscription.t. On success it decides whether this insert is a first
 * achievement and calls finishInsert. On error it logs, shows a toast and restores the add button
 * and progress view.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.R;

import android.util.Log;
import android.widget.Toast;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Timer;

public final class InsertCallback implements P5.n_2 {
    public final IntakeActivity activity;
    public final DatabaseReference subscription;
    public final CupSize intakeEntry;
    public final long timeMillis;
    public final DrinkEntry dailyGoal;
    public final long targetMillis;

    public InsertCallback(IntakeActivity activity, DatabaseReference subscription, CupSize intakeEntry, long timeMillis, DrinkEntry dailyGoal, long targetMillis) {
        this.activity = activity;
        this.subscription = subscription;
        this.intakeEntry = intakeEntry;
        this.timeMillis = timeMillis;
        this.dailyGoal = dailyGoal;
        this.targetMillis = targetMillis;
    }

    @Override
    public final void C(P5.c_2 snapshot) {
        IntakeActivity intakeActivity = this.activity;
        Timer timer = intakeActivity.insertTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.subscription.t(this);
        Integer dayAchievement = snapshot.d(Integer.class);
        CupSize intakeEntry = this.intakeEntry;
        long timeMillis = this.timeMillis;
        // firstAchievement is true only when the snapshot yields no Integer and timeMillis has
        // reached targetMillis; for example null with 2000 and 1500 gives true, while any stored
        // value gives false.
        boolean firstAchievement = dayAchievement == null && timeMillis >= this.targetMillis;
        intakeActivity.finishInsert(intakeEntry, timeMillis, this.dailyGoal, firstAchievement);
    }

    @Override
    public final void d(DatabaseError error) {
        IntakeActivity intakeActivity = this.activity;
        Log.e(IntakeActivity.TAG, "error requesting " + "achievement of this day when inserting");
        com.bumptech.glide.c_2.o("error requesting achievement of this day when inserting");
        com.bumptech.glide.c_2.s(error.toException());
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(intakeActivity, R.string.error, 1).show();
        // Cancelling the timer keeps IntakeTimerTask from calling finishInsert after the error.
        if (intakeActivity.insertTimer != null) {
            intakeActivity.insertTimer.cancel();
        }
        this.subscription.t(this);
        // Re-enabling the add button and hiding progress returns the screen to its pre-insert
        // state, since finishInsert is not called on this path.
        intakeActivity.addButton.setEnabled(true);
        intakeActivity.progressView.hide();
    }
}
