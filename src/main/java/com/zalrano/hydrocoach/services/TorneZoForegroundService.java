/*
 * Extends TorneZoService so the service shows a notification while it runs. In onCreate, after the
 * parent starts its worker thread, it creates the low-importance channel on API 26+ if it is
 * missing, then calls startForeground before any start command is handled.
 */
package com.zalrano.hydrocoach.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.NotificationChannels;

/**
 * TorneZoService for starts from the background (notification and widget actions, API 26+): it
 * runs as a foreground service with a short notice while it works.
 */
public class TorneZoForegroundService extends TorneZoService
{
    public static final int NOTIFICATION_ID = 31;

    public TorneZoForegroundService()
    {
        super( "TorneZoForegroundService" );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The same id is passed to the builder on every API level; below 26 the builder ignores
        // it.
        String channelId = "miscellaneous-notification";
        if ( Build.VERSION.SDK_INT >= 26 )
        {
            NotificationManager manager = getSystemService( NotificationManager.class );
            // The channel is only created when the lookup finds none.
            if ( NotificationChannels.getMiscChannel( manager ) == null )
            {
                manager.createNotificationChannel( new NotificationChannel( channelId, getString( R.string.tornezo_notification_channel ),
                        NotificationManager.IMPORTANCE_LOW ) );
            }
        }
        // Id 31 ties this notice to the service; it stays up until the service leaves the
        // foreground or stops.
        startForeground( NOTIFICATION_ID, new NotificationCompat.Builder( this, channelId ).setSmallIcon( R.drawable.cup_preview_10_3050 )
                .setContentTitle( getString( R.string.app_name ) ).setContentText( getString( R.string.tornezo_notification_text ) ).build() );
    }
}
