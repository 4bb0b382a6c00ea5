/*
 * Builds the rows of the team list: position 0 is the user's own profile (team), position 1 the
 * invite row, and positions from 2 on the friends held in the sorted list. Each friend's reference
 * and value listener are kept in userListeners, so reset can detach the friend-list listener and
 * every per-friend listener, cancel the load timer and empty the list. The list shows no rows
 * until team is set.
 */
package app.intake;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import app.callback.ItemCallback;
import app.handler.DayRange;
import app.handler.SwitchHandler;
import app.intake.tasks.ValueCallbackHandler;
import app.team.TeamDataListener;
import app.units.AmountFormatter;
import app.units.UnitType;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import com.google.firebase.database.DatabaseReference;

/**
 * The team list: the user's own row (team), the invite row (copy / share link), then the friends
 * (items, sorted by IntakeDiffCallback: best progress first). A friend's intake counts only when
 * it was updated within the shown day.
 */
public final class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final int TYPE_INTAKE = 0;
    /**
     * Only position 1 uses this view type. Every other position gets an intake row.
     */
    private static final int TYPE_ACTIONS = 1;

    public final TeamDataListener listener;
    public final SortedList<PublicUser> items;
    /**
     * Friend id -> its pub/users/&lt;id&gt; reference and value listener.
     */
    public final HashMap<String, Pair<DatabaseReference, ValueCallbackHandler>> userListeners = new HashMap<>();
    /**
     * The unit's default daily target. A friend with no stored target is measured against it.
     */
    public final long goal;
    public final DayRange dayRange;
    public final AmountFormatter formatter;
    private final LayoutInflater inflater;

    public PublicUser team;
    public boolean loading = false;
    public DatabaseReference friendsRef;
    public SwitchHandler friendsListener;
    public Timer loadTimer;

    public FriendListAdapter( Context context, UnitType unitType, DayRange dayRange, TeamDataListener listener )
    {
        this.listener = listener;
        this.dayRange = dayRange;
        this.goal = Measurement.getDefaultDailyTarget( unitType );
        this.formatter = new AmountFormatter( unitType );
        this.inflater = LayoutInflater.from( context );
        // The sorted list's callback gets this adapter, so changes to the list reach the
        // RecyclerView.
        this.items = new SortedList<>( PublicUser.class, new IntakeDiffCallback( this, 0 ) );
    }

    /**
     * Stops listening to the friends and empties the list.
     */
    public final void reset()
    {
        if ( friendsRef != null && friendsListener != null )
        {
            friendsRef.t( friendsListener );
        }
        friendsListener = null;
        // The keys are copied first because removeUserListener removes entries from the map.
        // Iterating keySet directly while doing that would throw ConcurrentModificationException.
        for ( String userId : new ArrayList<>( userListeners.keySet() ) )
        {
            removeUserListener( userId );
        }
        if ( loadTimer != null )
        {
            loadTimer.cancel();
            loadTimer = null;
        }
        items.clear();
        loading = false;
        // A full redraw is needed because clearing the list changes getItemCount.
        notifyDataSetChanged();
    }

    public final void removeUserListener( String userId )
    {
        // remove returns null for an id with no entry, so removing the same friend twice does
        // nothing.
        Pair<DatabaseReference, ValueCallbackHandler> registration = userListeners.remove( userId );
        if ( registration != null )
        {
            registration.first.t( registration.second );
        }
    }

    /**
     * The user shown at a position: 0 the own profile, from 2 on the friends; null for the invite
     * row.
     */
    public final PublicUser getItem( int position )
    {
        if ( position == 0 )
        {
            return team;
        }
        // Friends are offset by the two fixed rows, so position 2 is items index 0. A position
        // past the list gives null.
        if ( position >= 2 && position - 2 < items.size() )
        {
            return items.get( position - 2 );
        }
        return null;
    }

    @Override
    public final int getItemCount()
    {
        // With no own profile there are zero rows, so the invite row and the friends stay hidden
        // until team is loaded.
        return team == null ? 0 : 2 + items.size();
    }

    @Override
    public final int getItemViewType( int position )
    {
        return position == 1 ? TYPE_ACTIONS : TYPE_INTAKE;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        if ( viewType == TYPE_ACTIONS )
        {
            return new ActionViewHolder( inflater.inflate( R.layout.item_team_actions, parent, false ), new ItemCallback( this ) );
        }
        return new IntakeViewHolder( inflater.inflate( R.layout.item_friend_intake, parent, false ), new ItemCallback( this ) );
    }

    @Override
    public final void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        // Only the invite row is not an IntakeViewHolder, and it needs no data.
        if ( !( holder instanceof IntakeViewHolder ) )
        {
            return;
        }
        IntakeViewHolder row = (IntakeViewHolder) holder;
        PublicUser user = getItem( position );
        long intake = PublicUser.getIntakeSafely( user, 0L );
        Long updatedAt = user == null ? null : user.getLastUpdated();
        // An update outside [start, end) counts as no intake. For example, when today is shown and
        // the last update was yesterday at 23:50, the row shows 0.
        if ( updatedAt == null || updatedAt < dayRange.start.getMillis() || updatedAt >= dayRange.end.getMillis() )
        {
            intake = 0L;
        }
        long target = PublicUser.getTargetSafely( user, goal );
        row.titleView.setText( PublicUser.getNameSafely( user ) );
        row.subtitleView.setText( formatter.format( target ) );
        row.amountView.setText( formatter.format( intake ) );
        row.progressBar.setMax( 100 );
        // Example: 1500 ml drunk of a 2000 ml target gives 75, and 2500 ml is capped at 100. A
        // target of 0 or less shows 0 and avoids a division by zero.
        row.progressBar.setProgress( target <= 0 ? 0 : (int) Math.min( 100L, Math.round( intake * 100.0 / target ) ) );
        // The last row has no divider below it.
        row.divider.setVisibility( position == getItemCount() - 1 ? View.GONE : View.VISIBLE );
    }
}
