package app.model;

/**
 * The user's activity level (lifestyle). The code is what lfstl/&lt;day&gt; stores and what the
 * choosers put in their tags (10 to 40); the ordinal orders the levels from inactive to very
 * active.
 */
public enum ActivityLevel
{
    INACTIVE( 10 ),
    NORMAL( 20 ),
    ACTIVE( 30 ),
    VERY_ACTIVE( 40 );

    /**
     * The level used while none is stored.
     */
    public static final ActivityLevel DEFAULT = NORMAL;

    public final int code;

    ActivityLevel( int code )
    {
        this.code = code;
    }

    /**
     * The level with this code, or null for an unknown code.
     */
    public static ActivityLevel fromCode( int code )
    {
        for ( ActivityLevel level : values() ) {
            if ( level.code == code ) {
                return level;
            }
        }
        return null;
    }
}
