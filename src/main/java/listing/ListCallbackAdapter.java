/*
 * A SortedList calls this to order entries, to tell a changed entry from a new one, and to report
 * ranges of changes. Each ranged report is split into one ListUpdateListener call per position.
 */
package listing;

import androidx.recyclerview.widget.SortedList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import app.intake.ui.DrinkLogAdapter;
import app.util.AmountComparator;

/**
 * Keeps drink entries sorted by intake time and passes the list's changes on. Kind 1 serves a
 * DrinkLogAdapter (owner), whose compact flag reverses the order; kind 0 (the pie) keeps the
 * drinks in the order they were drunk.
 */
public final class ListCallbackAdapter extends SortedList.Callback<DrinkEntry>
{
    public final Object owner;
    public final ListUpdateListener listener;
    public final int kind;

    public ListCallbackAdapter( Object owner, ListUpdateListener listener, int kind )
    {
        this.owner = owner;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public int compare( DrinkEntry a, DrinkEntry b )
    {
        // An entry without an intake time sorts as time 0, so it comes first in ascending order.
        int order = Long.compare( DrinkEntry.getIntakeTimeSafely( a, 0 ), DrinkEntry.getIntakeTimeSafely( b, 0 ) );
        // Only kind 1 reads compact, and owner must then be a DrinkLogAdapter; for drinks at 8:00
        // and 9:00 order is negative, and compact flips it so 9:00 comes first.
        return kind == 1 && ( (DrinkLogAdapter) owner ).compact ? -order : order;
    }

    @Override
    public boolean areContentsTheSame( DrinkEntry oldItem, DrinkEntry newItem )
    {
        return oldItem.equals( newItem );
    }

    @Override
    public boolean areItemsTheSame( DrinkEntry a, DrinkEntry b )
    {
        // Identity is the entry id, so an entry with the same id but new fields is reported as
        // changed.
        return AmountComparator.areEqual( a.getId(), b.getId() );
    }

    @Override
    public void onInserted( int position, int count )
    {
        // Inserts go lowest position first: count 2 at position 4 gives 4, then 5.
        for ( int i = 0; i < count; i++ ) {
            listener.onItemInserted( position + i );
        }
    }

    @Override
    public void onRemoved( int position, int count )
    {
        for ( int i = 0; i < count; i++ ) {
            // The position stays fixed because each removal shifts the next item into it: 3
            // removed at 2 calls onItemRemoved(2) three times.
            listener.onItemRemoved( position );
        }
    }

    @Override
    public void onMoved( int fromPosition, int toPosition )
    {
        listener.onItemMoved( fromPosition, toPosition );
    }

    @Override
    public void onChanged( int position, int count )
    {
        for ( int i = 0; i < count; i++ ) {
            listener.onItemChanged( position + i );
        }
    }
}
