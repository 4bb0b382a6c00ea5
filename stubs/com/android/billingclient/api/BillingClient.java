/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here. This
 * device has no Play Store billing service: connecting always finishes with
 * BILLING_UNAVAILABLE, so no purchase is ever made or found (the user stays unpaid).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener( PurchasesUpdatedListener listener )
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            if ( listener == null )
            {
                throw new IllegalArgumentException( "Please provide a valid listener for purchases updates." );
            }
            return new BillingClient();
        }
    }

    private static final BillingResult UNAVAILABLE =
            new BillingResult( BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device." );

    public static Builder newBuilder( Context context )
    {
        return new Builder();
    }

    public boolean isReady()
    {
        return false;
    }

    public void startConnection( final BillingClientStateListener listener )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                listener.onBillingSetupFinished( UNAVAILABLE );
            }
        } );
    }

    public void endConnection()
    {
    }

    public BillingResult launchBillingFlow( Activity activity, BillingFlowParams params )
    {
        return new BillingResult( BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready." );
    }

    public void queryPurchasesAsync( String skuType, final PurchasesResponseListener listener )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                listener.onQueryPurchasesResponse( new BillingResult( BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready." ), new ArrayList<Purchase>() );
            }
        } );
    }
}
