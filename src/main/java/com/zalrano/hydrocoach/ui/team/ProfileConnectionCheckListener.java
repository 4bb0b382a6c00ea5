package com.zalrano.hydrocoach.ui.team;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.team.PublicProfileCallback;

/**
 * The connection check before PublicProfileActivity leaves the team: PublicProfileCallback 1,
 * which (online) leaves the team and closes the screen, or shows that the request failed.
 */
final class ProfileConnectionCheckListener implements ValueEventListener
{
    private final PublicProfileCallback callback;

    ProfileConnectionCheckListener( PublicProfileActivity activity )
    {
        callback = new PublicProfileCallback( activity, 1 );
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
