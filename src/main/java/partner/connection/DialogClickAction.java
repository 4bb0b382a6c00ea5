/*
 * Dialog button listener that, when it has a target, takes the target's owner and calls
 * onDialogButtonClicked on that fragment's host activity. Both kinds follow the same path, and a
 * null target makes the click do nothing.
 */
package partner.connection;

import android.content.DialogInterface;

import app.settings.PartnerConnectionPrefFragment;

import callbacks.DialogListenerHolder;

public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConfigTarget target;

    public DialogClickAction(PartnerConnection connection, ConfigTarget target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // The casts throw ClassCastException unless the target is a DialogListenerHolder
                // whose owner is a PartnerConnectionPrefFragment.
                ConfigTarget target = this.target;
                if (target != null) {
                    ((PartnerConnectionPrefFragment) ((DialogListenerHolder) target).owner).hostActivity.onDialogButtonClicked();
                    break;
                }
                break;
            default:
                ConfigTarget target2 = this.target;
                if (target2 != null) {
                    ((PartnerConnectionPrefFragment) ((DialogListenerHolder) target2).owner).hostActivity.onDialogButtonClicked();
                    break;
                }
                break;
        }
    }
}
