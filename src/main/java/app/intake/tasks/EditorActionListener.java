/*
 * Routes keyboard actions from text fields to the dialog or input that owns them, and type chooses
 * the owner's class.
 */
package app.intake.tasks;

import android.view.KeyEvent;
import android.widget.TextView;

import editor.SubmittableInput;
import input.NumberInputDialog;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int type;
    public final Object owner;

    public EditorActionListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.type) {
            case 0: {
                FactorChooserDialog chooser = (FactorChooserDialog) this.owner;
                // 6 is EditorInfo.IME_ACTION_DONE; returning false leaves the keyboard's default
                // handling in place.
                if (actionId == 6) {
                    chooser.applyTypedValue();
                } else {
                    chooser.getClass();
                }
                return false;
            }
            case 1: {
                NumberInputDialog inputDialog = (NumberInputDialog) this.owner;
                if (actionId == 6) {
                    inputDialog.applyTypedValue();
                } else {
                    inputDialog.getClass();
                }
                return false;
            }
            default: {
                SubmittableInput submittableInput = (SubmittableInput) this.owner;
                // An Enter key event is consumed on both down and up, but only up (action 1)
                // submits, so one press submits once.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == 1) {
                        submittableInput.submit();
                    }
                    return true;
                }
                // When no Enter key event arrives, the Done action submits too.
                if (actionId == 6) {
                    submittableInput.submit();
                    return true;
                }
                return false;
            }
        }
    }
}
