package listeners;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.pro.sales.OneShotSaleActivity;

import java.util.Locale;

/**
 * Kind 1: each frame of the sale screen's percent animation shows the current value in its label
 * ("-30%").
 */
public final class ActivityResultCallback implements ValueAnimator.AnimatorUpdateListener
{
    public final OneShotSaleActivity target;
    public final int kind;

    public ActivityResultCallback( OneShotSaleActivity target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        ( (TextView) target.binding.labelView ).setText( String.format( Locale.getDefault(), "-%d%%", (Integer) animation.getAnimatedValue() ) );
    }
}
