package callbacks;

import app.runtime.Listener;
import app.service.DataService;
import app.settings.PartnerConnectionPrefFragment;

import java.util.ArrayList;
import java.util.List;

import partner.connection.DrinksCallback;
import partner.connection.DrinksCallbackImpl;
import partner.connection.InitListener;
import partner.connection.PartnerConnection;
import com.google.firebase.auth.FirebaseUser;

/**
 * Callbacks selected by kind: 13 hands a connection's day read (target: the PartnerConnection) on
 * to its DrinksCallback; 1 is the init listener of the partner settings screen (target:
 * PartnerConnectionPrefFragment); 25 is the data listener of DataService (target): the loaded or
 * reset data lets the service run, a change of the signed-in user stops it.
 */
public final class DrinksResultHandler implements DrinksCallbackImpl, InitListener, Listener
{
    public final Object target;
    public final int kind;

    public DrinksResultHandler( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDrinksLoaded( List drinks, DrinksCallback callback )
    {
        PartnerConnection connection = (PartnerConnection) target;
        callback.onEntriesLoaded( connection.getInfo().getUniqueId(), drinks == null ? null : new ArrayList( drinks ) );
    }

    @Override
    public void onDrinksLoadFailed( Exception e, DrinksCallback callback )
    {
        PartnerConnection connection = (PartnerConnection) target;
        callback.onEntriesLoaded( connection.getInfo().getUniqueId(), null );
    }

    @Override
    public void onInitFinished( PartnerConnection con, boolean isFirstInit )
    {
        // The settings screen is disabled while the connection initialises; it is refreshed and
        // enabled again once the connection is ready.
        PartnerConnectionPrefFragment fragment = (PartnerConnectionPrefFragment) target;
        PartnerConnectionPrefFragment.refreshPartnerPreferences( fragment );
        fragment.getPreferenceScreen().setEnabled( true );
    }

    @Override
    public void onComplete()
    {
        ( (DataService) target ).onConfigReady();
    }

    @Override
    public void onReset()
    {
        ( (DataService) target ).onConfigReady();
    }

    @Override
    public void onDataUpdate( FirebaseUser user )
    {
        ( (DataService) target ).stopSelf();
    }

    @Override
    public void onMessage( P5.c_2 snapshot )
    {
    }

    @Override
    public void onChange( FirebaseUser user )
    {
    }
}
