package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.billing.ProFeature;

/**
 * A one-shot sale campaign (its id, the discounted product and the percent off) that the sale
 * screen offers once. The campaigns of the app are not part of its code; none is known here, so
 * getByCampaignId finds none.
 */
public enum OneShotSale
{
    ;

    private final String campaignId;
    private final ProFeature sku;
    private final int percentOff;

    OneShotSale( String campaignId, ProFeature sku, int percentOff )
    {
        this.campaignId = campaignId;
        this.sku = sku;
        this.percentOff = percentOff;
    }

    public String getCampaignId()
    {
        return campaignId;
    }

    public ProFeature getSku()
    {
        return sku;
    }

    public int getPercentOff()
    {
        return percentOff;
    }

    /**
     * The campaign with this id, or null.
     */
    public static OneShotSale getByCampaignId( String campaignId )
    {
        for ( OneShotSale sale : values() )
        {
            if ( sale.campaignId.equals( campaignId ) )
            {
                return sale;
            }
        }
        return null;
    }
}
