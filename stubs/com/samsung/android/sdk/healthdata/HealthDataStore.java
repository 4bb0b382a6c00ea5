/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: the connection to the Samsung Health service. That service is not on this device, so
 * connectService() always reports PLATFORM_NOT_INSTALLED (on the main thread, as the SDK does),
 * and every API that needs a connected store throws IllegalStateException.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore
{
    public interface ConnectionListener
    {
        void onConnected();

        void onConnectionFailed( HealthConnectionErrorResult error );

        void onDisconnected();
    }

    private final Context context;
    private final ConnectionListener listener;

    public HealthDataStore( Context context, ConnectionListener listener )
    {
        this.context = context;
        this.listener = listener;
    }

    public void connectService()
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                listener.onConnectionFailed( new HealthConnectionErrorResult( HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED, true ) );
            }
        } );
    }

    public void disconnectService()
    {
    }

    boolean isConnected()
    {
        return false;
    }

    static void checkConnected( HealthDataStore store )
    {
        if ( store == null || !store.isConnected() )
        {
            throw new IllegalStateException( "HealthDataStore is not connected" );
        }
    }
}
