/*
 * Builds extras that ask for all widgets and the status notification to be updated. It passes them
 * to a RecaptchaTokenRequest with this service as context and tag, and keeps the job running until
 * the callback ends it.
 */
package com.zalrano.hydrocoach.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;

import app.periphery.UpdaterCallback;
import app.reminder.RecaptchaTokenRequest;

/**
 * The scheduled refresh of the widgets and the status notification (periodic job 12466 every
 * 30 minutes, one-off job 12467).
 */
public class PeripheryUpdatePeriodicJobService extends JobService
{
    @Override
    public boolean onStartJob( final JobParameters params )
    {
        Bundle extras = new Bundle();
        extras.putBoolean( "UPDATE_ALL_WIDGETS", true );
        extras.putBoolean( "UPDATE_PERMA_NOTIFICATION", true );
        new RecaptchaTokenRequest( extras ).requestToken( this, "PeripheryUpdatePeriodicJobService", new UpdaterCallback()
        {
            @Override
            public void finishPendingResult()
            {
                // False: this run finished normally and is not rescheduled.
                jobFinished( params, false );
            }
        } );
        return true;
    }

    @Override
    public boolean onStopJob( JobParameters params )
    {
        // False: a job stopped by the system is dropped, not retried.
        return false;
    }
}
