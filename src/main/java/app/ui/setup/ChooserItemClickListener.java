/*
 * Handles a tap on a row in one of two chooser lists, then hands the choice back and closes the
 * dialog. The mode fixed at construction picks the branch and also the owner's concrete type. Mode
 * 0 treats the owner as a LifestyleChooserDialog and turns the row into an ActivityLevel code. Any
 * other mode treats it as an OptionsDialog and turns the row into a manual temperature. The result
 * goes to the owner's target fragment with result code -1, and the target is cleared afterwards.
 * Only the weather branch falls back to a SettingsHost activity when there is no target.
 */
package app.ui.setup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.ActivityLevel;
import app.settings.SettingsHost;

public final class ChooserItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final DialogFragment owner;

    public ChooserItemClickListener(DialogFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The owner must be the type its mode expects; for example, a LifestyleChooserDialog given
        // any mode other than 0 fails the cast in the default branch.
        switch (this.mode) {
            case 0:
                LifestyleChooserDialog dialog = (LifestyleChooserDialog) this.owner;
                Intent intent = new Intent();
                // Rows beyond 3 keep this INACTIVE default. For example, a tap on row 2 stores the
                // code of ACTIVE.
                ActivityLevel selectedValue = ActivityLevel.INACTIVE;
                if (position == 0) {
                    selectedValue = ActivityLevel.INACTIVE;
                } else if (position == 1) {
                    selectedValue = ActivityLevel.NORMAL;
                } else if (position == 2) {
                    selectedValue = ActivityLevel.ACTIVE;
                } else if (position == 3) {
                    selectedValue = ActivityLevel.VERY_ACTIVE;
                }
                intent.putExtra("extra_key_daily_target_setup_lifestyle", selectedValue.code);
                Fragment targetFragment = dialog.getTargetFragment();
                if (targetFragment != null) {
                    // -1 is Activity.RESULT_OK. This branch has no SettingsHost fallback, so with
                    // no target the choice is dropped and the dialog only closes.
                    targetFragment.onActivityResult(dialog.getTargetRequestCode(), -1, intent);
                    dialog.setTargetFragment(null, 0);
                }
                dialog.dismiss();
                return;
            default:
                OptionsDialog dialog2 = (OptionsDialog) this.owner;
                Intent intent2 = new Intent();
                // Picking a row from this list always turns automatic weather off.
                intent2.putExtra("extra_key_daily_target_setup_weather_is_auto", false);
                // Row 0 gives 40, row 1 gives 30, row 2 gives 20, row 3 gives 0, and any other row
                // gives 20. The extra key is the same one the weather confirm button fills from
                // the forecast's Celsius value.
                intent2.putExtra("extra_key_daily_target_setup_weather_temp", position == 0 ? 40 : position == 1 ? 30 : position == 2 ? 20 : position == 3 ? 0 : 20);
                Fragment targetFragment2 = dialog2.getTargetFragment();
                if (targetFragment2 != null) {
                    targetFragment2.onActivityResult(dialog2.getTargetRequestCode(), -1, intent2);
                    dialog2.setTargetFragment(null, 0);
                } else {
                    // With no target fragment, the hosting activity receives the result only if it
                    // implements SettingsHost; otherwise nothing is delivered.
                    FragmentActivity activity = dialog2.getActivity();
                    SettingsHost settingsHost = activity instanceof SettingsHost ? (SettingsHost) activity : null;
                    if (settingsHost != null) {
                        settingsHost.onDialogResult(intent2, -1);
                    }
                }
                dialog2.dismiss();
                return;
        }
    }
}
