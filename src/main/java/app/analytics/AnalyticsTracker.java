package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen views and plain events, logged through Firebase Analytics.
 */
public final class AnalyticsTracker
{
    public final FirebaseAnalytics analytics;

    public AnalyticsTracker( Context context )
    {
        this.analytics = FirebaseAnalytics.getInstance( context );
    }

    public static AnalyticsTracker get( Context context )
    {
        return new AnalyticsTracker( context );
    }

    public void logEvent( String name, Bundle params )
    {
        analytics.logEvent( name, params );
    }

    /**
     * Logs the screen_view event of a screen; without an activity nothing is logged.
     */
    public static void trackScreen( Activity activity, String screenName )
    {
        if ( activity == null ) {
            return;
        }
        Bundle params = new Bundle();
        params.putString( "screen_name", screenName );
        params.putString( "screen_class", screenName );
        FirebaseAnalytics.getInstance( activity ).logEvent( "screen_view", params );
    }
}
