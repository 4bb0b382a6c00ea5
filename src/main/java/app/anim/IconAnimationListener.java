/*
 * Fades a menu icon in step with a ValueAnimator: each frame casts the target to a
 * DiaryPagerFragment, reaches the menu item of its parent DiaryFragment and sets that icon's alpha
 * to the animated value.
 */
package app.anim;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import app.diary.DiaryPagerFragment;
import app.diary.DiaryFragment;

/**
 * Fades in the diary's page-toggle menu icon (kind 6): the animated value is the icon's alpha.
 */
public final class IconAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
    public final Object target;
    public final int kind;

    public IconAnimationListener( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        DiaryPagerFragment fragment = (DiaryPagerFragment) target;
        // Without a parent there is no menu item to reach, so the frame is skipped.
        if ( fragment.parentListener == null ) {
            return;
        }
        MenuItem item = ( (DiaryFragment) fragment.parentListener ).menuItem;
        Drawable icon = item == null ? null : item.getIcon();
        if ( icon != null ) {
            icon.setAlpha( (int) animation.getAnimatedValue() );
        }
    }
}
