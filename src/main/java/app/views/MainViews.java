package app.views;

/**
 * What the main screen's fragments reach through MainActivity: the screen's binding (MainBinding),
 * its toolbar and the toolbar's title view.
 */
public final class MainViews
{
    public final Object binding;
    public final Object toolbar;
    public final Object titleView;

    public MainViews( Object binding, Object toolbar, Object titleView )
    {
        this.binding = binding;
        this.toolbar = toolbar;
        this.titleView = titleView;
    }
}
