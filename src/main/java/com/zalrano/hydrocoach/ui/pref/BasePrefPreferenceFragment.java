/*
 * Base for XML-backed settings screens hosted by a PrefHostActivity. onCreate reads the sub-key
 * arguments, taking them from saved state when restoring, and lets the subclass react through
 * onArgumentsReady. It then inflates the subclass resource into a fixed shared-preferences file,
 * appends any extra preferences, and registers every keyed preference one category level deep,
 * wiring click and change listeners and calling onPreferenceBound for each. Framework change and
 * click callbacks are routed by preference type to protected hooks. onDestroy releases observable
 * preferences at the same depth, and on save the sub-key state is written back under the keys
 * onCreate reads.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerPreferenceFragment;
import com.zalrano.hydrocoach.ui.components.preference.FirebaseCheckBoxPreference;
import com.zalrano.hydrocoach.ui.components.preference.ObservablePreference;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public abstract class BasePrefPreferenceFragment extends BaseScreenTrackerPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, PrefDataListener {

    protected PrefHostActivity host;

    /**
     * Optional sub-key taken from the arguments or saved state; null when none was supplied.
     */
    protected String subKey = null;
    /**
     * Stays false when the bundle omits the flag.
     */
    protected boolean fireOnClick = false;

    /**
     * Wires one preference to this fragment. A preference without a key is skipped entirely, so it
     * gets no listeners and no hook calls. onPreferenceRegistered runs before any listener is set,
     * onPreferenceBound after all of them.
     */
    private void registerPreference(Preference pref) {
        if (pref == null || TextUtils.isEmpty(pref.getKey())) {
            return;
        }
        onPreferenceRegistered(pref.getKey(), pref);
        // Any selectable preference gets the click listener whatever its type, so its clicks reach
        // onPreferenceClick and then onPreferenceClicked.
        if (pref.isSelectable()) {
            //for clickable stuff
            pref.setOnPreferenceClickListener(this);
        }
        if (pref instanceof ObservablePreference) {
            pref.setOnPreferenceChangeListener(this);
        }
        if (pref instanceof RingtonePreference) {
            pref.setOnPreferenceChangeListener(this);
        }
        // FirebaseCheckBoxPreference gets no change listener here, matching its exclusion in
        // onPreferenceChange.
        if (pref instanceof CheckBoxPreference && !(pref instanceof FirebaseCheckBoxPreference)) {
            pref.setOnPreferenceChangeListener(this);
        }
        if (pref instanceof SwitchPreference) {
            pref.setOnPreferenceChangeListener(this);
        }
        onPreferenceBound(pref.getKey(), pref);
    }

    @Override
    public String getScreenName() {
        if (host == null) {
            return null;
        }
        return host.getScreenName();
    }

    protected void onArgumentsReady(Bundle savedInstanceState, Bundle arguments) {
    }

    @Override
    public void onUserLoaded(FirebaseUser user) {
    }

    @Override
    public void onSnapshotReceived(DataSnapshot snapshot) {
    }

    protected void onPreferenceRegistered(String key, Preference preference) {
    }

    public abstract int getPreferenceResId();

    public abstract List<Preference> getExtraPreferences();

    /**
     * Always installs a fresh Bundle, even when both values are omitted, so getArguments is
     * non-null afterwards. An empty sub-key or a null flag is simply not stored, and onCreate then
     * reads null and false.
     */
    public void setSubKeyArguments(String subKey, Boolean fireOnClick) {
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(subKey)) {
            arguments.putString("arg.sub.key", subKey);
        }
        if (fireOnClick != null) {
            arguments.putBoolean("arg.sub.key.fire.onclick", fireOnClick);
        }
        setArguments(arguments);
    }

    /**
     * These change hooks return false by default. Under the preference framework's contract a
     * false result rejects the new value, so a subclass returns true to let it be stored.
     */
    protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        return false;
    }

    protected boolean onRingtoneChanged(String key, RingtonePreference preference, String ringtone) {
        return false;
    }

    protected boolean onSwitchChanged(String key, SwitchPreference preference, boolean newValue) {
        return false;
    }

    public abstract boolean onPreferenceClicked(String key, Preference preference);

    public abstract void onPreferenceBound(String key, Preference preference);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast precondition: the hosting activity must be a PrefHostActivity.
        host = (PrefHostActivity) getActivity();

        // saved state takes precedence over the initial arguments
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        // When restoring, the saved bundle replaces the arguments entirely. The sub-key and flag
        // therefore survive recreation only because onSaveInstanceState writes them under the same
        // keys.
        if (arguments != null) {
            subKey = arguments.getString("arg.sub.key");
            fireOnClick = arguments.getBoolean("arg.sub.key.fire.onclick", false);
        }

        // Runs before setTitle and before the preference list is built, so subclasses can prepare
        // state that getTitle and getExtraPreferences depend on.
        onArgumentsReady(savedInstanceState, arguments);

        host.setTitle(getTitle());

        // Must precede addPreferencesFromResource so the inflated preferences read and persist
        // their values in this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");
        addPreferencesFromResource(getPreferenceResId());

        // special additions here
        List<Preference> extraPreferences = getExtraPreferences();
        // A null or empty list adds nothing. Extras go after the XML entries, so they appear last
        // and are still reached by the registration loop below.
        if (extraPreferences != null && extraPreferences.size() > 0) {
            for (Preference extraPref : extraPreferences) {
                getPreferenceScreen().addPreference(extraPref);
            }
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Walks only the top level and one level of categories. Preferences nested deeper, or
        // inside nested screens, are never registered.
        int count = preferenceScreen.getPreferenceCount();
        Preference pref;
        for (int i = 0; i < count; i++) {
            pref = preferenceScreen.getPreference(i);
            if (pref instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) pref;
                for (int ci = 0; ci < category.getPreferenceCount(); ci++) {
                    pref = category.getPreference(ci);
                    registerPreference(pref);
                }
            } else {
                registerPreference(pref);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the one-level walk of onCreate, releasing each ObservablePreference before the
        // framework teardown in super.onDestroy.
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        int count = preferenceScreen.getPreferenceCount();
        Preference pref;
        for (int i = 0; i < count; i++) {
            pref = preferenceScreen.getPreference(i);
            if (pref instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) pref;
                for (int ci = 0; ci < category.getPreferenceCount(); ci++) {
                    pref = category.getPreference(ci);
                    if (pref instanceof ObservablePreference) {
                        ((ObservablePreference) pref).release();
                    }
                }
            } else if (pref instanceof ObservablePreference) {
                ((ObservablePreference) pref).release();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The ringtone check comes first, and its new value is cast to String. For checkboxes and
        // switches the value is unboxed to boolean, and a null value skips those branches. Any
        // other preference type returns false.
        if (preference != null && preference instanceof RingtonePreference) {
            String ringtone = (String) newValue;
            return onRingtoneChanged(preference.getKey(), (RingtonePreference) preference, ringtone);
        } else if (preference != null && preference instanceof CheckBoxPreference
                && !(preference instanceof FirebaseCheckBoxPreference)
                && newValue != null) {
            boolean isChecked = (boolean) newValue;
            return onCheckBoxChanged(preference.getKey(), (CheckBoxPreference) preference, isChecked);
        } else if (preference != null && preference instanceof SwitchPreference
                && newValue != null) {
            boolean isChecked = (boolean) newValue;
            return onSwitchChanged(preference.getKey(), (SwitchPreference) preference, isChecked);
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A keyless preference reports the click as unhandled, so the framework's default click
        // handling proceeds.
        if (preference == null || TextUtils.isEmpty(preference.getKey())) {
            return false;
        }
        return onPreferenceClicked(preference.getKey(), preference);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DatePickerFactory.configureMenu(getActivity(), menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A screen created with a sub-key gets that sub-key back after recreation, even though
        // onCreate then ignores the original arguments.
        outState.putString("arg.sub.key", subKey);
        outState.putBoolean("arg.sub.key.fire.onclick", fireOnClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host after each resume; skipped when no host was captured.
        if (host != null) {
            host.onFragmentResumed();
        }
    }
}
