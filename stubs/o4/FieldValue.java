/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Value of one field.
 */
package o4;

public final class FieldValue
{
    public final int format;
    public boolean isSet;
    public float floatValue;

    public FieldValue( int format )
    {
        this.format = format;
    }

    public float asFloat()
    {
        if ( !isSet )
        {
            throw new IllegalStateException( "Value is not set." );
        }
        return floatValue;
    }
}
