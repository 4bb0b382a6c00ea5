package app.elteren;

import android.animation.ValueAnimator;

import app.units.GoalUnitConverter;
import app.units.UnitType;
import format.GoalFormatter;

/**
 * Update listener of the finish page's count-up animation (the name is the one the page uses).
 * The animated value counts in steps of increment ml (metric) or in fluid ounces (US); each frame
 * shows it with the decimals of the final label.
 */
public final class WeatherSetupDialog implements ValueAnimator.AnimatorUpdateListener
{
    public final ElteRenFinishFragment fragment;
    public final UnitType unit;
    public final int increment;
    public final int decimals;

    public WeatherSetupDialog( ElteRenFinishFragment fragment, UnitType unit, int increment, int decimals )
    {
        this.fragment = fragment;
        this.unit = unit;
        this.increment = increment;
        this.decimals = decimals;
    }

    @Override
    public final void onAnimationUpdate( ValueAnimator animation )
    {
        int value = (Integer) animation.getAnimatedValue();
        long amount = unit == UnitType.US ? GoalUnitConverter.fromOunces( value ) : value * (long) increment * 1000000L;
        fragment.resultView.setText( GoalFormatter.formatDetailed( amount, unit, fragment.rightToLeft, false, true, decimals ) );
    }
}
