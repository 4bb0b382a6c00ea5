package format;

import java.util.Locale;

import app.units.GoalUnitConverter;
import app.units.UnitType;

/**
 * Goal amounts (nanoliters) as the goal calculator shows them: litres for metric ("2.5 L"), whole
 * fluid ounces for US ("85 fl oz"); the number is written with a '.' (the finish page counts the
 * decimals after it). Right-to-left layouts put the unit first. The presets are the fixed goals the
 * finish page offers beside the calculated one.
 */
public final class GoalFormatter
{
    public static final long[] metricPresets = {
            1500000000L, 2000000000L, 2500000000L, 3000000000L, 3500000000L, 4000000000L };
    public static final long[] usPresets = {
            GoalUnitConverter.fromOunces( 48 ), GoalUnitConverter.fromOunces( 64 ), GoalUnitConverter.fromOunces( 80 ),
            GoalUnitConverter.fromOunces( 96 ), GoalUnitConverter.fromOunces( 112 ), GoalUnitConverter.fromOunces( 128 ) };

    private GoalFormatter()
    {
    }

    public static String format( long amount, UnitType unit, boolean rightToLeft )
    {
        return formatDetailed( amount, unit, rightToLeft, false, true, -1 );
    }

    /**
     * @param multiline the unit goes on a line of its own
     * @param withUnit  whether the unit is shown at all
     * @param decimals  digits after the point; -1 = as many as the amount needs (at most two)
     */
    public static String formatDetailed( long amount, UnitType unit, boolean rightToLeft, boolean multiline, boolean withUnit,
                                         int decimals )
    {
        String number;
        String symbol;
        if ( unit == UnitType.US ) {
            number = String.valueOf( Math.round( GoalUnitConverter.toOunces( amount ) ) );
            symbol = GoalUnitConverter.unitSymbols[0];
        }
        else {
            double litres = GoalUnitConverter.toMilliliters( amount ) / 1000.0;
            if ( decimals < 0 ) {
                number = String.format( Locale.US, "%.2f", litres );
                number = number.replaceAll( "0+$", "" );
                if ( number.endsWith( "." ) ) {
                    number = number.substring( 0, number.length() - 1 );
                }
            }
            else {
                number = String.format( Locale.US, "%." + decimals + "f", litres );
            }
            symbol = "L";
        }
        if ( !withUnit ) {
            return number;
        }
        String separator = multiline ? "\n" : " ";
        return rightToLeft ? symbol + separator + number : number + separator + symbol;
    }
}
