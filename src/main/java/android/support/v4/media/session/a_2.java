package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import app.database.DatabaseClient;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState;



import java.util.HashMap;

/**
 * The app's static helpers that the build tool moved into this class: here the ones for the
 * signed-in user and the database.
 */
public final class a_2
{
    /**
     * The node of the user's own data, users/&lt;uid&gt;.
     */
    public static DatabaseReference b( FirebaseUser user )
    {
        return DatabaseClient.getRoot().child( "users" ).child( user.getUid() );
    }

    /**
     * The root of the database.
     */
    public static DatabaseReference h()
    {
        return DatabaseClient.getRoot();
    }

    /**
     * The uid of the signed-in user, or null when no one is signed in.
     */
    public static String l()
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getUid();
    }

    /**
     * The display name of the signed-in user, or null.
     */
    public static String n()
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getDisplayName();
    }

    /**
     * The photo of the signed-in user, or null.
     */
    public static Uri q()
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getPhotoUrl();
    }

    /**
     * The short link that invites others to the signed-in user's team. With no link server it is
     * made locally, and its last path segment (the suffix stored on the public profile) is the
     * user's uid.
     */
    public static Task<h6.n_2> e( Context context )
    {
        return Tasks.forResult( h6.n_2.local( context, l() ) );
    }

    /**
     * Copies a link to the clipboard; false when there is none to copy.
     */
    public static boolean d( Context context, Uri link )
    {
        if ( link == null )
        {
            return false;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
        if ( clipboard == null )
        {
            return false;
        }
        clipboard.setPrimaryClip( android.content.ClipData.newPlainText( "link", link.toString() ) );
        return true;
    }

    /**
     * The chooser that shares a team member's invite link as plain text.
     */
    public static android.content.Intent s( Context context, com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser user )
    {
        return com.zalrano.hydrocoach.ui.team.ShareLinks.createShareIntent( context,
                com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser.getDynamicLinkOrNull( user ) );
    }

    /**
     * The connection to the partner with this unique id (see app.partners.DrinkTypes), or null
     * for an unknown id.
     */
    public static partner.connection.PartnerConnection g( Context context, String partnerId )
    {
        partner.connection.PartnerSyncProvider provider = app.partners.DrinkTypes.getProvider( partnerId );
        if ( provider == null )
        {
            return null;
        }
        if ( com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthInfo.UNIQUE_ID.equals( partnerId ) )
        {
            return new com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthConnection( provider, context );
        }
        return new googlefit.GoogleFitDrinkProvider( provider, context );
    }

    /**
     * The uid of a user as the paths under users/ and pub/users/ name it.
     */
    public static String x( FirebaseUser user )
    {
        return user.getUid();
    }

    /**
     * Makes sure someone is signed in before the user's data are written: signs in anonymously
     * when no one is.
     */
    public static void i( Context context )
    {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if ( auth.f == null ) {
            auth.signInAnonymously();
        }
    }

    private static final String EXTRA_PARTNER_RESULT = "tornezo.drinklog.partnerconnectionresult";
    private static final String EXTRA_PARTNER_SEND_STATES = "tornezo.drinklog.partnerconnectionsendstates";

    /**
     * Puts a partner's value (the drink or weight a partner connection reported) into an intent.
     */
    public static void G( Intent intent, Drink result )
    {
        if ( result == null ) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString( "id", result.getId() );
        if ( result.getValue() != null ) {
            bundle.putLong( "value", result.getValue() );
        }
        if ( result.getOldValue() != null ) {
            bundle.putLong( "oldValue", result.getOldValue() );
        }
        if ( result.getReceivedAt() != null ) {
            bundle.putLong( "receivedAt", result.getReceivedAt() );
        }
        intent.putExtra( EXTRA_PARTNER_RESULT, bundle );
    }

    /**
     * The partner's value G put into the intent, or null.
     */
    public static Drink B( Intent intent )
    {
        Bundle bundle = intent.getBundleExtra( EXTRA_PARTNER_RESULT );
        if ( bundle == null ) {
            return null;
        }
        Drink result = new Drink();
        result.setId( bundle.getString( "id" ) );
        if ( bundle.containsKey( "value" ) ) {
            result.setValue( bundle.getLong( "value" ) );
        }
        if ( bundle.containsKey( "oldValue" ) ) {
            result.setOldValue( bundle.getLong( "oldValue" ) );
        }
        if ( bundle.containsKey( "receivedAt" ) ) {
            result.setReceivedAt( bundle.getLong( "receivedAt" ) );
        }
        return result;
    }

    /**
     * Puts the send states per partner id into an intent.
     */
    public static void H( Intent intent, HashMap<String, PartnerSendState> states )
    {
        if ( states == null ) {
            return;
        }
        Bundle all = new Bundle();
        for ( String partnerId : states.keySet() ) {
            PartnerSendState state = states.get( partnerId );
            if ( state == null ) {
                continue;
            }
            Bundle bundle = new Bundle();
            if ( state.getSendState() != null ) {
                bundle.putInt( "sendState", state.getSendState() );
            }
            if ( state.getSendStateUpdatedAt() != null ) {
                bundle.putLong( "sendStateUpdatedAt", state.getSendStateUpdatedAt() );
            }
            bundle.putString( "entryId", state.getEntryId() );
            all.putBundle( partnerId, bundle );
        }
        intent.putExtra( EXTRA_PARTNER_SEND_STATES, all );
    }

    /**
     * The send states H put into the intent, or null.
     */
    public static HashMap<String, PartnerSendState> C( Intent intent )
    {
        Bundle all = intent.getBundleExtra( EXTRA_PARTNER_SEND_STATES );
        if ( all == null ) {
            return null;
        }
        HashMap<String, PartnerSendState> states = new HashMap<>();
        for ( String partnerId : all.keySet() ) {
            Bundle bundle = all.getBundle( partnerId );
            PartnerSendState state = new PartnerSendState( partnerId );
            if ( bundle.containsKey( "sendState" ) ) {
                state.setSendState( bundle.getInt( "sendState" ) );
            }
            if ( bundle.containsKey( "sendStateUpdatedAt" ) ) {
                state.setSendStateUpdatedAt( bundle.getLong( "sendStateUpdatedAt" ) );
            }
            state.setEntryId( bundle.getString( "entryId" ) );
            states.put( partnerId, state );
        }
        return states;
    }
}
