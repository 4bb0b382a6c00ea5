/*
 * Stand-in for play-services-base (not served here): the result of a Play services call, given
 * to its status listeners once it completed (on the main thread).
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult
{
    public interface StatusListener
    {
        void onComplete( Status status );
    }

    private final Status status;
    private final Object result;

    public PendingResult( Status status, Object result )
    {
        this.status = status;
        this.result = result;
    }

    public Object await()
    {
        return result;
    }

    public void addStatusListener( final StatusListener listener )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                listener.onComplete( status );
            }
        } );
    }
}
