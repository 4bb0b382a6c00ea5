package overlay;

import android.app.Activity;

/**
 * Keeps the activity an overlay is shown over, the overlay's type and whether it is shown.
 */
public abstract class OverlayHelper
{
    public final Activity host;
    public final int type;
    public final boolean shown;

    public OverlayHelper( Activity host, int type, boolean shown )
    {
        this.host = host;
        this.type = type;
        this.shown = shown;
    }
}
