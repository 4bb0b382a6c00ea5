package app.model;

/**
 * The user's gender as the profile stores it (prf/prof/gndr); the values are the chooser's tags.
 */
public enum Gender
{
    FEMALE( 1 ),
    MALE( 2 ),
    NON_BINARY( 3 ),
    NOT_SET( 0 );

    public final int value;

    Gender( int value )
    {
        this.value = value;
    }

    /**
     * The gender with this value; NOT_SET for any other value.
     */
    public static Gender fromValue( int value )
    {
        for ( Gender gender : values() ) {
            if ( gender.value == value ) {
                return gender;
            }
        }
        return NOT_SET;
    }
}
