package com.zalrano.hydrocoach.ui.firstuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.datepicker.OwnerRef;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;

import app.callback.ListenerAdapter;
import app.intake.tasks.ViewClickListener;
import app.prefs.AppPreferences;
import app.runtime.TaskRunnable;
import app.sync.CloudSyncManager;
import com.google.firebase.auth.FirebaseUser;

/**
 * The first sync after signing in. With a credential, the anonymous user's data are merged into
 * the account (CloudSyncManager signs in with it); then, and also when a pending sync is resumed
 * without a credential, the user's node is read once (the "i" flag is written, ListenerAdapter 14,
 * then ValueCallbackHandler 11 clears it) and the main screen opens when the user has a goal,
 * else the quick goal setup. Until that, the sync stays pending (LicensedActivity comes back here).
 */
public class InitialSyncActivity extends AppCompatActivity
{
    /**
     * A static of this class that CloudSyncManager reads; nothing sets it.
     */
    public static int state;
    /**
     * The credential newIntent was given (a credential does not go into an Intent).
     */
    public static AuthCredential pendingCredential;

    public AuthCredential credential;
    public CloudSyncManager syncManager;
    public FirebaseUser currentUser;
    public boolean syncing = false;
    public boolean syncFinished = false;
    public View rootView;
    public View contentView;
    public View progressView;
    public View errorView;
    public Snackbar messageBar;

    public static Intent newIntent( Context context, AuthCredential credential )
    {
        pendingCredential = credential;
        return new Intent( context, InitialSyncActivity.class );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_initial_sync_goal );
        rootView = findViewById( R.id.initial_sync_root_goal );
        contentView = findViewById( R.id.initial_sync_content_goal );
        progressView = findViewById( R.id.initial_sync_progress_goal );
        errorView = findViewById( R.id.initial_sync_error_goal );
        // ViewClickListener: any kind above 9 retries the sync.
        findViewById( R.id.initial_sync_retry_goal ).setOnClickListener( new ViewClickListener( this, 10 ) );
        credential = pendingCredential;
        pendingCredential = null;
        AppPreferences.getInstance( this ).setInitialSyncPending( true );
        startSync();
    }

    public boolean isClosing()
    {
        return isFinishing() || isDestroyed();
    }

    public void startSync()
    {
        contentView.setVisibility( View.VISIBLE );
        progressView.setVisibility( View.VISIBLE );
        errorView.setVisibility( View.GONE );
        FirebaseUser user = FirebaseAuth.getInstance().f;
        if ( credential != null && user != null && user.isAnonymous() ) {
            syncManager = new CloudSyncManager( user, credential, new OwnerRef( this, 0 ) );
            syncManager.syncNext();
            return;
        }
        onSyncFinished();
    }

    /**
     * CloudSyncManager is done (or there was nothing to merge): the next step runs on the next loop
     * pass, once (TaskRunnable: any kind above 9).
     */
    public void onSyncFinished()
    {
        rootView.post( new TaskRunnable( this, 10 ) );
    }

    public void proceedToNextScreen()
    {
        currentUser = FirebaseAuth.getInstance().f;
        if ( currentUser == null ) {
            return;
        }
        syncing = true;
        android.support.v4.media.session.a_2.b( currentUser ).child( "i" ).setValue( true )
                .addOnCompleteListener( new ListenerAdapter( this, 14 ) );
    }

    public void finishSync()
    {
        syncFinished = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if ( syncManager != null ) {
            syncManager.paused = false;
            if ( syncManager.resumePending ) {
                syncManager.resumePending = false;
                syncManager.syncNext();
            }
        }
    }

    @Override
    protected void onPause()
    {
        if ( syncManager != null ) {
            syncManager.paused = true;
        }
        super.onPause();
    }
}
