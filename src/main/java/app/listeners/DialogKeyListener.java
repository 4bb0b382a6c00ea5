package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import app.ui.setup.LifestyleChooserDialog;

/**
 * Key listener of the lifestyle chooser (kind 2, the only kind built): the back key reports a
 * cancel (result code 0) to the target fragment once, then lets the dialog close as usual.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener
{
    public final Object owner;
    public final int kind;

    public DialogKeyListener( Object owner, int kind )
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
    {
        LifestyleChooserDialog chooser = (LifestyleChooserDialog) owner;
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && chooser.getTargetFragment() != null ) {
            chooser.getTargetFragment().onActivityResult( chooser.getTargetRequestCode(), 0, new Intent() );
            chooser.setTargetFragment( null, 0 );
        }
        return false;
    }
}
