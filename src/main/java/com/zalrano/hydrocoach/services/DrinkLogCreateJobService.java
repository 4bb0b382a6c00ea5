package com.zalrano.hydrocoach.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import app.events.EventHelper;
import app.tornezo.TorneZo;

/**
 * Creates a drink from one of the user's cup sizes in a job (extras "tornezo.caller" and
 * "tornezo.cupsize.id"): a TorneZo session writes it to the database on top of the day's total,
 * as TorneZoService does for a started service, and the job ends through EventHelper.finishJob
 * once the session is over.
 */
public class DrinkLogCreateJobService extends JobService
{
    @Override
    public boolean onStartJob( JobParameters params )
    {
        PersistableBundle extras = params.getExtras();
        TorneZo.createDrinkLogInDb( extras.getInt( "tornezo.caller", 0 ), extras.getString( "tornezo.cupsize.id" ) )
                .start( this, "DrinkLogCreateJobService", new EventHelper( 16, params, this ) );
        return true;
    }

    @Override
    public boolean onStopJob( JobParameters params )
    {
        return false;
    }
}
