package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * The user's settings node users/<uid>/prf: profile ("prof"), flags ("flg"), reminder schedule
 * ("rmdr") and reminder notification settings ("noti"), plus the purchase state as stored for
 * the user: pro features, ads, all cup themes, a running pro subscription, the features unlocked
 * by a promo code (feature id to code) and the past days unlocked by watching an ad (keyed by the
 * millis of the day's start). Nothing is unlocked unless stored.
 */
public class UserData
{
    private UserProfile profile;
    private EntryFlags flags;
    private ReminderSchedule reminder;
    private ReminderConfig notification;
    private Boolean hasProFeatures;
    private Boolean showAds;
    private Boolean hasAllThemes;
    private Boolean subscribedToPro;
    private HashMap<String, String> unlockedFromPromo;
    private HashMap<String, Boolean> adUnlockedDays;

    public UserData()
    {
    }

    @PropertyName( "prof" )
    public UserProfile getProfile()
    {
        return profile;
    }

    @PropertyName( "prof" )
    public void setProfile( UserProfile profile )
    {
        this.profile = profile;
    }

    @PropertyName( "flg" )
    public EntryFlags getFlags()
    {
        return flags;
    }

    @PropertyName( "flg" )
    public void setFlags( EntryFlags flags )
    {
        this.flags = flags;
    }

    @PropertyName( "rmdr" )
    public ReminderSchedule getReminder()
    {
        return reminder;
    }

    @PropertyName( "rmdr" )
    public void setReminder( ReminderSchedule reminder )
    {
        this.reminder = reminder;
    }

    @PropertyName( "noti" )
    public ReminderConfig getNotification()
    {
        return notification;
    }

    @PropertyName( "noti" )
    public void setNotification( ReminderConfig notification )
    {
        this.notification = notification;
    }

    public Boolean getHasProFeatures()
    {
        return hasProFeatures;
    }

    public void setHasProFeatures( Boolean hasProFeatures )
    {
        this.hasProFeatures = hasProFeatures;
    }

    public Boolean getShowAds()
    {
        return showAds;
    }

    public void setShowAds( Boolean showAds )
    {
        this.showAds = showAds;
    }

    public Boolean getHasAllThemes()
    {
        return hasAllThemes;
    }

    public void setHasAllThemes( Boolean hasAllThemes )
    {
        this.hasAllThemes = hasAllThemes;
    }

    public Boolean getSubscribedToPro()
    {
        return subscribedToPro;
    }

    public void setSubscribedToPro( Boolean subscribedToPro )
    {
        this.subscribedToPro = subscribedToPro;
    }

    public HashMap<String, String> getUnlockedFromPromo()
    {
        return unlockedFromPromo;
    }

    public void setUnlockedFromPromo( HashMap<String, String> unlockedFromPromo )
    {
        this.unlockedFromPromo = unlockedFromPromo;
    }

    public HashMap<String, Boolean> getAdUnlockedDays()
    {
        return adUnlockedDays;
    }

    public void setAdUnlockedDays( HashMap<String, Boolean> adUnlockedDays )
    {
        this.adUnlockedDays = adUnlockedDays;
    }

    /** Pro features are unlocked only when stored as true. */
    public static boolean getHasProFeatures( UserData userData )
    {
        return userData != null && Boolean.TRUE.equals( userData.hasProFeatures );
    }

    /** Ads show unless pro features are unlocked or ads are stored as off. */
    public static boolean getShowAds( UserData userData )
    {
        return !getHasProFeatures( userData )
                && ( userData == null || !Boolean.FALSE.equals( userData.showAds ) );
    }

    public static boolean getHasAllThemes( UserData userData )
    {
        return userData != null && Boolean.TRUE.equals( userData.hasAllThemes );
    }

    public static boolean isSubscribedToPro( UserData userData )
    {
        return userData != null && Boolean.TRUE.equals( userData.subscribedToPro );
    }

    /** True when the day of date was unlocked by watching an ad. */
    public static boolean isDayUnlockedByAd( UserData userData, DateTime date )
    {
        if ( userData == null || userData.adUnlockedDays == null || date == null )
        {
            return false;
        }
        String dayKey = String.valueOf( date.withTimeAtStartOfDay().getMillis() );
        return Boolean.TRUE.equals( userData.adUnlockedDays.get( dayKey ) );
    }

    /** True when a promo code unlocked this feature for the user. */
    public static boolean hasUnlockedPurchaseFromPromo( UserData userData, app.billing.ProFeature feature )
    {
        return userData != null && userData.unlockedFromPromo != null && feature != null
                && userData.unlockedFromPromo.containsKey( feature.id );
    }
}
