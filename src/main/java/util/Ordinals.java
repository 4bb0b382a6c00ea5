package util;

/**
 * Position of a theme mode in the light / dark / follow-system lists: modes are numbered from 1,
 * positions from 0.
 */
public final class Ordinals
{
    public static int ordinal( int mode )
    {
        return mode - 1;
    }
}
