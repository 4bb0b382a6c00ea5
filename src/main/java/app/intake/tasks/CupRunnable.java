/*
 * Defers one of two CupActivity operations into a Runnable: action 0 saves the cup, and any other
 * action starts the activity's revealAnimator.
 */
package app.intake.tasks;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

public final class CupRunnable implements Runnable {
    public final int action;
    public final CupActivity activity;

    public CupRunnable(CupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        CupActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.saveCup();
                return;
            default:
                activity.revealAnimator.start();
                return;
        }
    }
}
