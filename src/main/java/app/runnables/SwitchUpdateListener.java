package app.runnables;

import android.animation.ValueAnimator;

import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity;

/**
 * Update listener of the discount screen's animations (SwitchRunnable kind 0): kind 0 the
 * gradient's start colour, kind 1 its end colour, kind 2 the percent counting up.
 */
public final class SwitchUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final ProDiscountActivity activity;
    public final int kind;

    public SwitchUpdateListener( ProDiscountActivity activity, int kind )
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        int value = (Integer) animation.getAnimatedValue();
        switch ( kind )
        {
            case 0:
                activity.gradientStartColor = value;
                activity.applyGradient();
                break;
            case 1:
                activity.gradientEndColor = value;
                activity.applyGradient();
                break;
            default:
                activity.showPercent( value );
                break;
        }
    }
}
