package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import android.content.Intent;
import android.os.Bundle;

/**
 * The subscription plan a caller preselects for the subscribe screen, handed over as the product
 * id in the intent and kept in the saved state under the same key.
 */
public class Subscription
{
    private static final String KEY_SKU = "pro.subscription.sku";

    private final String skuId;

    public Subscription( String skuId )
    {
        this.skuId = skuId;
    }

    /** The plan the intent carries, or null when it carries none. */
    public static Subscription parseFromIntent( Intent intent )
    {
        if ( intent == null || !intent.hasExtra( KEY_SKU ) )
        {
            return null;
        }
        return new Subscription( intent.getStringExtra( KEY_SKU ) );
    }

    /** The plan the saved state carries, or null when it carries none. */
    public static Subscription parseFromBundle( Bundle bundle )
    {
        if ( bundle == null || !bundle.containsKey( KEY_SKU ) )
        {
            return null;
        }
        return new Subscription( bundle.getString( KEY_SKU ) );
    }

    public void addToBundle( Bundle bundle )
    {
        bundle.putString( KEY_SKU, skuId );
    }

    /** The plan (ProFeature) whose id or product id is the preselected one, or null. */
    public app.billing.ProFeature getSku()
    {
        return skuId == null ? null : app.billing.ProFeature.fromId( skuId );
    }

    public boolean isValid()
    {
        return getSku() != null;
    }
}
