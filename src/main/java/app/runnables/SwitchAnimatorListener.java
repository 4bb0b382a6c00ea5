/*
 * When a colour fade on the discount screen ends, writes both target colours into the activity's
 * gradient fields and redraws it, so the gradient finishes exactly on its targets.
 */
package app.runnables;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

/**
 * End of the discount screen's colour fade (SwitchRunnable kind 0): the gradient keeps its
 * target colours.
 */
public final class SwitchAnimatorListener extends AnimatorListenerAdapter
{
    public final ProDiscountActivity activity;
    public final int endColor;
    public final int startColor;
    public final int kind;

    public SwitchAnimatorListener( ProDiscountActivity activity, int endColor, int startColor, int kind )
    {
        this.activity = activity;
        this.endColor = endColor;
        this.startColor = startColor;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd( Animator animation )
    {
        activity.gradientStartColor = startColor;
        activity.gradientEndColor = endColor;
        // Both fields are written first, so this single redraw uses the final pair of colours.
        activity.applyGradient();
    }
}
