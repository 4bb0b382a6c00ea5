package cups;

/**
 * Cup-theme names as analytics parameters ("cup_theme"). The themes are known only by their ids
 * (DrinkEntry/CupSize cupThemeId), so the id itself is the name.
 */
public final class CupThemes
{
    private CupThemes()
    {
    }

    public static String getName( int cupThemeId )
    {
        return String.valueOf( cupThemeId );
    }
}
