package com.zalrano.hydrocoach.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.periphery.UpdaterCallback;
import app.reminder.RecaptchaTokenRequest;

/**
 * Runs one periphery update (widgets, drink and status notifications, reminder scheduling) for
 * the flags in its start intent's extras, once the user's data are loaded; then it stops.
 */
public class UpdatePeripheryService extends Service
{
    public static Intent createIntent( Context context, Bundle extras )
    {
        Intent intent = new Intent( context, UpdatePeripheryService.class );
        if ( extras != null )
        {
            intent.putExtras( extras );
        }
        return intent;
    }

    public static Intent getStartIntent( Context context, Bundle extras )
    {
        return createIntent( context, extras );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, final int startId )
    {
        Bundle extras = intent == null ? null : intent.getExtras();
        new RecaptchaTokenRequest( extras == null ? new Bundle() : extras ).requestToken( this, "UpdatePeripheryService", new UpdaterCallback()
        {
            @Override
            public void finishPendingResult()
            {
                stopSelf( startId );
            }
        } );
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }
}
