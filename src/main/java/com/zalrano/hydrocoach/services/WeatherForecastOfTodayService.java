package com.zalrano.hydrocoach.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.runtime.AppConfig;
import app.runtime.Listener;
import app.weather.WeatherSync;
import app.wrapper.TaggedValue;
import com.google.firebase.auth.FirebaseUser;

/**
 * Fetches today's weather in the background once the user's data are loaded (WeatherSync, with
 * the start id as its request); TaggedValue kind 5 logs the outcome, updates the periphery when
 * the weather changed and stops the service for that start.
 */
public class WeatherForecastOfTodayService extends Service
{
    @Override
    public int onStartCommand( Intent intent, int flags, final int startId )
    {
        final String name = "WeatherForecastOfTodayService-" + startId;
        AppConfig.register( name, new Listener()
        {
            @Override
            public void onComplete()
            {
                AppConfig.unregister( name );
                new WeatherSync().start( WeatherForecastOfTodayService.this, startId, new TaggedValue( WeatherForecastOfTodayService.this, 5 ) );
            }

            @Override
            public void onDataUpdate( FirebaseUser user )
            {
                AppConfig.unregister( name );
                stopSelf( startId );
            }

            @Override
            public void onChange( FirebaseUser user )
            {
                onDataUpdate( user );
            }

            @Override
            public void onReset()
            {
            }

            @Override
            public void onMessage( P5.c_2 snapshot )
            {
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
