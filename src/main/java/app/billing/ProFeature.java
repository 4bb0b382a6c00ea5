package app.billing;

/**
 * The app's purchasable features. productId: the store product (also the tag of the pro screen's
 * buy views); id: the key under which a feature unlocked by a promo code is stored
 * (prf/unlockedFromPromo); name: shown in screen names of the themes it unlocks. The three plans
 * of the subscribe screen unlock all pro features.
 */
public enum ProFeature
{
    PRO( "pro", "pro", "Pro" ),
    NO_ADS( "no_ads", "no_ads", "NoAds" ),
    CUP_THEME_BUBBLE( "cup_theme_bubble", "theme_bubble", "Bubble" ),
    CUP_THEME_CRUNCH( "cup_theme_crunch", "theme_crunch", "Crunch" ),
    CUP_THEME_PINKI( "cup_theme_pinki", "theme_pinki", "Pinki" ),
    MONTHLY( "pro_subscription_monthly", "monthly", "Monthly" ),
    YEARLY( "pro_subscription_yearly", "yearly", "Yearly" ),
    LIFETIME( "pro_lifetime", "lifetime", "Lifetime" );

    public final String productId;
    public final String id;
    public final String name;

    ProFeature( String productId, String id, String name )
    {
        this.productId = productId;
        this.id = id;
        this.name = name;
    }

    /**
     * The item name analytics reports for a checkout of this feature.
     */
    public String getItemName()
    {
        return name;
    }

    /**
     * The feature with this id or product id, or null.
     */
    public static ProFeature fromId( String id )
    {
        for ( ProFeature feature : values() )
        {
            if ( feature.id.equals( id ) || feature.productId.equals( id ) )
            {
                return feature;
            }
        }
        return null;
    }
}
