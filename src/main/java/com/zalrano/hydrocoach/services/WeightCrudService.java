package com.zalrano.hydrocoach.services;

import android.content.Intent;
import android.util.SparseBooleanArray;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import org.joda.time.DateTime;

import app.dates.DateKeys;
import app.service.DataService;
import partner.connection.PartnerConnection;

/**
 * Handles hydrocoach.action.CREATE_WEIGHT (a day's body weight from the day goal): the weight goes
 * to every partner connection that writes weights, and, with weightcrud.dodboperation, is stored
 * under wgt/&lt;day&gt; first. Each request starts the partner connections (DataService's retry
 * path) before it reaches the worker thread.
 */
public class WeightCrudService extends DataService
{
    public WeightCrudService()
    {
        super( "WeightCrudService" );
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
        if ( pendingRetries == null ) {
            pendingRetries = new SparseBooleanArray();
        }
        pendingRetries.put( startId, true );
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void handleIntent( Intent intent )
    {
        if ( intent == null || !"hydrocoach.action.CREATE_WEIGHT".equals( intent.getAction() ) ) {
            return;
        }
        long day = intent.getLongExtra( "weightcrud.day", -5364666000000L );
        int gram = intent.getIntExtra( "weightcrud.weight", -1 );
        // no day or no weight given
        if ( day == -5364666000000L || gram <= 0 ) {
            return;
        }
        WeightRecord weight = new WeightRecord( day, gram, intent.getIntExtra( "weightcrud.millisofday", 0 ) );
        weight.setFromPartnerConnection( intent.getStringExtra( "weightcrud.drinklog.frompartnerconnection" ) );
        weight.setPartnerConnectionResult( android.support.v4.media.session.a_2.B( intent ) );
        weight.setPartnerConnectionSendStates( android.support.v4.media.session.a_2.C( intent ) );
        if ( intent.getBooleanExtra( "weightcrud.dodboperation", false ) && FirebaseAuth.getInstance().f != null ) {
            android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "wgt" )
                    .child( DateKeys.toKey( new DateTime( day ) ) ).setValue( weight );
        }
        if ( activeServices != null ) {
            for ( Object connection : activeServices.values() ) {
                ( (PartnerConnection) connection ).sendWeight( weight );
            }
        }
    }
}
