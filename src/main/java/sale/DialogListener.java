/*
 * Handles a leave-dialog button. Kind 0 hands the target and the dialog to
 * OneShotSaleActivity.onCancelConfirmed, and any other kind only dismisses the dialog.
 */
package sale;

import android.content.DialogInterface;

import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

/**
 * The buttons of the sale screen's leave dialog: 0 leave, 1 stay.
 */
public final class DialogListener implements DialogInterface.OnClickListener
{
    public final OneShotSaleActivity target;
    public final int kind;

    public DialogListener( OneShotSaleActivity target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        if ( kind == 0 )
        {
            OneShotSaleActivity.onCancelConfirmed( target, dialog );
            return;
        }
        // Staying keeps the sale screen open; only the dialog closes.
        dialog.dismiss();
    }
}
