/*
 * Shows the settings screen for one partner connection, named by a partner id that must come from
 * the arguments, saved state or an earlier value, or setup throws. The id resolves a
 * PartnerConnection, whose info decides which import checkboxes (types 10, 11) and export
 * checkboxes (types 20, 21) are built under their own categories. Each checkbox key is the
 * transaction type plus a fixed suffix, and click and bind handling parse that suffix back into
 * the type. A box shows checked only when the type is enabled in settings and its permission is
 * granted. The connection is initialised with UI resolution on resume and destroyed on pause.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import app.handler.SwitchHandler;
import callbacks.DialogListenerHolder;
import com.zalrano.hydrocoach.R;
import partner.connection.PartnerConnection;
import callbacks.DrinksResultHandler;
import app.util.AmountComparator;

import java.util.ArrayList;
import java.util.List;

public class PartnerConnectionPrefFragment extends PreferenceListFragment {

    /**
     * Null until onSetupArguments resolves an id; most methods return early while it is null.
     */
    public PartnerConnection connection = null;

    /**
     * Kept so the id survives repeated setup and can be written out in onSaveInstanceState.
     */
    public String partnerId = null;

    /**
     * Both this and permissionListener are handed to the connection whenever a permission or
     * initialisation flow starts, in onPreferenceClick and onResume.
     */
    public final SwitchHandler permissionCallback = new SwitchHandler(this, 1);

    public final DialogListenerHolder permissionListener = new DialogListenerHolder(this, 2);

    /**
     * Resyncs the checked state of each partner checkbox on screen by rebuilding its key from the
     * transaction types and running onPreferenceBound again. Types with no matching preference are
     * skipped.
     */
    public static void refreshPartnerPreferences(PartnerConnectionPrefFragment partnerConnectionPrefFragment) {
        int[] allPartnerTransactionTypes = PartnerConnection.getAllPartnerTransactionTypes();
        if (allPartnerTransactionTypes != null) {
            for (int transactionType : allPartnerTransactionTypes) {
                String str = String.valueOf(transactionType) + "_partner_connection_pref_key";
                if (!TextUtils.isEmpty(str)) {
                    Preference preference = partnerConnectionPrefFragment.findPreference(str);
                    if (preference != null) {
                        partnerConnectionPrefFragment.onPreferenceBound(preference, str);
                    }
                }
            }
        }
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getFragmentTag() {
        return "PrefFragmentConnections";
    }

    @Override // app.settings.PreferenceListFragment
    public final List getExtraPreferences() {
        ArrayList arrayList = new ArrayList();
        // With no connection an empty list is returned instead of null.
        if (this.connection == null) {
            return arrayList;
        }
        // A category is created only if at least one of its two types is supported, so no empty
        // heading appears. For example, a partner supporting only type 11 gets an import category
        // holding one checkbox.
        if (this.connection.getInfo().isTransactionTypeSupported(10) || this.connection.getInfo().isTransactionTypeSupported(11)) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(getActivity(), null);
            preferenceCategory.setTitle(AmountComparator.formatHeading(getString(R.string.prefs_import_heading)));
            preferenceCategory.setIconSpaceReserved(false);
            getPreferenceScreen().addPreference(preferenceCategory);
            if (this.connection.getInfo().isTransactionTypeSupported(10)) {
                preferenceCategory.addPreference(createPartnerPreference(10));
            }
            if (this.connection.getInfo().isTransactionTypeSupported(11)) {
                preferenceCategory.addPreference(createPartnerPreference(11));
            }
            arrayList.add(preferenceCategory);
        }
        if (this.connection.getInfo().isTransactionTypeSupported(20) || this.connection.getInfo().isTransactionTypeSupported(21)) {
            // Unlike the import category, this one keeps the default icon space.
            PreferenceCategory preferenceCategory2 = new PreferenceCategory(getActivity(), null);
            preferenceCategory2.setTitle(AmountComparator.formatHeading(getString(R.string.prefs_export_heading)));
            getPreferenceScreen().addPreference(preferenceCategory2);
            if (this.connection.getInfo().isTransactionTypeSupported(20)) {
                preferenceCategory2.addPreference(createPartnerPreference(20));
            }
            if (this.connection.getInfo().isTransactionTypeSupported(21)) {
                preferenceCategory2.addPreference(createPartnerPreference(21));
            }
            arrayList.add(preferenceCategory2);
        }
        return arrayList;
    }

    @Override // app.settings.PreferenceListFragment
    public final int getPreferenceXmlResId() {
        return R.xml.preferences_partner_sync;
    }

    @Override // app.settings.PreferenceListFragment
    public final void onSetupArguments(Bundle savedInstanceState, Bundle arguments) {
        String string;
        if (arguments != null && arguments.containsKey("pref.partner.sync.id")) {
            string = arguments.getString("pref.partner.sync.id");
        } else {
            string = null;
        }
        if (TextUtils.isEmpty(string) && savedInstanceState != null && savedInstanceState.containsKey("pref.partner.sync.id")) {
            string = savedInstanceState.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(string) && !TextUtils.isEmpty(this.partnerId)) {
            string = this.partnerId;
        }
        if (!TextUtils.isEmpty(string)) {
            this.partnerId = string;
            // The connection is fetched again from a helper, given the activity and id, on every
            // setup.
            this.connection = android.support.v4.media.session.a_2.g(getActivity(), this.partnerId);
            return;
        }
        // Reached only when every source is empty; the message includes a value derived from the
        // host's request code.
        throw new IllegalArgumentException("partnerId is empty, caller: ".concat(androidx.fragment.app.s.j(this.hostActivity.getRequestCode())));
    }

    @Override // app.settings.PreferenceListFragment
    public final boolean onPreferenceClick(Preference preference, String str) {
        if (this.connection == null) {
            return false;
        }
        Integer transactionType;
        // The type comes from stripping the suffix, so 20_partner_connection_pref_key yields 20.
        // Keys without the suffix are not partner checkboxes, and the method returns false for
        // them.
        if (TextUtils.isEmpty(str) || !str.contains("_partner_connection_pref_key")) {
            transactionType = null;
        } else {
            transactionType = Integer.valueOf(str.replace("_partner_connection_pref_key", ""));
        }
        if (transactionType != null) {
            boolean checked = ((CheckBoxPreference) preference).isChecked();
            Context context = preference.getContext();
            // A box that shows checked is switched off in settings without any permission check,
            // then rebound from stored state.
            if (checked) {
                this.connection.getInfo().setTransactionTypeEnabledInSettings(context, transactionType.intValue(), false);
                onPreferenceBound(preference, str);
                return true;
            }
            // Enabling requires a granted permission. When it is granted, the type is stored as
            // enabled, the box rebound and the host told of the change.
            if (this.connection.isPermissionGranted(context, transactionType.intValue())) {
                this.connection.getInfo().setTransactionTypeEnabledInSettings(context, transactionType.intValue(), true);
                onPreferenceBound(preference, str);
                this.hostActivity.notifyPermissionChanged();
                return true;
            }
            // Without permission the box is rebound, which leaves it unchecked, and the whole
            // screen is disabled before the permission flow starts. This method does not re-enable
            // the screen.
            onPreferenceBound(preference, str);
            getPreferenceScreen().setEnabled(false);
            this.connection.startRequestPermissionUiFlow(new int[]{transactionType.intValue()}, this.permissionCallback, this.permissionListener);
            return true;
        }
        return false;
    }

    @Override // app.settings.PreferenceListFragment
    public final void onPreferenceBound(Preference preference, String str) {
        if (this.connection == null || !(preference instanceof CheckBoxPreference)) {
            return;
        }
        Integer transactionType;
        if (TextUtils.isEmpty(str) || !str.contains("_partner_connection_pref_key")) {
            transactionType = null;
        } else {
            transactionType = Integer.valueOf(str.replace("_partner_connection_pref_key", ""));
        }
        if (transactionType == null) {
            return;
        }
        // The checked state is derived rather than read from the box, and both conditions must
        // hold. For example, a type enabled in settings whose permission was revoked shows
        // unchecked.
        boolean isTransactionTypeEnabledInSettings = this.connection.getInfo().isTransactionTypeEnabledInSettings(preference.getContext(), transactionType.intValue());
        boolean isPermissionGranted = this.connection.isPermissionGranted(preference.getContext(), transactionType.intValue());
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
        if (isTransactionTypeEnabledInSettings && isPermissionGranted) {
            checkBoxPreference.setChecked(true);
        } else {
            checkBoxPreference.setChecked(false);
        }
    }

    @Override // app.settings.SettingsFragmentContract
    public final void onNewIntent(Intent intent) {
        PartnerConnection partnerConnection = this.connection;
        if (partnerConnection != null) {
            partnerConnection.onNewIntent(intent);
        }
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getKey() {
        return "PrefFragmentPartnerConnection";
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getTitle() {
        // The title is null when there is no connection.
        if (this.connection == null) {
            return null;
        }
        return this.connection.getInfo().getDisplayName();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        PartnerConnection partnerConnection = this.connection;
        // The connection sees results first, and the superclass gets only results the connection
        // reports as not consumed. With no connection, the superclass gets none.
        if (partnerConnection != null && !partnerConnection.onActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        PartnerConnection partnerConnection = this.connection;
        if (partnerConnection != null) {
            // Paired with initializeWithUIResolution in onResume, so each resume starts the
            // connection over.
            partnerConnection.destroy();
        }
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        if (this.connection != null) {
            // The screen stays disabled from here; this method does not re-enable it.
            getPreferenceScreen().setEnabled(false);
            // The toolbar shows the connection's unique id, whereas getTitle returns its display
            // name.
            this.hostActivity.setToolbarTitle(this.connection.getInfo().getUniqueId());
            this.connection.initializeWithUIResolution(new DrinksResultHandler(this, 1), this.permissionCallback, this.permissionListener);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (!TextUtils.isEmpty(this.partnerId)) {
            bundle.putString("pref.partner.sync.id", this.partnerId);
        }
    }

    public final CheckBoxPreference createPartnerPreference(int transactionType) {
        // Returns null with no connection, though getExtraPreferences calls it only after checking
        // the connection.
        if (this.connection == null) {
            return null;
        }
        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity(), null);
        // This key format must match the suffix parsing in onPreferenceClick and
        // onPreferenceBound.
        checkBoxPreference.setKey(String.valueOf(transactionType) + "_partner_connection_pref_key");
        checkBoxPreference.setChecked(this.connection.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType) && this.connection.isPermissionGranted(getActivity(), transactionType));
        checkBoxPreference.setTitle(this.connection.getPrefTitle(getActivity(), transactionType));
        checkBoxPreference.setIcon(this.connection.getInfo().getIcon24dp());
        // Non-persistent, so the box does not write its own value to shared preferences. State is
        // kept through setTransactionTypeEnabledInSettings instead.
        checkBoxPreference.setPersistent(false);
        checkBoxPreference.setSingleLineTitle(false);
        checkBoxPreference.setIconSpaceReserved(false);
        return checkBoxPreference;
    }
}
