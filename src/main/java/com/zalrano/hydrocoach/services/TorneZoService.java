package com.zalrano.hydrocoach.services;

import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.runtime.AppConfig;
import app.service.DataService;
import app.tornezo.TorneZo;

/**
 * Runs the drink-log actions (hydrocoach.action.CREATE_DRINK_LOG, UPDATE_DRINK_LOG,
 * DELETE_DRINK_LOG) of TorneZo on the worker thread of DataService, once the user's data are
 * loaded and the partner connections are up. A create or delete that also writes the database
 * first gets the day's total ("tornezo.drinklog.daytotal").
 */
public class TorneZoService extends DataService
{
    public TorneZoService()
    {
        this( "TorneZoService" );
    }

    public TorneZoService( String name )
    {
        super( name );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        startWorkerThread();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( intent != null && intent.getAction() != null )
        {
            String action = intent.getAction();
            boolean writesDb = intent.getBooleanExtra( "tornezo.dodboperation", false );
            if ( writesDb && !intent.hasExtra( "tornezo.drinklog.daytotal" ) )
            {
                // a create is for today (the sentinel), a delete for its drink's day
                long day = "hydrocoach.action.DELETE_DRINK_LOG".equals( action )
                        ? intent.getLongExtra( "tornezo.drinklog.diarydayday", -5364666000000L )
                        : "hydrocoach.action.CREATE_DRINK_LOG".equals( action ) ? -5364666000000L : 0L;
                if ( day != 0L )
                {
                    if ( pendingTimes == null )
                    {
                        pendingTimes = new SparseArray();
                    }
                    pendingTimes.put( startId, day );
                }
            }
            // every drink action goes to the partner connections too
            if ( pendingRetries == null )
            {
                pendingRetries = new SparseBooleanArray();
            }
            pendingRetries.put( startId, true );
        }
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void handleIntent( Intent intent )
    {
        TorneZo.handleIntent( getApplicationContext(), intent, AppConfig.getTracker(), activeServices );
    }
}
