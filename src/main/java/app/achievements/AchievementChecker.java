package app.achievements;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import java.util.HashMap;

import app.events.EventHelper;
import app.sync.dispatch.MultiTypeDispatcher;
import app.wrapper.TaggedValue;

/**
 * The data of an achievement check: the day totals (drnk-i) by day key, read through a child
 * listener (TaggedValue kind 7), and the goals of the days (trgt-i) in the counters of an
 * EventHelper (MultiTypeDispatcher type 1). A single read of the day totals, told after their
 * children, ends the load and hands both to the activity. A cancelled read ends the check.
 */
public final class AchievementChecker implements ValueEventListener
{
    public AchievementCheckerActivity activity;
    public final HashMap valuesByKey = new HashMap();
    public final EventHelper goals = new EventHelper( 17, null, null );
    public DatabaseReference intakes;
    public TaggedValue intakeListener;

    public AchievementChecker( AchievementCheckerActivity activity )
    {
        this.activity = activity;
        goals.activity = activity;
    }

    public void start( DatabaseReference user )
    {
        DatabaseReference goalRef = user.child( "trgt-i" );
        MultiTypeDispatcher goalListener = new MultiTypeDispatcher( goals, 1 );
        goals.primary = goalRef;
        goals.secondary = goalListener;
        goalRef.addChildEventListener( goalListener );
        intakes = user.child( "drnk-i" );
        intakeListener = new TaggedValue( this, 7 );
        intakes.addChildEventListener( intakeListener );
        intakes.addListenerForSingleValueEvent( this );
    }

    public void cancel()
    {
        intakes.removeEventListener( intakeListener );
        intakes.removeEventListener( this );
        goals.detachListeners();
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        cancel();
        if ( activity != null )
        {
            activity.count( valuesByKey, goals.counters );
            activity = null;
            goals.activity = null;
        }
    }

    /**
     * The child listener on the same node hears of it too, and ends the check.
     */
    @Override
    public void onCancelled( DatabaseError error )
    {
    }
}
