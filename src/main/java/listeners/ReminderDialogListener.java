/*
 * Each popup button gets its own instance, and kind picks the action. Drink now and cancel both
 * stop the dismiss timer themselves before finishing, while snooze is handed entirely to the
 * activity.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity;

/**
 * The drink reminder popup's buttons. 0: drink now, the app opens. 1: cancel. 2: remind again
 * later (snooze). The popup closes in every case.
 */
public final class ReminderDialogListener implements DialogInterface.OnClickListener
{
    public final DrinkReminderPopupActivity activity;
    public final int kind;

    public ReminderDialogListener( DrinkReminderPopupActivity activity, int kind )
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        switch ( kind )
        {
            case 0:
            {
                // The dismiss timer is stopped before finish in both kind 0 and kind 1.
                activity.cancelDismissTimer();
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage( activity.getPackageName() );
                // getLaunchIntentForPackage gives null when the package has no launcher activity;
                // the popup then just closes.
                if ( launch != null )
                {
                    activity.startActivity( launch );
                }
                activity.finish();
                return;
            }
            case 1:
                activity.cancelDismissTimer();
                activity.finish();
                return;
            // This branch neither cancels the timer nor calls finish itself.
            default:
                activity.snooze();
        }
    }
}
