/*
 * Runs on the main thread after the lookup of the day's target has timed out. It adds the chosen
 * cup's intake at the stored time, using the tracker's summed intake amount in place of a value
 * read from the database.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import app.runtime.AppConfig;

public final class IntakeRefreshRunnable implements Runnable {

    /**
     * The timeout task that posted this runnable; only its activity is read.
     */
    public final IntakeTimeoutTask outer;
    public final CupSize entry;
    public final long time;
    public final DrinkEntry target;

    public IntakeRefreshRunnable(IntakeTimeoutTask outer, CupSize entry, long time,
                          DrinkEntry target) {

        this.outer = outer;
        this.entry = entry;
        this.time = time;
        this.target = target;
    }

    @Override
    public final void run() {

        IntakeTimeoutTask outer = this.outer;
        long intakeValue = AppConfig.getTracker().sumIntakeAmount();

        // The target lookup timed out; continue with the default target.
        IntakeActivity.addIntake(outer.activity, entry, time, target, intakeValue);
    }
}
