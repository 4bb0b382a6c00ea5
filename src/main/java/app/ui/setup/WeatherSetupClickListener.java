/*
 * Click handler for OptionsDialog views, where the mode picks one of three actions. Mode 0 opens
 * the subscription screen. Mode 1 closes the dialog with a cancelled result: it goes to the target
 * fragment, which is then cleared, or else to a SettingsHost activity with null data. Any other
 * mode opens the fullscreen Places autocomplete. That path needs connectivity, sets up the Places
 * SDK on first use and launches through the owner's placePickerLauncher. If the device is offline,
 * a centred toast appears instead.
 */
package app.ui.setup;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.SettingsHost;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

import app.util.AmountComparator;

public final class WeatherSetupClickListener implements View.OnClickListener {
    public final int mode;
    public final OptionsDialog owner;

    public WeatherSetupClickListener(OptionsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                OptionsDialog dialog = owner;
                // Request code 1042 brings the subscription result back to this dialog's own
                // onActivityResult. The values 5 and 21 are passed through unchanged.
                dialog.startActivityForResult(SubscribeActivity.createIntent(dialog.getActivity(), 5, 21), 1042);
                return;
            case 1:
                OptionsDialog closingDialog = owner;
                Fragment fragment = closingDialog.getTargetFragment();
                if (fragment != null) {
                    // Result code 0 is RESULT_CANCELED, sent with an empty intent.
                    fragment.onActivityResult(closingDialog.getTargetRequestCode(), 0, new Intent());
                    closingDialog.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity = closingDialog.getActivity();
                    SettingsHost settingsHost = activity instanceof SettingsHost ? (SettingsHost) activity : null;
                    if (settingsHost != null) {
                        settingsHost.onDialogResult(null, 0);
                    }
                }
                closingDialog.dismiss();
                return;
            default:
                OptionsDialog pickerDialog = owner;
                if (AmountComparator.isOnline(pickerDialog.getActivity())) {
                    // Places only needs initialising once per process, so repeated taps skip this
                    // step.
                    if (!Places.isInitialized()) {
                        Places.initialize(pickerDialog.requireContext().getApplicationContext(), pickerDialog.getString(R.string.API_KEY));
                    }
                    // Only the name and LatLng are requested, which are exactly the two values
                    // WeatherCallback reads from the picked place.
                    List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG);
                    Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields).build(pickerDialog.requireContext());
                    pickerDialog.placePickerLauncher.launch(intent);
                    return;
                }
                // Duration 1 is LENGTH_LONG and gravity 17 is Gravity.CENTER.
                Toast toast = Toast.makeText(pickerDialog.getActivity(), pickerDialog.getString(R.string.header_no_connectivity), 1);
                toast.setGravity(17, 0, 0);
                toast.show();
                return;
        }
    }
}
