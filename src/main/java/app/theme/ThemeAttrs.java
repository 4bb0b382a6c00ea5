/*
 * Holds one shared table of twelve attribute ids in a fixed order; the class has no other members.
 */
package app.theme;

public abstract class ThemeAttrs
{
    public final static int[] attrs = new int[]{
        16842948,
        16842987,
        16842993,
        2130969014,
        2130969015,
        2130969016,
        2130969017,
        2130969018,
        2130969361,
        2130969675,
        2130969753,
        2130969769
    };
}
