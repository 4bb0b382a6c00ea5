/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Field; format 2 = float.
 */
package o4;

public final class DataField
{
    public static final DataField VOLUME = new DataField( "volume", 2 );
    public static final DataField WEIGHT = new DataField( "weight", 2 );

    public final String name;
    public final int format;

    private DataField( String name, int format )
    {
        this.name = name;
        this.format = format;
    }
}
