/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), not served here: what a
 * purchase flow buys (product id and type).
 */
package com.android.billingclient.api;

public final class BillingFlowParams
{
    public final String sku;
    public final String type;

    private BillingFlowParams( String sku, String type )
    {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private String sku;
        private String type;

        public Builder setSku( String sku )
        {
            this.sku = sku;
            return this;
        }

        public Builder setType( String type )
        {
            this.type = type;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams( sku, type );
        }
    }
}
