package cups;

/**
 * Cup-type names as analytics parameters ("cup_type"), like CupThemes: the id itself is the name.
 */
public final class CupTypes
{
    private CupTypes()
    {
    }

    public static String getName( int cupTypeId )
    {
        return String.valueOf( cupTypeId );
    }
}
