/*
 * Main-thread step of the timer fallback: it calls finishInsert on the task's IntakeActivity with
 * the captured entry, goal and time.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class IntakeUpdateRunnable implements Runnable {
    public final IntakeTimerTask task;
    public final CupSize intakeEntry;
    public final long timeMillis;
    public final DrinkEntry dailyGoal;
    public final long targetMillis;

    public IntakeUpdateRunnable(IntakeTimerTask task, CupSize intakeEntry, long timeMillis, DrinkEntry dailyGoal, long targetMillis) {
        this.task = task;
        this.intakeEntry = intakeEntry;
        this.timeMillis = timeMillis;
        this.dailyGoal = dailyGoal;
        this.targetMillis = targetMillis;
    }

    @Override
    public final void run() {
        IntakeActivity activity = this.task.activity;
        CupSize intakeEntry = this.intakeEntry;
        // Unlike InsertCallback, nothing was read from the database here, so the achievement flag
        // depends only on timeMillis >= targetMillis; for example 2000 against 1500 gives true.
        activity.finishInsert(intakeEntry, this.timeMillis, this.dailyGoal, this.timeMillis >= this.targetMillis);
    }
}
