package actions;

/**
 * Kind 14: the click target of the remaining-levels row; gives the row's holder its LevelAdapter
 * (adapter).
 */
public final class ActionListener
{
    public final Object adapter;
    public final int kind;

    public ActionListener( Object adapter, int kind )
    {
        this.adapter = adapter;
        this.kind = kind;
    }
}
