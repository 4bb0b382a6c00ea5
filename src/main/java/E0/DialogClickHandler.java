package E0;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button of a gated screen's dialog. Kind 4, the data issue dialog: the screen cannot go on, so
 * the dialog closes and the screen finishes.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    public final Activity activity;
    public final int kind;

    public DialogClickHandler( Activity activity, int kind )
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
        if ( kind == 4 ) {
            activity.finish();
        }
    }
}
