package listeners;

import android.content.Context;

import java.util.Stack;

import P5.c_2;
import app.partners.DrinkTypes;
import app.runtime.AppConfig;
import app.runtime.Listener;
import app.tornezo.TorneZo;
import partner.connection.PartnerSyncProvider;
import com.google.firebase.auth.FirebaseUser;

/**
 * AppConfig listener of a TorneZo session (kind 8; target the TorneZo, extra its context): once
 * the user's data are loaded the session takes them, brings up the enabled partner connections
 * and then reads the day's total, when its create or delete writes the database without one.
 * A changed user or a failed load ends the session.
 */
public final class SwitchListener implements Listener
{
    public final Object target;
    public final Object extra;
    public final int kind;
    public final boolean flag;

    public SwitchListener( Object target, Object extra, int kind, boolean flag )
    {
        this.target = target;
        this.extra = extra;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onComplete()
    {
        TorneZo crud = (TorneZo) target;
        if ( crud.isNotReady() )
        {
            return;
        }
        crud.store = AppConfig.getTracker();
        crud.pendingPartnerIds = new Stack();
        Context context = (Context) extra;
        for ( PartnerSyncProvider provider : DrinkTypes.getAll( context ) )
        {
            if ( provider.isAnyTransactionTypeSupportedAndEnabledInSettings( context ) )
            {
                crud.pendingPartnerIds.push( provider.getUniqueId() );
            }
        }
        Long dayToRead = null;
        if ( crud.intent.getBooleanExtra( "tornezo.dodboperation", false ) && !crud.intent.hasExtra( "tornezo.drinklog.daytotal" ) )
        {
            if ( "hydrocoach.action.CREATE_DRINK_LOG".equals( crud.intent.getAction() ) )
            {
                dayToRead = System.currentTimeMillis();
            }
            else if ( "hydrocoach.action.DELETE_DRINK_LOG".equals( crud.intent.getAction() ) )
            {
                dayToRead = crud.intent.getLongExtra( "tornezo.drinklog.diarydayday", System.currentTimeMillis() );
            }
        }
        crud.initNextPartner( dayToRead );
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onMessage( c_2 snapshot )
    {
    }

    @Override
    public void onChange( FirebaseUser user )
    {
        ( (TorneZo) target ).abort( false );
    }

    @Override
    public void onDataUpdate( FirebaseUser user )
    {
        ( (TorneZo) target ).abort( false );
    }
}
