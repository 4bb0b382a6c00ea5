package app.units;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats an amount (nanoliters) with its unit: whole milliliters for metric, fluid ounces with
 * at most one decimal for US.
 */
public final class AmountFormatter
{
    public final UnitType unit;
    /**
     * Whether the unit follows the number ("330 ml" or "330").
     */
    public boolean showUnitSuffix = true;
    /**
     * Whether fluid ounces keep their decimal; false rounds them to whole ones.
     */
    public boolean keepPrecision = true;
    private final NumberFormat numberFormat;

    public AmountFormatter( UnitType unit )
    {
        this( unit, Locale.getDefault() );
    }

    public AmountFormatter( UnitType unit, Locale locale )
    {
        this.unit = unit;
        this.numberFormat = NumberFormat.getNumberInstance( locale );
    }

    public String format( long amount )
    {
        numberFormat.setMaximumFractionDigits( unit == UnitType.US && keepPrecision ? 1 : 0 );
        if ( unit == UnitType.US ) {
            String number = numberFormat.format( GoalUnitConverter.toOunces( amount ) );
            return showUnitSuffix ? number + " " + GoalUnitConverter.unitSymbols[0] : number;
        }
        String number = numberFormat.format( GoalUnitConverter.toMilliliters( amount ) );
        return showUnitSuffix ? number + " " + GoalUnitConverter.unitSymbols[1] : number;
    }
}
