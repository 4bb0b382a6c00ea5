package com.zalrano.hydrocoach.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.handler.SwitchHandler;
import app.partners.DrinkTypes;
import partner.connection.SyncSession;

/**
 * The partner connections' sync of today's data in a job: one SyncSession over the connected
 * partners, with the job's parameters as its tag; the job ends when the session reports
 * (SwitchHandler kind 2).
 */
public class PartnerConnectionActualDataSyncJobService extends JobService
{
    @Override
    public boolean onStartJob( JobParameters params )
    {
        new SyncSession().start( this, DrinkTypes.getConnectedProviders( this ), System.currentTimeMillis(), params, new SwitchHandler( this, 2 ) );
        return true;
    }

    @Override
    public boolean onStopJob( JobParameters params )
    {
        return false;
    }
}
