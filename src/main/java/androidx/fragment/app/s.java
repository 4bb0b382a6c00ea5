package androidx.fragment.app;

/**
 * The app's static helpers that the build tool moved into this package (not part of the fragment
 * library): the helpers of its int-valued enums and some string joins.
 *
 * The enums are ints here: the screen that started another one ("caller"), the pro screen's
 * section, the theme mode (1 light, 2 dark, 3 follow system, 4 as the app), the goal source (1
 * custom, 2 predefined, 3 calculated) and the friend connection type. Such a value is its
 * ordinal + 1; 0 means none. Intents, saved state and preferences store the value itself.
 */
public final class s
{
    /**
     * No caller.
     */
    public static final int b = 0;

    /**
     * No section (the pro screen's default).
     */
    public static final int e = 0;

    private static final int THEME_FOLLOW_SYSTEM = 3;

    // region caller

    /**
     * The caller as an intent or state stores it.
     */
    public static int n( int caller )
    {
        return caller;
    }

    /**
     * The caller a stored value names; none for a missing (negative) value.
     */
    public static int g( int stored )
    {
        return stored < 0 ? b : stored;
    }

    /**
     * The caller's name for analytics.
     */
    public static String j( int caller )
    {
        return String.valueOf( caller );
    }

    // endregion

    // region pro section

    public static int r( int section )
    {
        return section;
    }

    public static int i( int stored )
    {
        return stored < 0 ? e : stored;
    }

    public static String l( int section )
    {
        return String.valueOf( section );
    }

    // endregion

    // region theme mode

    /**
     * The theme mode a stored id names; follow system when none is stored.
     */
    public static int f( Integer stored )
    {
        return stored == null || stored < 1 || stored > 4 ? THEME_FOLLOW_SYSTEM : stored;
    }

    public static int m( int mode )
    {
        return mode;
    }

    // endregion

    // region goal source (tags: 10 custom, 20 predefined, 30 calculated)

    /**
     * The goal source a button's type tag names; 0 for none.
     */
    public static int h( Integer tag )
    {
        return tag == null || tag % 10 != 0 || tag < 10 || tag > 30 ? 0 : tag / 10;
    }

    public static int p( int source )
    {
        return source * 10;
    }

    // endregion

    // region any of these enums

    /**
     * The ordinal of a value (0 for the first).
     */
    public static int index( int value )
    {
        return value - 1;
    }

    public static int ordinalOf( int value )
    {
        return value - 1;
    }

    /**
     * All values of an enum with this many values, in order.
     */
    public static int[] ordinals( int count )
    {
        int[] values = new int[ count ];
        for ( int k = 0; k < count; k++ ) {
            values[ k ] = k + 1;
        }
        return values;
    }

    /**
     * The code a value is stored under (the friend connection type under pub/frnds): the four
     * values are stored as 0 to 3, the codes the app writes there (0 on a reset, 1 on a connection).
     */
    public static int getCode( int value )
    {
        return value - 1;
    }

    // endregion

    // region strings

    public static StringBuilder concat( String a, String b )
    {
        return new StringBuilder( a ).append( b );
    }

    public static String y( String a, String b, String c, String d )
    {
        return a + b + c + d;
    }

    public static String A( StringBuilder builder, String a, String b )
    {
        return builder.append( a ).append( b ).toString();
    }

    public static StringBuilder B( int a, int b, String first, String second, String third )
    {
        return new StringBuilder( first ).append( a ).append( second ).append( b ).append( third );
    }

    // endregion
}
