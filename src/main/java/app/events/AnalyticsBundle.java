package app.events;

/**
 * The usage counters that analytics events carry as parameters (see EventHelper.put*). The app's
 * preferences build one from their stored counts (AppPreferences.getAnalyticsBundle()).
 */
public final class AnalyticsBundle
{
    public int daysInUse;
    public int appLaunchCount;
    public int proLaunchCount;
    public int discountLaunchCount;
    public int discountTodayLaunchCount;
    public int whyAdsLaunchCount;
    public int goalReachedLaunchCount;

    public AnalyticsBundle( int daysInUse, int appLaunchCount, int proLaunchCount, int discountLaunchCount,
            int discountTodayLaunchCount, int whyAdsLaunchCount, int goalReachedLaunchCount )
    {
        this.daysInUse = daysInUse;
        this.appLaunchCount = appLaunchCount;
        this.proLaunchCount = proLaunchCount;
        this.discountLaunchCount = discountLaunchCount;
        this.discountTodayLaunchCount = discountTodayLaunchCount;
        this.whyAdsLaunchCount = whyAdsLaunchCount;
        this.goalReachedLaunchCount = goalReachedLaunchCount;
    }
}
