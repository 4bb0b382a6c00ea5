package app.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import android.support.v4.media.session.a_2;

import app.dates.DateKeys;
import app.handler.DayRange;
import app.runtime.AppConfig;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

/**
 * Stores a day's recalculated goal (users/<uid>/trgt/<day key>, and its sum in trgt-i/<day key>)
 * when it differs from the stored one, and tells whether a data service may run.
 */
public final class WeightReporter
{
    /** Stores the day's new goal unless it equals the old one. */
    public static void report( DayRange day, Measurement goal, Measurement old )
    {
        store( day.day.getMillis(), goal, old );
    }

    public static void saveTarget( DayRange day, Measurement goal, Measurement old )
    {
        report( day, goal, old );
    }

    /**
     * Stores the new goal for the day of the old one (the goal that was recalculated) and reports
     * the new daily goal as user property.
     */
    public static void reportGoalChange( Context context, Measurement goal, Measurement old )
    {
        Long day = old != null && old.getDay() != null ? old.getDay() : goal.getDay();
        if ( day == null )
        {
            return;
        }
        store( day, goal, old );
        com.bumptech.glide.d_2.u( Measurement.getSumAmountSafely( goal, UserProfile.getUnitTypeSafely( AppConfig.getTracker().getProfile() ) ), context );
    }

    private static void store( long day, Measurement goal, Measurement old )
    {
        if ( goal == null || FirebaseAuth.getInstance().f == null || isSame( goal, old ) )
        {
            return;
        }
        a_2.b( FirebaseAuth.getInstance().f ).child( "trgt" ).child( DateKeys.toKey( day ) ).setValue( goal );
        // The index of goal days (trgt-i/<day key> = the goal's sum) follows the goal.
        a_2.b( FirebaseAuth.getInstance().f ).child( "trgt-i" ).child( DateKeys.toKey( day ) )
                .setValue( Measurement.getSumAmountSafely( goal, UserProfile.getUnitTypeSafely( AppConfig.getTracker().getProfile() ) ) );
    }

    private static boolean isSame( Measurement a, Measurement b )
    {
        return b != null
                && eq( a.getSumAmount(), b.getSumAmount() ) && eq( a.getSumAmountIsStatic(), b.getSumAmountIsStatic() )
                && eq( a.getWeightAndAgeAmount(), b.getWeightAndAgeAmount() ) && eq( a.getWeightAndAgeIsStatic(), b.getWeightAndAgeIsStatic() )
                && eq( a.getLifestyleAmount(), b.getLifestyleAmount() ) && eq( a.getLifestyleIsStatic(), b.getLifestyleIsStatic() )
                && eq( a.getWeatherAmount(), b.getWeatherAmount() ) && eq( a.getWeatherIsStatic(), b.getWeatherIsStatic() );
    }

    private static boolean eq( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }

    /**
     * A data service (by its name, a class of com.zalrano.hydrocoach.services) may handle intents
     * unless its component was disabled.
     */
    public static boolean isEnabled( Context context, String serviceName )
    {
        try
        {
            int state = context.getPackageManager().getComponentEnabledSetting(
                    new ComponentName( context, "com.zalrano.hydrocoach.services." + serviceName ) );
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
        catch ( IllegalArgumentException e )
        {
            return true;
        }
    }
}
