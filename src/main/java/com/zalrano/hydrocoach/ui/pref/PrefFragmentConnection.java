/*
 * Settings screen for one partner connection, chosen by a partner id carried in the arguments or
 * saved state. The id creates a PartnerConnection before the base class builds the list, so
 * getExtraPreferences can add one checkbox per supported transaction type, grouped into two titled
 * categories. Each checkbox shows the type as enabled in settings and permission granted,
 * recomputed by onPreferenceBound. A click either switches a type off, switches it on directly, or
 * locks the screen and starts the partner's permission flow, whose callbacks store the outcome,
 * reload the checkboxes and unlock. The screen also stays locked from onCreate until partner
 * initialization succeeds.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.connections.PartnerConnectionFactory;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.zalrano.hydrocoach.util.DisplayFormats;

import java.util.ArrayList;
import java.util.List;

public class PrefFragmentConnection extends BasePrefPreferenceFragment implements PartnerConnection.PartnerPermissionListener, PartnerConnection.PartnerActivityResultListener {

    /**
     * Set in onArgumentsReady from the partner id; the methods that use it check it for null
     * first.
     */
    private PartnerConnection partner = null;

    /**
     * Set only when initialization reports success; onResume re-enables the screen only after
     * that.
     */
    private boolean partnerInitialized = false;

    public static Fragment newInstanceForPartner(String partnerId) {
        return newInstance(null, null, partnerId);
    }

    public static Fragment newInstance(String subKey, Boolean fireOnClick, String partnerId) {
        PrefFragmentConnection fragment = new PrefFragmentConnection();
        fragment.setSubKeyArguments(subKey, fireOnClick);
        // getArguments is non-null here because setSubKeyArguments always installs a bundle.
        Bundle arguments = fragment.getArguments();
        arguments.putString("pref.partner.sync.id", partnerId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Type 20, for example, gives the key "20_partner_connection_pref_key"; parseTransactionId
     * reverses this.
     */
    private String getPartnerPrefKey(int transactionType) {
        return String.valueOf(transactionType) + "_partner_connection_pref_key";
    }

    /**
     * Refreshes the checked state of each listed type that has a preference. Types the partner
     * does not support have no preference, so findPreference returns null and they are skipped.
     */
    private void updatePreferences(int[] supportedTypes) {
        if (supportedTypes != null) {
            String key;
            Preference pref;
            for (int i : supportedTypes) {
                key = getPartnerPrefKey(i);
                if (!TextUtils.isEmpty(key)) {
                    pref = findPreference(key);
                    if (pref != null) {
                        onPreferenceBound(key, pref);
                    }
                }
            }
        }
    }

    /**
     * Not persistent: the checkbox state lives in the partner's settings and permissions, not in
     * the shared preferences file. The box is checked only when both the setting and the
     * permission hold.
     */
    private Preference createPartnerPreference(int transactionType) {
        if (partner == null) {
            return null;
        }
        CheckBoxPreference preference = new CheckBoxPreference(getActivity());
        preference.setKey(getPartnerPrefKey(transactionType));
        preference.setChecked(partner.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType)
                && partner.isPermissionsGranted(transactionType));
        preference.setTitle(partner.getPrefTitle(getActivity(), transactionType));
        preference.setPersistent(false);
        return preference;
    }

    private Integer parseTransactionId(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // A key without the suffix yields null. A key that has the suffix but a non-numeric
        // remainder makes Integer.valueOf throw NumberFormatException.
        if (!key.contains("_partner_connection_pref_key")) {
            return null;
        }
        return Integer.valueOf(key.replace("_partner_connection_pref_key", ""));
    }

    private void showMessage(String message) {
        if (getView() != null) {
            // An empty error message is replaced by a generic string resource; with no view,
            // nothing is shown.
            if (TextUtils.isEmpty(message)) {
                DatePickerFactory.showSnackbar(getView(), R.string.intro_start_now_failed, 0).show();
            } else {
                DatePickerFactory.showSnackbar(getView(), message, 0).show();
            }
        }
    }

    private void disablePreferences() {
        // Disabling the whole screen blocks further clicks while initialization or a permission
        // flow is pending; enablePreferences undoes it.
        getPreferenceScreen().setEnabled(false);
    }

    private void enablePreferences() {
        getPreferenceScreen().setEnabled(true);
    }

    private void reloadPreferences() {
        updatePreferences(PartnerConnection.getAllPartnerTransactionTypes());
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (partner != null) {
            partner.onNewIntent(intent);
        }
    }

    @Override
    protected void onArgumentsReady(Bundle savedInstanceState, Bundle arguments) {
        // When restoring, the bundle passed as arguments is already the saved state. The lookups
        // therefore cover the argument bundle, the saved bundle, and finally the id this instance
        // kept from an earlier creation. If none is found, creation fails with the host's caller
        // in the message.
        String partnerId = null;
        if (arguments != null && arguments.containsKey("pref.partner.sync.id")) {
            partnerId = arguments.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(partnerId) && savedInstanceState != null && savedInstanceState.containsKey("pref.partner.sync.id")) {
            partnerId = savedInstanceState.getString("pref.partner.sync.id");
        }
        if (TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(this.partnerId)) {
            partnerId = this.partnerId;
        }
        if (TextUtils.isEmpty(partnerId)) {
            throw new IllegalArgumentException("partnerId is empty, caller: " + MainActivity.valueOrDefault(host.getCaller(), "empty"));
        }

        // Must happen here, before the base onCreate calls getTitle and getExtraPreferences, both
        // of which read partner.
        this.partnerId = partnerId;
        partner = PartnerConnectionFactory.create(partnerId, getActivity());
    }

    @Override
    public void onConnectionCleared(PartnerConnection pc) {
        host.refreshPartner();
    }

    /**
     * Persisted by onSaveInstanceState so a recreated fragment finds the same partner.
     */
    private String partnerId = null;

    @Override
    public void onPermissionsDenied(PartnerConnection pc, int[] requestedActivities, String errorMessage) {
        if (partner == null) {
            return;
        }
        // Each requested type is switched off in settings. The checkboxes are then recomputed, the
        // screen locked in onPreferenceClicked is re-enabled, and the message is shown.
        if (requestedActivities != null && requestedActivities.length > 0) {
            for (int id : requestedActivities) {
                partner.getInfo().setTransactionTypeEnabledInSettings(getActivity(), id, false);
            }
        }
        reloadPreferences();
        enablePreferences();
        showMessage(errorMessage);
    }

    @Override
    public void onPermissionsResult(PartnerConnection pc, int[] requestedActivities, boolean permissionsGranted) {
        if (partner == null) {
            return;
        }
        // Stores the grant outcome for every requested type, then refreshes the checkboxes,
        // unlocks the screen and tells the host the partner changed.
        if (requestedActivities != null && requestedActivities.length > 0) {
            for (int id : requestedActivities) {
                partner.getInfo().setTransactionTypeEnabledInSettings(getActivity(), id, permissionsGranted);
            }
        }
        reloadPreferences();
        enablePreferences();
        host.notifyPartnerUpdated();
    }

    @Override
    public int getPreferenceResId() {
        return R.xml.pref_connection;
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        if (partner == null) {
            return false;
        }
        // A key not built by getPartnerPrefKey returns false, leaving the click unhandled.
        Integer transactionType = parseTransactionId(key);
        if (transactionType == null) {
            return false;
        }

        boolean isChecked = ((CheckBoxPreference) preference).isChecked();
        // The checked state read here decides the direction: checked turns the type off, unchecked
        // tries to turn it on. In both immediate paths onPreferenceBound then resets the box from
        // the stored setting and permission, so the display follows the stored state rather than
        // the click.
        if (isChecked) {
            partner.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionType, false);
            onPreferenceBound(key, preference);
        } else {
            if (partner.isPermissionsGranted(transactionType)) {
                partner.getInfo().setTransactionTypeEnabledInSettings(getActivity(), transactionType, true);
                onPreferenceBound(key, preference);
                host.notifyPartnerUpdated();
            } else {
                // With no permission yet, the screen stays locked until onPermissionsResult or
                // onPermissionsDenied reports back for this single type.
                disablePreferences();
                partner.startRequestPermissionUiFlow(new int[]{transactionType}, this, this);
            }
        }
        // Any click on a partner checkbox is reported as handled.
        return true;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        List<Preference> result = new ArrayList<>();
        if (partner == null) {
            return result;
        }

        // Types 10 and 11 go under the drinks title, 20 and 21 under the weight title. A category
        // is created only when at least one of its two types is supported, and each supported type
        // gets one checkbox. A partner supporting only 11 and 20, for example, gets two categories
        // with one checkbox each.
        if (partner.getInfo().isTransactionTypeSupported(10)
                || partner.getInfo().isTransactionTypeSupported(11)) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(DisplayFormats.format(getString(R.string.partner_app_data_type_drinks)));
            // Each category is attached to the screen here as well as returned. The base onCreate
            // then registers its checkboxes through its one-level category walk.
            getPreferenceScreen().addPreference(category);

            if (partner.getInfo().isTransactionTypeSupported(10)) {
                category.addPreference(createPartnerPreference(10));
            }
            if (partner.getInfo().isTransactionTypeSupported(11)) {
                category.addPreference(createPartnerPreference(11));
            }
            result.add(category);
        }
        if (partner.getInfo().isTransactionTypeSupported(20)
                || partner.getInfo().isTransactionTypeSupported(21)) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(DisplayFormats.format(getString(R.string.partner_app_data_type_weight)));
            getPreferenceScreen().addPreference(category);

            if (partner.getInfo().isTransactionTypeSupported(20)) {
                category.addPreference(createPartnerPreference(20));
            }
            if (partner.getInfo().isTransactionTypeSupported(21)) {
                category.addPreference(createPartnerPreference(21));
            }
            result.add(category);
        }
        return result;
    }

    @Override
    public void onPreferenceBound(String key, Preference preference) {
        // Called by the base registration, by updatePreferences and after clicks. Non-partner keys
        // and non-checkbox preferences are left untouched.
        if (partner != null && preference instanceof  CheckBoxPreference) {
            Integer transactionType = parseTransactionId(key);
            if (transactionType == null) {
                return;
            }
            ((CheckBoxPreference)preference).setChecked(
                    partner.getInfo().isTransactionTypeEnabledInSettings(getActivity(), transactionType)
                            && partner.isPermissionsGranted(transactionType));
        }
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentPartnerConnection";
    }

    @Override
    public String getTitle() {
        return partner == null ? null : partner.getInfo().getDisplayName();
    }

    @Override
    public String getParentKey() {
        return "PrefFragmentConnections";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The partner sees the result first; super receives it only when the partner did not
        // consume it.
        if (partner != null && !partner.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super builds the screen and, through onArgumentsReady, creates partner. The screen is
        // then locked until initialization succeeds, and stays locked if it fails.
        super.onCreate(savedInstanceState);
        if (partner != null) {
            disablePreferences();
            host.setPartnerId(partner.getInfo().getUniqueId());
            partner.onCreate();
            partner.initializeWithUIResolution(new PartnerConnection.PartnerInitListener() {
                @Override
                public void onInitFinished(PartnerConnection pc, boolean success) {
                    if (success) {
                        partnerInitialized = true;
                        reloadPreferences();
                        enablePreferences();
                    }
                }
            }, this, this);
        }
    }

    @Override
    public void onDestroy() {
        if (partner != null) {
            // Partner teardown runs before the base releases observable preferences.
            partner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (partner != null) {
            // Checkbox state is recomputed on each resume, for example after returning from
            // another app; unlocking still waits for successful initialization.
            reloadPreferences();
            if (partnerInitialized) {
                enablePreferences();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty id is saved; onArgumentsReady reads it back from the restored bundle.
        if (!TextUtils.isEmpty(partnerId)) {
            outState.putString("pref.partner.sync.id", partnerId);
        }
    }
}
