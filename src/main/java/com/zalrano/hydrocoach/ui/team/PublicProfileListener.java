package com.zalrano.hydrocoach.ui.team;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.team.PublicProfileCallback;

/**
 * PublicProfileActivity's listener on the user's public entry: PublicProfileCallback 0, which
 * stops the load timeout and shows the entry (a failed read shows the load error). Another kind
 * of that callback serves the screen's other reads (ProfileConnectionCheckListener).
 */
class PublicProfileListener implements ValueEventListener
{
    private final PublicProfileCallback callback;

    PublicProfileListener( PublicProfileActivity activity )
    {
        this( activity, 0 );
    }

    PublicProfileListener( PublicProfileActivity activity, int kind )
    {
        callback = new PublicProfileCallback( activity, kind );
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        callback.onDataChange( snapshot );
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        callback.onCancelled( error );
    }
}
