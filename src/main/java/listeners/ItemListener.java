package listeners;

/**
 * Kind 9: the click target of a level row; gives the row's holder its LevelAdapter (adapter).
 */
public final class ItemListener
{
    public final Object adapter;
    public final int kind;

    public ItemListener( Object adapter, int kind )
    {
        this.adapter = adapter;
        this.kind = kind;
    }
}
