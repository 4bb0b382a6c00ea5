/*
 * An overlay helper for the intake screen: it passes the second activity, the type and the flag to
 * the base class and stores the first activity in a field.
 */
package app.intake.tasks;

import overlay.OverlayHelper;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class IntakeOverlayHelper extends OverlayHelper {
    public final IntakeActivity activity;

    public IntakeOverlayHelper(IntakeActivity activity, IntakeActivity intakeActivity, int type, boolean flag) {
        super(intakeActivity, type, flag);

        this.activity = activity;
    }
}
