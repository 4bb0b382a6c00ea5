package com.zalrano.hydrocoach.share.startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the state of the app-start fetch of Firebase Remote Config (RemoteTagsInitializer):
 * started while a fetch runs, fetched once one succeeded, and the local defaults the remote
 * values start from (given to setDefaultsAsync; read until a fetch succeeded). The values
 * themselves are read from FirebaseRemoteConfig.
 */
public final class RemoteTagsHolder
{
    public static final String TAG = "RemoteTags";

    private static RemoteTagsHolder instance;

    public final Context context;
    public final AtomicBoolean fetched = new AtomicBoolean( false );
    public final AtomicBoolean started = new AtomicBoolean( false );
    public final Map<String, Object> defaults = new HashMap<>();

    private RemoteTagsHolder( Context context )
    {
        this.context = context;
        // Remote Config's own default for a boolean key.
        defaults.put( "ADMOB_SHOW_SETTINGS_BANNER_ON_TOP", false );
    }

    public static synchronized RemoteTagsHolder getInstance()
    {
        if ( instance == null ) {
            instance = new RemoteTagsHolder( FirebaseApp.getInstance().getApplicationContext() );
        }
        return instance;
    }
}
