/*
 * Copies a check box's checked state into the owning fragment, with the update chosen by a kind
 * fixed at construction. Kinds 0 through 6 each set one option flag on a FeedbackDialog, in the
 * order that dialog wires its check boxes. Any other kind treats the owner as an OptionsDialog. It
 * stores the state and refreshes that dialog's buttons, and, unless buttons are disabled, relabels
 * the negative button and swaps its click listener.
 */
package dialogs;

import com.zalrano.hydrocoach.R;

import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import app.ui.setup.OptionsDialog;
import app.ui.setup.WeatherSetupClickListener;

public final class OptionCheckListener implements CompoundButton.OnCheckedChangeListener
{
    /**
     * The owner must be a FeedbackDialog for kinds 0 to 6 and an OptionsDialog for any other kind,
     * or the cast in onCheckedChanged fails.
     */
    public final int kind;
    public final Fragment owner;

    public OptionCheckListener(final Fragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        switch (this.kind) {
            default: {
                final OptionsDialog optionsDialog = (OptionsDialog)this.owner;
                optionsDialog.checked = b;
                // updateButtons runs after checked is stored, so it sees the new state.
                optionsDialog.updateButtons();
                if (optionsDialog.checked) {
                    if (!optionsDialog.buttonsDisabled) {
                        // -2 is the AlertDialog negative button. Checked shows the details label
                        // with WeatherSetupClickListener kind 0; unchecked restores the cancel
                        // label with kind 1.
                        final Button button = ((AlertDialog)optionsDialog.alertDialog).getButton(-2);
                        button.setText(optionsDialog.getString(R.string.common_details));
                        button.setOnClickListener(new WeatherSetupClickListener(optionsDialog, 0));
                    }
                }
                else if (!optionsDialog.buttonsDisabled) {
                    final Button button = ((AlertDialog)optionsDialog.alertDialog).getButton(-2);
                    button.setText(optionsDialog.getString(R.string.dialog_cancel));
                    button.setOnClickListener(new WeatherSetupClickListener(optionsDialog, 1));
                }
                break;
            }
            case 6: {
                ((FeedbackDialog)this.owner).optionOther = b;
                break;
            }
            case 5: {
                ((FeedbackDialog)this.owner).optionReminder = b;
                break;
            }
            case 4: {
                ((FeedbackDialog)this.owner).optionAds = b;
                break;
            }
            case 3: {
                ((FeedbackDialog)this.owner).optionTranslation = b;
                break;
            }
            case 2: {
                ((FeedbackDialog)this.owner).optionComplicated = b;
                break;
            }
            case 1: {
                ((FeedbackDialog)this.owner).optionFunctions = b;
                break;
            }
            case 0: {
                ((FeedbackDialog)this.owner).optionDesign = b;
                break;
            }
        }
    }
}
