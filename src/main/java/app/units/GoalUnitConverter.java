package app.units;

import java.util.Locale;

/**
 * Amount conversions. Amounts are nanoliters (1 ml = 1,000,000); a US fluid ounce is
 * 29,573,529 nl, as the code uses it.
 */
public final class GoalUnitConverter
{
    public static final double NL_PER_US_FL_OZ = 2.9573529E07;

    /**
     * Unit labels of a volume: US first, then metric.
     */
    public static final String[] unitSymbols = { "fl oz", "ml" };

    /**
     * The unit a new user starts with: US when the device's region is the United States, metric
     * elsewhere.
     */
    public static UnitType getPreferredUnit()
    {
        return "US".equals( Locale.getDefault().getCountry() ) ? UnitType.US : UnitType.METRIC;
    }

    public static long toMilliliters( long amount )
    {
        return Math.round( amount / 1000000.0 );
    }

    /**
     * Whole milliliters of an amount, as a metric input field shows them.
     */
    public static long amountToMetric( long amount )
    {
        return toMilliliters( amount );
    }

    public static long fromOunces( double ounces )
    {
        return Math.round( ounces * NL_PER_US_FL_OZ );
    }

    public static double toOunces( long amount )
    {
        return amount / NL_PER_US_FL_OZ;
    }

    /**
     * A temperature for display: °C for metric, °F for US; an unknown temperature gives "-".
     */
    public static String formatTemperature( Integer celsius, UnitType unit )
    {
        if ( celsius == null ) {
            return "-";
        }
        if ( unit == UnitType.US ) {
            return Math.round( celsius * 9 / 5.0 + 32 ) + " °F";
        }
        return celsius + " °C";
    }

    /**
     * The amount of a cup nothing else gives an amount for: 330 ml, or 335 ml for US (the old
     * defaults).
     */
    public static long getDefaultCupAmount( UnitType unit )
    {
        return unit == UnitType.US ? 335000000L : 330000000L;
    }
}
