/*
 * Cancel listener with no state; each cancel dismisses the dialog that reported it.
 */
package T2;

import android.content.DialogInterface;

/**
 * Closes a cancelled dialog.
 */
public final class DismissCallback implements DialogInterface.OnCancelListener
{
    @Override
    public void onCancel( DialogInterface dialog )
    {
        dialog.dismiss();
    }
}
