package app.data;

import android.content.Context;
import android.support.v4.media.session.a_2;

import app.billing.ProFeature;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * References into the signed-in user's settings (users/<uid>/prf) and the promo-code unlock that
 * is stored there.
 */
public final class Preconditions
{
    /** users/<uid>/prf: the UserData node. */
    public static DatabaseReference settingsRoot()
    {
        return a_2.b( FirebaseAuth.getInstance().f ).child( "prf" );
    }

    /** users/<uid>/prf/prof: the UserProfile (unit, gndr, brthY, brthD). */
    public static DatabaseReference userReference()
    {
        return settingsRoot().child( "prof" );
    }

    /** users/<uid>/prf/noti: the ReminderConfig. */
    public static DatabaseReference settingsRef()
    {
        return settingsRoot().child( "noti" );
    }

    /**
     * Stores that a promo code unlocked the feature (unlockedFromPromo/<feature id> = code) with
     * the purchase flags it grants. False when the user had it from a promo code already.
     */
    public static boolean unlockFromPromo( Context context, UserData userData, String userId, ProFeature feature, String code )
    {
        Map<String, String> unlocked = userData == null || userData.getUnlockedFromPromo() == null
                ? new HashMap<String, String>() : new HashMap<String, String>( userData.getUnlockedFromPromo() );
        if ( userId == null || unlocked.containsKey( feature.id ) )
        {
            return false;
        }
        unlocked.put( feature.id, code );
        Map<String, Object> update = new HashMap<>();
        update.put( "unlockedFromPromo/" + feature.id, code );
        if ( feature == ProFeature.PRO )
        {
            update.put( "hasProFeatures", Boolean.TRUE );
            update.put( "showAds", Boolean.FALSE );
        }
        else if ( feature == ProFeature.NO_ADS )
        {
            update.put( "showAds", Boolean.FALSE );
        }
        else if ( unlocked.containsKey( ProFeature.CUP_THEME_BUBBLE.id ) && unlocked.containsKey( ProFeature.CUP_THEME_CRUNCH.id )
                && unlocked.containsKey( ProFeature.CUP_THEME_PINKI.id ) )
        {
            update.put( "hasAllThemes", Boolean.TRUE );
        }
        a_2.h().child( "users" ).child( userId ).child( "prf" ).updateChildren( update );
        return true;
    }
}
