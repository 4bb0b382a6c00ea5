package com.zalrano.hydrocoach.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.analytics.AnalyticsTracker;
import app.runtime.AppConfig;
import app.runtime.Listener;

/**
 * Base of the team's name and profile screens. Each start is tracked under the screen's name.
 * initSecurity listens for the signed-in user and checkSecurity (on resume) looks again: once a
 * user is signed in, onAuthenticated runs (once). initSession registers the screen for the user's
 * data (AppConfig): once loaded, onSessionReady and loadChallenge run; resumeSession loads again
 * when the screen comes back after it stopped (the screens detach their listeners then).
 */
public abstract class BaseSecurityActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener
{
    private final String screenName;
    private boolean securityStarted;
    private boolean authenticated;
    private boolean sessionStarted;
    private boolean sessionReady;
    /** What the screen shows was loaded since it last stopped. */
    private boolean loaded;

    protected BaseSecurityActivity( String screenName )
    {
        this.screenName = screenName;
    }

    @Override
    protected void onStart()
    {
        AnalyticsTracker.trackScreen( this, screenName );
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        loaded = false;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        if ( securityStarted ) {
            FirebaseAuth.getInstance().removeAuthStateListener( this );
        }
        if ( sessionStarted ) {
            AppConfig.unregister( screenName );
        }
        super.onDestroy();
    }

    protected final void initSecurity()
    {
        securityStarted = true;
        FirebaseAuth.getInstance().addAuthStateListener( this );
    }

    @Override
    public final void onAuthStateChanged( FirebaseAuth auth )
    {
        checkSecurity();
    }

    protected final void checkSecurity()
    {
        if ( !authenticated && !isFinishing() && FirebaseAuth.getInstance().getCurrentUser() != null ) {
            authenticated = true;
            onAuthenticated();
        }
    }

    protected final void initSession()
    {
        sessionStarted = true;
        AppConfig.register( screenName, new Listener()
        {
            @Override
            public void onDataUpdate( FirebaseUser snapshot )
            {
            }

            @Override
            public void onReset()
            {
            }

            @Override
            public void onMessage( P5.c_2 snapshot )
            {
            }

            @Override
            public void onChange( FirebaseUser handler )
            {
            }

            @Override
            public void onComplete()
            {
                if ( !isFinishing() && !sessionReady ) {
                    sessionReady = true;
                    onSessionReady();
                    load();
                }
            }
        } );
    }

    protected final void resumeSession()
    {
        if ( sessionReady ) {
            load();
        }
    }

    private void load()
    {
        if ( !loaded ) {
            loaded = true;
            loadChallenge();
        }
    }

    /** The signed-in user is known. */
    public void onAuthenticated()
    {
    }

    /** The user's data are loaded. */
    public abstract void onSessionReady();

    /** (Re)loads what the screen shows. */
    public void loadChallenge()
    {
    }
}
