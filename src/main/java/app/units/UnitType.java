package app.units;

/**
 * The unit system. The value is what the profile stores (prf/prof/unit) and what screens pass on
 * (quickgoal.unit, lifestyle_chooser_unit): 1 metric, 2 US, as the old unit constants.
 */
public enum UnitType
{
    METRIC( 1 ),
    US( 2 );

    public final int value;

    UnitType( int value )
    {
        this.value = value;
    }

    /**
     * The unit with this value, or null for an unknown value.
     */
    public static UnitType fromValue( int value )
    {
        for ( UnitType unit : values() ) {
            if ( unit.value == value ) {
                return unit;
            }
        }
        return null;
    }
}
