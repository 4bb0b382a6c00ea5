/*
 * Handles button presses in dialogs shown over CupActivity. Action 0 dismisses and then calls
 * deleteCup(false); every other action dismisses and re-enables the delete and done buttons that
 * CupClickListener's save path disables.
 */
package app.intake.tasks;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.intake.CupActivity;

public final class CupDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final CupActivity activity;

    public CupDialogClickListener(CupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CupActivity activity = this.activity;
        switch (this.action) {
            case 0:
                dialog.dismiss();
                activity.deleteCup(false);
                return;
            default:
                activity.deleteButton.setEnabled(true);
                activity.doneButton.setEnabled(true);
                dialog.dismiss();
                return;
        }
    }
}
