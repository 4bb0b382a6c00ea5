package updatelistener;

import android.animation.ValueAnimator;

import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;

/**
 * Steps the sweep of a HydrationPie (kind 2): the animated angle limits how much of the amounts
 * is drawn.
 */
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final Object target;
    public final int kind;

    public ValueUpdateListener( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        HydrationPie pie = (HydrationPie) target;
        pie.maxSweep = (float) animation.getAnimatedValue();
        pie.invalidate();
    }
}
