package com.zalrano.hydrocoach.ui.team;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.intake.tasks.DataListener;

/**
 * The connection check of PublicNameActivity's submit: DataListener 4, which goes on (online) to
 * read the user's flags, profile and public entry and then has saveProfile write them.
 */
final class NameConnectionCheckListener implements ValueEventListener
{
    private final DataListener check;

    NameConnectionCheckListener( PublicNameActivity activity, String name )
    {
        check = new DataListener( 4, activity, name );
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        check.onDataChange( snapshot );
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        check.onCancelled( error );
    }
}
