/*
 * Runs one Play Billing flow from connection to end. start builds a client that reports purchases
 * back to this object and connects it. A good setup then either queries the owned subscriptions
 * for a restore, or queries the product's details and launches the store's purchase screen with
 * them. Every path, success or failure, ends in finish, which ends the connection, shows a toast
 * when it has a message and then runs done.
 */
package app.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalrano.hydrocoach.R;

import java.util.Collections;
import java.util.List;

/**
 * One purchase (feature) or restore (feature null) through Play Billing, for the pro screens.
 * done runs on the main thread when the flow is over; a flow that did not reach the store, or a
 * restore that found nothing, tells the user. A purchase asks the store for the product's details
 * first; the store's purchase screen is launched with them.
 */
public final class PurchaseFlow implements BillingClientStateListener, PurchasesUpdatedListener, PurchasesResponseListener, SkuDetailsResponseListener
{
    private final Activity activity;
    private final ProFeature feature;
    private final Runnable done;
    private final BillingClient client;

    private PurchaseFlow( Activity activity, ProFeature feature, Runnable done )
    {
        this.activity = activity;
        this.feature = feature;
        this.done = done;
        this.client = BillingClient.newBuilder( activity ).setListener( this ).enablePendingPurchases().build();
    }

    public static void start( Activity activity, ProFeature feature, Runnable done )
    {
        PurchaseFlow flow = new PurchaseFlow( activity, feature, done );
        // The setup answer arrives in onBillingSetupFinished, or in onBillingServiceDisconnected
        // if the connection is lost.
        flow.client.startConnection( flow );
    }

    @Override
    public void onBillingSetupFinished( BillingResult result )
    {
        if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            finish( R.string.pro_billing_unavailable );
            return;
        }
        if ( feature == null )
        {
            // A restore asks only for subscription purchases; onQueryPurchasesResponse ends it.
            client.queryPurchasesAsync( BillingClient.SkuType.SUBS, this );
            return;
        }
        // Only the monthly and yearly plans are subscriptions; every other feature, lifetime
        // included, is an in-app product, e.g. NO_ADS asks for "no_ads" as INAPP.
        String type = feature == ProFeature.MONTHLY || feature == ProFeature.YEARLY ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        client.querySkuDetailsAsync( SkuDetailsParams.newBuilder().setSkusList( Collections.singletonList( feature.productId ) ).setType( type ).build(), this );
    }

    @Override
    public void onSkuDetailsResponse( BillingResult result, List<SkuDetails> details )
    {
        if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty() )
        {
            finish( R.string.pro_billing_unavailable );
            return;
        }
        // Only one product id was asked for, so the first detail is that product.
        BillingResult launch = client.launchBillingFlow( activity, BillingFlowParams.newBuilder().setSkuDetails( details.get( 0 ) ).build() );
        // A failed launch ends the flow here; a launched one ends in onPurchasesUpdated.
        if ( launch.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            finish( R.string.pro_billing_unavailable );
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        // A lost connection is not retried; the flow ends as unavailable.
        finish( R.string.pro_billing_unavailable );
    }

    @Override
    public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
    {
        int code = result.getResponseCode();
        // Success and a user cancel both end without a toast (message 0); any other code shows the
        // unavailable message.
        finish( code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.USER_CANCELED ? 0 : R.string.pro_billing_unavailable );
    }

    @Override
    public void onQueryPurchasesResponse( BillingResult result, List<Purchase> purchases )
    {
        if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            finish( R.string.pro_billing_unavailable );
            return;
        }
        // Finding no purchases shows the nothing-found toast; if any are found, the flow ends
        // silently.
        finish( purchases == null || purchases.isEmpty() ? R.string.pro_restore_nothing_found : 0 );
    }

    private void finish( int message )
    {
        // Ended on every path before done runs, since each flow builds its own client.
        client.endConnection();
        if ( message != 0 )
        {
            Toast.makeText( activity, message, Toast.LENGTH_LONG ).show();
        }
        done.run();
    }
}
