/*
 * Reads the user once, in onCreate, and fills the name and e-mail views. Nothing refreshes them
 * while the screen stays open.
 */
package com.zalrano.hydrocoach.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;

import app.intake.tasks.ViewClickListener;
import com.google.firebase.auth.FirebaseUser;

/**
 * The signed-in account: name and e-mail (an anonymous user shows neither), and a vote for
 * changing the profile image (ViewClickListener 9).
 */
public class AccountActivity extends AppCompatActivity
{
    public boolean votedChangeProfileImage = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_account );
        // This value may be null, and both lines below check for that before reading it.
        FirebaseUser user = FirebaseAuth.getInstance().f;
        // Both values stay null for an anonymous or absent user, so the name view falls back to
        // account_anonymous and the e-mail view gets no text.
        String name = user == null || user.isAnonymous() ? null : user.getDisplayName();
        String email = user == null || user.isAnonymous() ? null : user.getEmail();
        ( (TextView) findViewById( R.id.account_name ) ).setText( TextUtils.isEmpty( name ) ? getString( R.string.account_anonymous ) : name );
        ( (TextView) findViewById( R.id.account_email ) ).setText( email );
        findViewById( R.id.account_vote_profile_image ).setOnClickListener( new ViewClickListener( this, 9 ) );
    }
}
