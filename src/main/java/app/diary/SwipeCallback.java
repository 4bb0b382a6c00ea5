/*
 * Lets a drink row be swiped left or right, never dragged, when the host's data is loaded and the
 * adapter allows deleting that row. A swipe first flushes any earlier pending removal, then
 * highlights the row and schedules its removal after UNDO_MILLIS on the adapter's handler. Finally
 * it sends the delete to the TorneZo service with the day's millis, the unit type and the host's
 * current total.
 */
package app.diary;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import app.intake.ui.DrinkLogAdapter;
import app.runtime.TaskRunnable;
import app.tornezo.TorneZo;

/**
 * Swipe a drink row away to delete the drink. The drink is deleted at once; its row stays
 * highlighted with an undo button for a few seconds (TaskRunnable kind 7 then drops it from the
 * list, DrinkLogViewHolder's undo adds the drink again).
 */
public final class SwipeCallback extends ItemTouchHelper.SimpleCallback
{
    /**
     * 3.5 seconds: how long the highlighted row and its undo stay before the scheduled task
     * removes the row.
     */
    public static final long UNDO_MILLIS = 3500L;

    public final DiaryDayFragment fragment;

    public SwipeCallback( DiaryDayFragment fragment )
    {
        super( 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT );
        this.fragment = fragment;
    }

    @Override
    public int getSwipeDirs( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder )
    {
        // Returning 0 disables swiping for this row, e.g. before data loads or for a row that
        // canDelete rejects.
        if ( fragment.host == null || !fragment.host.isDataLoaded() || !fragment.adapter.canDelete( viewHolder.getAdapterPosition() ) ) {
            return 0;
        }
        return super.getSwipeDirs( recyclerView, viewHolder );
    }

    @Override
    public boolean onMove( @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target )
    {
        return false;
    }

    @Override
    public void onSwiped( @NonNull RecyclerView.ViewHolder viewHolder, int direction )
    {
        DrinkLogAdapter adapter = fragment.adapter;
        int position = viewHolder.getAdapterPosition();
        DrinkEntry entry = adapter.getEntryAt( position );
        // Nothing is deleted when the position maps to no drink.
        if ( entry == null ) {
            return;
        }

        // an earlier deleted row leaves the list now
        if ( adapter.pendingUndo != null ) {
            // The old task is cancelled and run at once, so only one pending removal exists at a
            // time.
            adapter.handler.removeCallbacks( adapter.pendingUndo );
            adapter.pendingUndo.run();
        }
        adapter.highlightedEntry = entry;
        adapter.notifyItemChanged( adapter.indexOfEntry( entry ) );
        adapter.pendingUndo = new TaskRunnable( adapter, 7 );
        adapter.handler.postDelayed( adapter.pendingUndo, UNDO_MILLIS );

        TorneZo delete = TorneZo.deleteDrinkLog( 22, fragment.repository.day.getMillis(),
                UserProfile.getUnitTypeSafely( fragment.host.getUserSettings() ), entry, true );
        delete.intent.putExtra( "tornezo.drinklog.daytotal", fragment.host.getDrinkLogsTotal() );
        delete.startService( fragment.requireContext() );
    }
}
