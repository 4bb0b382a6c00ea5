/*
 * Starts a single Firebase Remote Config fetch at app startup for the RemoteTagsHolder singleton.
 * The holder's defaults are applied before fetch-and-activate runs. Completion goes to a
 * ListenerAdapter that holds the holder and the code 10. The holder's fetched and started flags
 * stop a second create call from starting a second fetch.
 */
package com.zalrano.hydrocoach.share.startup;

import androidx.startup.Initializer;

import app.callback.ListenerAdapter;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.List;

public class RemoteTagsInitializer implements Initializer<RemoteTagsHolder>
{
    @Override
    public final RemoteTagsHolder create( Context context )
    {
        RemoteTagsHolder remoteTagsInstance = RemoteTagsHolder.getInstance();
        // getAndSet(true) lets only the first caller through; a later call sees started already
        // true and skips, as does any call once fetched is set.
        if ( !remoteTagsInstance.fetched.get() && !remoteTagsInstance.started.getAndSet( true ) ) {
            try {
                FirebaseRemoteConfig remoteConfigFetcher = FirebaseRemoteConfig.getInstance();
                remoteConfigFetcher.setDefaultsAsync( remoteTagsInstance.defaults );
                remoteConfigFetcher.fetchAndActivate().addOnCompleteListener( new ListenerAdapter( remoteTagsInstance, 10 ) );
            } catch (Exception exception) {
                // Both flags are cleared on failure so that a later create call can try the fetch
                // again.
                remoteTagsInstance.fetched.set( false );
                remoteTagsInstance.started.set( false );
                Log.e( RemoteTagsHolder.TAG, "init failed", exception );
            }
        }
        return RemoteTagsHolder.getInstance();
    }

    @Override
    public final List dependencies()
    {
        return Collections.EMPTY_LIST;
    }
}
