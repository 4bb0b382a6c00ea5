/*
 * Answers the positive button of PublicProfileActivity's leave dialog by passing the activity to
 * its static checkConnection.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.DialogInterface;

/**
 * "Disconnect" in PublicProfileActivity's leave dialog: checks the connection, then leaves.
 */
final class DisconnectDialogListener implements DialogInterface.OnClickListener
{
    private final PublicProfileActivity activity;

    DisconnectDialogListener( PublicProfileActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // A standard AlertDialog button click dismisses the dialog by itself, so this only starts
        // the check.
        PublicProfileActivity.checkConnection( activity );
    }
}
