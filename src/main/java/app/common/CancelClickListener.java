package app.common;

import android.content.DialogInterface;

import app.ui.setup.WeightChooserDialog;
import app.util.AmountComparator;

/**
 * Button listener of the amount dialog (kind 5, the only kind built). The dialog puts its own
 * submit on the positive button's view in onStart, so this runs only if that did not happen: it
 * hides the keyboard and leaves no value, so the dismiss reports a cancel.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener
{
    public final Object owner;
    public final int kind;

    public CancelClickListener( Object owner, int kind )
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        WeightChooserDialog chooser = (WeightChooserDialog) owner;
        AmountComparator.hideKeyboard( chooser.input );
        chooser.pendingValue = null;
    }
}
