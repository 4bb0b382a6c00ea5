package com.zalrano.hydrocoach.share.startup;

import S0.b_2;

import Y2.ListenerAdapter;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import f2.RemoteTagsHolder;

import java.util.Collections;
import java.util.List;

public class RemoteTagsInitializer implements b_2
{
    @Override
    public final Object b( Context context )
    {
        RemoteTagsHolder remoteTagsInstance = RemoteTagsHolder.getInstance();
        // getAndSet claims the start flag atomically, so only one caller starts the fetch while
        // none has completed. Every later call just returns the holder.
        if ( !remoteTagsInstance.fetched.get() && !remoteTagsInstance.started.getAndSet( true ) ) {
            try {
                x6.a_2 remoteConfigFetcher = x6.a_2.c();
                remoteConfigFetcher.e( remoteTagsInstance.context ).addOnCompleteListener( new ListenerAdapter( remoteTagsInstance, 10 ) );
                Task activateTask = remoteConfigFetcher.c.b();
                Task fetchTask = remoteConfigFetcher.d.b();
                Task combinedTask = Tasks.whenAllComplete( activateTask, fetchTask );
                F5.a_2 continuation = new F5.a_2( remoteConfigFetcher, activateTask, fetchTask, 12 );
                combinedTask.continueWithTask( remoteConfigFetcher.b, continuation );

                remoteConfigFetcher.a();
            } catch (Exception exception) {
                remoteTagsInstance.fetched.set( false );
                remoteTagsInstance.started.set( false );
                Log.e( RemoteTagsHolder.TAG, "init failed", exception );
            }
        }
        return RemoteTagsHolder.getInstance();
    }

    @Override
    public final List a()
    {
        return Collections.EMPTY_LIST;
    }
}
