package app.choices;

/**
 * One row of a choice dialog: a title and an icon.
 */
public final class ChoiceItem
{
    public final String title;
    public final int iconResId;

    public ChoiceItem( String title, int iconResId )
    {
        this.title = title;
        this.iconResId = iconResId;
    }
}
