package com.bumptech.glide;

import android.content.Context;
import android.view.View;

import app.dates.DateKeys;
import app.events.EventHelper;
import app.handler.DayRange;
import app.model.TemperatureCategory;
import app.units.GoalUnitConverter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import java.util.Locale;

import com.google.firebase.auth.FirebaseUser;

/**
 * The app's static helpers that the build tool moved into this package (not part of glide):
 * views of a binding, the analytics user properties of the goal, weight and weather, and the
 * weight of a day.
 */
public final class d_2
{
    /**
     * The child view with this id, or null.
     */
    public static <T extends View> T g( View view, int id )
    {
        return view.findViewById( id );
    }

    /**
     * Whether an ad may be shown; no ads SDK is part of the app.
     */
    public static boolean e( Context context )
    {
        return false;
    }

    // The value forms of user properties.

    public static String m( int value )
    {
        return String.valueOf( value );
    }

    public static String m( boolean value )
    {
        return String.valueOf( value );
    }

    public static String n( String value )
    {
        return value;
    }

    public static String k( String value )
    {
        return value;
    }

    /**
     * The daily goal as an analytics user property (ml).
     */
    public static void u( long goal, Context context )
    {
        FirebaseAnalytics.getInstance( context ).setUserProperty( "daily_goal_ml",
                String.valueOf( GoalUnitConverter.toMilliliters( goal ) ) );
    }

    /**
     * How the goal came about (1 custom, 2 predefined, 3 calculated) as a user property.
     */
    public static void v( Context context, int source )
    {
        FirebaseAnalytics.getInstance( context ).setUserProperty( "goal_source",
                EventHelper.goalSourceName( source, null ) );
    }

    public static void x( Context context, TemperatureCategory category )
    {
        FirebaseAnalytics.getInstance( context ).setUserProperty( "weather",
                category == null ? null : category.name().toLowerCase( Locale.US ) );
    }

    /**
     * The weight (grams) as a user property (kg).
     */
    public static void y( Context context, int weight )
    {
        FirebaseAnalytics.getInstance( context ).setUserProperty( "weight_kg", String.valueOf( Math.round( weight / 1000.0 ) ) );
    }

    /**
     * Stores the weight of a day: users/&lt;uid&gt;/wgt/&lt;day key&gt;.
     */
    public static void t( DayRange day, WeightRecord weight, WeightRecord previous )
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        if ( user == null ) {
            return;
        }
        android.support.v4.media.session.a_2.b( user ).child( "wgt" ).child( DateKeys.toKey( day.day ) ).setValue( weight );
    }
}
