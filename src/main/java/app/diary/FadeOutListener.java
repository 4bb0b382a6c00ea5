package app.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the view that faded out in DiaryDayFragment.updateEmptyState: kind 0 the list, 1 the
 * empty view.
 */
public final class FadeOutListener extends AnimatorListenerAdapter
{
    public final DiaryDayFragment fragment;
    public final int kind;

    public FadeOutListener( DiaryDayFragment fragment, int kind )
    {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd( Animator animation )
    {
        View view = kind == 0 ? fragment.recyclerView : fragment.emptyView;
        if ( view != null ) {
            view.setVisibility( View.GONE );
        }
    }
}
