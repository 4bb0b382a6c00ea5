/*
 * Display settings screen, covering the app theme, the widget theme, a transparent widget
 * background and a notification theme checkbox. Theme modes are picked in a single-choice dialog
 * handled by ChoiceClickListener (mode 0 for the app, 1 for the widget), or toggled by a switch or
 * checkbox. setAppTheme and setWidgetTheme both update the cached AppPreferences field and its
 * SharedPreferences key, send an UPDATE_ALL_WIDGETS bundle, and redraw row summaries. The widget
 * and notification modes are cached in nullable fields that are read from SharedPreferences the
 * first time they are found null. Summaries and preselection treat ordinal 0 as light, 1 as dark
 * and anything else as follow system.
 */
package app.settings;

import com.zalrano.hydrocoach.R;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.intake.tasks.DialogDismissListener;
import app.runtime.AppConfig;
import androidx.appcompat.app.AlertDialog;
import app.reminder.RecaptchaTokenRequest;
import app.prefs.AppPreferences;
import util.Ordinals;

import com.bumptech.glide.c_2;
import com.google.common.util.concurrent.w_2;

import java.util.List;

public class DisplayPrefFragment extends PreferenceListFragment
{
    @Override
    public String getFragmentTag() {
        // The tag equals the key of the root settings screen, as in HelpPrefFragment.
        return "PrefFragmentRoot";
    }

    @Override
    public String getKey() {
        return "PrefFragmentDisplay";
    }

    @Override
    public String getTitle() {
        return getString(R.string.category_title_display_settings);
    }

    @Override
    public List<Integer> getExtraPreferences() {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public int getPreferenceXmlResId() {
        return R.xml.pref_fragment_display;
    }

    // LISTENERS

    @Override
    public boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean value) {
        // The checkbox can only give dark (2) when checked or light (1) when not; follow system is
        // reached only through the dialog.
        if (key.equals(getString(R.string.pref_widget_theme)))
            setWidgetTheme(value ? 2 : 1);
        else if (key.equals(getString(R.string.pref_key_transparent_widget_background))) {
            hostActivity.reloadPreferences();
            AppPreferences prefs = AppPreferences.getInstance(getActivity());
            // The cached field and the stored boolean are both set. The checkbox is then read back
            // from isTransparentWidgetBackground(), so it shows the value that was saved.
            prefs.useTransparentWidgetBackground = value;
            prefs.sharedPreferences.edit().putBoolean("useTransparentWidgetBackground", prefs.useTransparentWidgetBackground).apply();
            preference.setChecked(AppPreferences.getInstance(getActivity()).isTransparentWidgetBackground());
            Bundle bundle = new Bundle();
            bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
            RecaptchaTokenRequest.handleUpdateBundle(getActivity(), bundle, AppConfig.getTracker());
            // The host's dialog is dismissed only after the widget update has been sent.
            hostActivity.dismissDialog();
        } else if (key.equals(getString(R.string.pref_key_notification_theme))) {
        }
        // Returns false for every key, including the ones it handled.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference, String key)
    {
        if (key.equals(getString(R.string.pref_dark_mode)))
        {
            // This mode is passed to the listener as its current value and also decides which
            // choice is preselected.
            int currentMode = AppPreferences.getInstance(getActivity()).getAppTheme();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pref_title_choose_theme);
            builder.setCancelable(true);
            // The label order must match ChoiceClickListener's mapping: choice 0 saves 1 (light),
            // 1 saves 2 (dark), 2 saves 3 (follow system).
            String[] dialogChoice = {getString(R.string.dialog_button_light), getString(R.string.dialog_button_dark), getString(R.string.dialog_button_follow_system)};

            int index = 0;
            // Ordinal 0 preselects light, 1 preselects dark, and anything else preselects follow
            // system.
            switch (Ordinals.ordinal(currentMode))
            {
                case 0:
                    break;
                case 1:
                    index = 1;
                    break;
                default:
                    index = 2;
                    break;
            }

            // Listener mode 0 sends the pick to setAppTheme.
            builder.setSingleChoiceItems(dialogChoice, index, new ChoiceClickListener(currentMode, 0, this));
            // The widget dialog below uses code 8 instead of 7.
            builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(7));
            builder.create().show();

            return true;
        }

        else if (key.equals(getString(R.string.pref_widget_theme)))
        {
            final AppPreferences prefs = AppPreferences.getInstance(getActivity());
            FragmentActivity activity = getActivity();
            if (prefs.widgetThemeId == null)
            {
                // The cache is filled only while null, using -1 when the key is absent. Later
                // calls reuse the field, so setWidgetTheme must keep it current.
                prefs.widgetThemeId = prefs.sharedPreferences.getInt("appWidgetThemeId", -1);
            }
            int currentMode = androidx.fragment.app.s.f(prefs.widgetThemeId);
            // Mode 4 resolves to dark (2) or light (1)
            if (currentMode == 4)
            {
                currentMode = w_2.C(activity) ? 2 : 1;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pref_title_choose_theme);
            builder.setCancelable(true);
            String[] dialogChoice = {getString(R.string.dialog_button_light), getString(R.string.dialog_button_dark), getString(R.string.dialog_button_follow_system)};

            int index = 0;
            switch (Ordinals.ordinal(currentMode))
            {
                case 0:
                    break;
                case 1:
                    index = 1;
                    break;
                default:
                    index = 2;
                    break;
            }

            // Listener mode 1 sends the pick to setWidgetTheme.
            builder.setSingleChoiceItems(dialogChoice, index, new ChoiceClickListener(currentMode, 1, this));
            builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(8));
            builder.create().show();

            return true;
        }

        return false;
    }

    @Override
    public void onSwitchChanged(String key, boolean value)
    {
        if (key.equals(getString(R.string.pref_dark_mode)))
        {
            // Switch on saves dark (2), switch off saves light (1).
            setAppTheme(value ? 2 : 1);
        }
    }


    @Override
    public void onPreferenceBound(Preference preference, String key)
    {
        if (key.equals(getString(R.string.pref_dark_mode)))
        {
            // Uses the same summary mapping that setAppTheme applies after a change.
            int currentMode = AppPreferences.getInstance(getActivity()).getAppTheme();
            switch (Ordinals.ordinal(currentMode))
            {
                case 0:
                    preference.setSummary(getString(R.string.dialog_button_light));
                    break;
                case 1:
                    preference.setSummary(getString(R.string.dialog_button_dark));
                    break;
                default:
                    preference.setSummary(getString(R.string.dialog_button_follow_system));
                    break;
            }
        }

        else if (key.equals(getString(R.string.pref_widget_theme)))
        {
            updateThemeSummary(preference);
        }

        else if (key.equals(getString(R.string.pref_key_transparent_widget_background)))
        {
            ((CheckBoxPreference) preference).setChecked(AppPreferences.getInstance(getActivity()).isTransparentWidgetBackground());
        }

        else if (key.equals(getString(R.string.pref_key_notification_theme)))
        {
            final AppPreferences prefs = AppPreferences.getInstance(getActivity());
            FragmentActivity activity = getActivity();
            if (prefs.notificationThemeId == null)
            {
                // Same lazy load as the widget mode, but under the "appNotificationThemeId" key.
                prefs.notificationThemeId = prefs.sharedPreferences.getInt("appNotificationThemeId", -1);
            }
            // The checkbox is checked only when the resolved mode is 2.
            int currentMode = androidx.fragment.app.s.f(prefs.notificationThemeId);
            // Mode 4 resolves to dark (2) or light (1)
            if (currentMode == 4)
            {
                currentMode = w_2.C(activity) ? 2 : 1;
            }

            ((CheckBoxPreference) preference).setChecked(currentMode == 2);
        }
    }


    // FRAGMENT INTERNAL
    public final void setAppTheme(int newMode)
    {
        // Save setting to preferences
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        // The cached field and the stored int are set from the same converted value, so in-memory
        // and persisted reads agree.
        prefs.appThemeId = androidx.fragment.app.s.m(newMode);
        prefs.sharedPreferences.edit().putInt("appThemeId", androidx.fragment.app.s.m(newMode)).apply();

        // Update widgets
        Bundle bundle = new Bundle();
        bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
        // Widgets are asked to update before the host list is refreshed.
        RecaptchaTokenRequest.handleUpdateBundle(getActivity(), bundle, AppConfig.getTracker());

        // Refresh the host
        hostActivity.refreshList();

        // Update info text in this preference
        try
        {
            // findPreference returns null when the row is absent. The summary calls would then
            // throw, and the catch below hands the exception to c_2.s instead of failing the save.
            Preference dark = findPreference(getString(R.string.pref_dark_mode));
            int currentMode = AppPreferences.getInstance(getActivity()).getAppTheme();
            switch (Ordinals.ordinal(currentMode))
            {
                case 0:
                    dark.setSummary(getString(R.string.dialog_button_light));
                    break;
                case 1:
                    dark.setSummary(getString(R.string.dialog_button_dark));
                    break;
                default:
                    dark.setSummary(getString(R.string.dialog_button_follow_system));
                    break;
            }

            Preference widget = findPreference(getString(R.string.pref_widget_theme));
            // The widget row's summary is recomputed here as well, from the cached widget mode.
            updateThemeSummary(widget);
        }
        catch (Exception e)
        {
            c_2.s(e);
        }

        // Runs after the try block, so it runs even when a summary update failed.
        w_2.a(newMode);
    }


    /**
     * Unlike setAppTheme, this neither refreshes the host list nor calls w_2.a; it only redraws
     * the widget row.
     */
    public final void setWidgetTheme(int newMode)
    {
        // Save setting to preferences
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        // Updating the cached field matters, because updateThemeSummary reloads from
        // SharedPreferences only when the field is null and would otherwise show the old mode.
        prefs.widgetThemeId = androidx.fragment.app.s.m(newMode);
        prefs.sharedPreferences.edit().putInt("appWidgetThemeId", androidx.fragment.app.s.m(newMode)).apply();

        // Update widgets
        Bundle bundle = new Bundle();
        bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
        RecaptchaTokenRequest.handleUpdateBundle(getActivity(), bundle, AppConfig.getTracker());

        // Update info text in this preference
        try
        {
            Preference widget = findPreference(getString(R.string.pref_widget_theme));
            updateThemeSummary(widget);
        }
        catch (Exception e)
        {
            c_2.s(e);
        }
    }


    /**
     * Resolves the widget mode in the same way as the widget dialog and writes the matching
     * summary. The row must be non-null; the setters call this inside try blocks, and
     * onPreferenceBound passes the row being bound.
     */
    public final void updateThemeSummary(Preference widget) {
        final AppPreferences prefs = AppPreferences.getInstance(getActivity());
        FragmentActivity activity = getActivity();
        if (prefs.widgetThemeId == null)
        {
            prefs.widgetThemeId = prefs.sharedPreferences.getInt("appWidgetThemeId", -1);
        }
        int currentMode = androidx.fragment.app.s.f(prefs.widgetThemeId);
        // Mode 4 resolves to dark (2) or light (1)
        if (currentMode == 4)
        {
            currentMode = w_2.C(activity) ? 2 : 1;
        }

        // Ordinal 0 shows light, 1 shows dark, and any other value shows follow system.
        switch (Ordinals.ordinal(currentMode)) {
            case 0:
                widget.setSummary(getString(R.string.dialog_button_light));
                break;
            case 1:
                widget.setSummary(getString(R.string.dialog_button_dark));
                break;
            default:
                widget.setSummary(getString(R.string.dialog_button_follow_system));
                break;
        }
    }
}
