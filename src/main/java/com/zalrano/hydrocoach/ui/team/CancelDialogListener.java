package com.zalrano.hydrocoach.ui.team;

import android.content.DialogInterface;

/**
 * "Cancel" in PublicProfileActivity's leave dialog: the dialog closes and the user stays.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener
{
    CancelDialogListener( PublicProfileActivity activity )
    {
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.cancel();
    }
}
