package cups;

import app.billing.ProFeature;

/**
 * A themed set of cup images. A theme with a pro feature is locked until that feature is unlocked
 * (see helpers.CupAccess); the basic theme has none.
 */
public final class CupTheme
{
    public final int id;
    public final String title;
    public final ProFeature proFeature;

    public CupTheme( int id, String title, ProFeature proFeature )
    {
        this.id = id;
        this.title = title;
        this.proFeature = proFeature;
    }
}
