package androidx.recyclerview.widget;

import app.diary.DiaryDayFragment;
import app.diary.DiaryPagerFragment;

import com.zalrano.hydrocoach.ui.MainActivity;

/**
 * The app's scroll listener that the build tool moved into this package (not part of the
 * recyclerview library). Kind 1: the drink list of a diary day (target its DiaryDayFragment);
 * while the list is scrolled away from its top, the main screen's toolbar is lifted by the day's
 * elevation.
 */
public final class ToolbarElevationScrollListener extends RecyclerView.OnScrollListener
{
    public final Object target;
    public final int kind;

    public ToolbarElevationScrollListener( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onScrolled( RecyclerView recyclerView, int dx, int dy )
    {
        DiaryDayFragment fragment = (DiaryDayFragment) target;
        if ( !( fragment.host instanceof DiaryPagerFragment ) )
        {
            return;
        }
        DiaryPagerFragment day = (DiaryPagerFragment) fragment.host;
        if ( day.isActive() && day.hostListener instanceof MainActivity )
        {
            ( (MainActivity) day.hostListener ).binding.toolbar.setElevation( recyclerView.canScrollVertically( -1 ) ? day.elevationFactor : 0f );
        }
    }
}
