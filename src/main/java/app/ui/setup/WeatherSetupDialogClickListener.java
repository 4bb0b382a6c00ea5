/*
 * Handles OptionsDialog's dialog-button callbacks, with the mode picking the action. Mode 0
 * confirms: it sends the weather settings with result -1, or result 0 when automatic mode has no
 * place yet. Mode 1 cancels, mode 2 opens the subscription screen, and any other mode reports
 * cancellation without dismissing. Results go to the target fragment, which is cleared after
 * delivery, or else to the hosting activity if it implements SettingsHost. Modes 0 and 1 always
 * dismiss the dialog after reporting.
 */
package app.ui.setup;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.settings.SettingsHost;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

public final class WeatherSetupDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final OptionsDialog owner;

    public WeatherSetupDialogClickListener(OptionsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                OptionsDialog optionsDialog = owner;
                // Automatic mode without a chosen place has nothing to report, so confirming sends
                // the same cancelled result as mode 1. The dialog is still dismissed afterwards.
                if (optionsDialog.isAuto && optionsDialog.placeName == null) {
                    Fragment fragment = optionsDialog.getTargetFragment();
                    if (fragment != null) {
                        int requestCode = optionsDialog.getTargetRequestCode();
                        Intent intent = new Intent();
                        fragment.onActivityResult(requestCode, 0, intent);
                        optionsDialog.setTargetFragment(null, 0);
                    } else {
                        FragmentActivity activity = optionsDialog.getActivity();
                        SettingsHost settingsHost = activity instanceof SettingsHost ? (SettingsHost) activity : null;
                        if (settingsHost != null) {
                            settingsHost.onDialogResult(null, 0);
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    // Temperature and humidity are whatever the owner's fields hold at this
                    // moment; WeatherCallback sets them from the latest forecast.
                    intent.putExtra("extra_key_daily_target_setup_weather_temp", optionsDialog.temperature);
                    intent.putExtra("extra_key_daily_target_setup_weather_humidity", optionsDialog.humidity);
                    intent.putExtra("extra_key_daily_target_setup_weather_is_auto", optionsDialog.isAuto);
                    // In manual mode, the place name, coordinates and icon can still be null, and
                    // they are sent as null extras.
                    intent.putExtra("extra_key_daily_target_setup_weather_place_name", optionsDialog.placeName);
                    intent.putExtra("extra_key_daily_target_setup_weather_coords", optionsDialog.coordinates);
                    intent.putExtra("extra_key_daily_target_setup_weather_icon_name", optionsDialog.iconName);
                    Fragment fragment2 = optionsDialog.getTargetFragment();
                    if (fragment2 != null) {
                        int requestCode2 = optionsDialog.getTargetRequestCode();
                        // -1 is RESULT_OK, so the receiver reads the extras above.
                        fragment2.onActivityResult(requestCode2, -1, intent);
                        optionsDialog.setTargetFragment(null, 0);
                    } else {
                        FragmentActivity activity2 = optionsDialog.getActivity();
                        SettingsHost settingsHost2 = activity2 instanceof SettingsHost ? (SettingsHost) activity2 : null;
                        if (settingsHost2 != null) {
                            settingsHost2.onDialogResult(intent, -1);
                        }
                    }
                }
                optionsDialog.dismiss();
                return;
            // This behaves like the close view in WeatherSetupClickListener mode 1: result 0, then
            // dismiss.
            case 1:
                OptionsDialog cancelledDialog = owner;
                Fragment fragment3 = cancelledDialog.getTargetFragment();
                if (fragment3 != null) {
                    int requestCode3 = cancelledDialog.getTargetRequestCode();
                    Intent intent2 = new Intent();
                    fragment3.onActivityResult(requestCode3, 0, intent2);
                    cancelledDialog.setTargetFragment(null, 0);
                } else {
                    FragmentActivity activity3 = cancelledDialog.getActivity();
                    SettingsHost settingsHost3 = activity3 instanceof SettingsHost ? (SettingsHost) activity3 : null;
                    if (settingsHost3 != null) {
                        settingsHost3.onDialogResult(null, 0);
                    }
                }
                cancelledDialog.dismiss();
                return;
            case 2:
                OptionsDialog subscribeDialog = owner;
                // This is the same subscription launch as WeatherSetupClickListener mode 0, and
                // the dialog stays open.
                subscribeDialog.startActivityForResult(SubscribeActivity.createIntent(subscribeDialog.getActivity(), 5, 21), 1042);
                return;
            // Reports cancellation but never calls dismiss.
            default:
                OptionsDialog optionsDialog2 = owner;
                Fragment fragment4 = optionsDialog2.getTargetFragment();
                if (fragment4 != null) {
                    // If there is a target but no activity, nothing is sent and the target stays
                    // set.
                    if (optionsDialog2.getActivity() != null) {
                        int requestCode4 = optionsDialog2.getTargetRequestCode();
                        Intent intent3 = new Intent();
                        fragment4.onActivityResult(requestCode4, 0, intent3);
                        optionsDialog2.setTargetFragment(null, 0);
                        return;
                    }
                    return;
                }
                FragmentActivity activity4 = optionsDialog2.getActivity();
                SettingsHost settingsHost4 = activity4 instanceof SettingsHost ? (SettingsHost) activity4 : null;
                if (settingsHost4 != null) {
                    settingsHost4.onDialogResult(null, 0);
                    return;
                } else {
                    return;
                }
        }
    }
}
