package toolbar;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Sets up a screen's app bar inside its coordinator layout: whether the bar lifts while content
 * scrolls under it, and which view's scrolling it follows (none: the coordinator's own child).
 */
public final class ToolbarHelper
{
    public static void configure( CoordinatorLayout coordinator, boolean liftOnScroll, AppBarLayout appBar, View scrollingView )
    {
        if ( appBar == null )
        {
            return;
        }
        appBar.setLiftOnScroll( liftOnScroll );
        if ( scrollingView != null )
        {
            appBar.setLiftOnScrollTargetViewId( scrollingView.getId() );
        }
    }
}
