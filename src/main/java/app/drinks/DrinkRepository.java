package app.drinks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.ReadableInstant;

import java.util.HashMap;

import app.dates.DateKeys;
import app.handler.DayRange;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

/**
 * Where drinks and cup sizes are stored: users/<uid>/drnk/<day key>/<drink id> (the day's drinks),
 * users/<uid>/drnk-i/<day key> (the day's total with factors), users/<uid>/cps/<id> (cup sizes).
 */
public final class DrinkRepository
{
    private DrinkRepository()
    {
    }

    /** users/<uid>/drnk/<day key>: the drinks of the day. */
    public static DatabaseReference getDayReference( FirebaseUser user, ReadableInstant day )
    {
        return android.support.v4.media.session.a_2.b( user ).child( "drnk" ).child( DateKeys.toKey( day ) );
    }

    /** One drink of the signed-in user. */
    public static DatabaseReference drinkRef( ReadableInstant day, String drinkId )
    {
        return getDayReference( FirebaseAuth.getInstance().f, day ).child( drinkId );
    }

    /** users/<uid>/cps/<id>: one cup size of the signed-in user. */
    public static DatabaseReference cupSizeRef( String cupSizeId )
    {
        return android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "cps" ).child( cupSizeId );
    }

    /**
     * Writes a new drink in one update with the day's new total (this drink included). A drink
     * logged from a cup size counts one more use of it. On today, for a team member, the public
     * total follows. When the drink lifts the total to the target, the goals-reached count
     * (prf/flg, null when no goal was reached yet) goes up by one.
     */
    public static Task<Void> insertDrink( DrinkEntry drink, CupSize cupSize, long dayTotal, UserData userData, DayRange range,
                                          Integer goalsReached, Long target, FirebaseUser user, OnCompleteListener<Void> callback )
    {
        String userPath = "users/" + user.getUid() + "/";
        String dayKey = DateKeys.toKey( range.day );
        HashMap<String, Object> updates = new HashMap<>();
        updates.put( userPath + "drnk/" + dayKey + "/" + drink.getId(), drink );
        updates.put( userPath + "drnk-i/" + dayKey, dayTotal );
        if ( cupSize != null && cupSize.getId() != null )
        {
            updates.put( userPath + "cps/" + cupSize.getId() + "/useCount", ( cupSize.getUseCount() == null ? 0L : cupSize.getUseCount() ) + 1 );
        }
        if ( range.range.containsNow() && EntryFlags.getUseTeamSafely( userData == null ? null : userData.getFlags() ) )
        {
            updates.put( "pub/users/" + user.getUid() + "/drnk", dayTotal );
            updates.put( "pub/users/" + user.getUid() + "/at", System.currentTimeMillis() );
        }
        long before = dayTotal - DrinkEntry.getAmountWithFactorOrFallback( drink, null, 0 );
        if ( target != null && before < target && dayTotal >= target )
        {
            updates.put( userPath + "prf/flg/totalGoalsReachedForAchievement", ( goalsReached == null ? 0 : goalsReached ) + 1 );
        }
        Task<Void> task = android.support.v4.media.session.a_2.h().updateChildren( updates );
        if ( callback != null )
        {
            task.addOnCompleteListener( callback );
        }
        return task;
    }
}
