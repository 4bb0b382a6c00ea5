package app.callback;

/**
 * Ties a row's view holder to the adapter that owns it (owner), so its click handlers reach the
 * adapter's data and listener.
 */
public final class ItemCallback
{
    public final Object owner;

    public ItemCallback( Object owner )
    {
        this.owner = owner;
    }
}
