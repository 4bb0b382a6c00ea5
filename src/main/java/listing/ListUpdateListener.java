package listing;

/**
 * Told of each change of a sorted list, by position.
 */
public interface ListUpdateListener
{
    void onItemInserted( int position );

    void onItemRemoved( int position );

    void onItemMoved( int fromPosition, int toPosition );

    void onItemChanged( int position );
}
