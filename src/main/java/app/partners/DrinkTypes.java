package app.partners;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.partnerconnections.samsunghealth.SamsungHealthInfo;

import java.util.ArrayList;

import googlefit.GoogleFitProviderInfo;

import partner.connection.PartnerSyncProvider;

/**
 * The registry of partner providers the app can sync drinks with: Samsung Health ("smg") and
 * Google Fit ("glf").
 */
public final class DrinkTypes
{
    private static ArrayList<PartnerSyncProvider> sProviders;

    public static synchronized ArrayList<PartnerSyncProvider> getAll()
    {
        if ( sProviders == null )
        {
            sProviders = new ArrayList<>();
            sProviders.add( new SamsungHealthInfo() );
            sProviders.add( new GoogleFitProviderInfo() );
        }
        return new ArrayList<>( sProviders );
    }

    public static ArrayList<PartnerSyncProvider> getAll( Context context )
    {
        return getAll();
    }

    /**
     * The providers with at least one supported transaction type the user enabled.
     */
    public static ArrayList<PartnerSyncProvider> getConnectedProviders( Context context )
    {
        ArrayList<PartnerSyncProvider> connected = new ArrayList<>();
        for ( PartnerSyncProvider provider : getAll() )
        {
            if ( provider.isAnyTransactionTypeSupportedAndEnabledInSettings( context ) )
            {
                connected.add( provider );
            }
        }
        return connected;
    }

    /**
     * The provider with this unique id, or null.
     */
    public static PartnerSyncProvider getProvider( String uniqueId )
    {
        if ( TextUtils.isEmpty( uniqueId ) )
        {
            return null;
        }
        for ( PartnerSyncProvider provider : getAll() )
        {
            if ( uniqueId.equals( provider.getUniqueId() ) )
            {
                return provider;
            }
        }
        return null;
    }
}
