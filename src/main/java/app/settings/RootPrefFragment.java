/*
 * Builds the top-level sync settings screen from the XML preferences plus one plain preference per
 * provider in DrinkTypes.getAll(). Each provider preference is keyed by the provider's unique id
 * and shows its display name and icon. Clicking a key that resolves to a provider records the
 * partner id on the host. It then opens a PartnerConnectionPrefFragment whose arguments carry that
 * id under the key the fragment reads during setup.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import partner.connection.PartnerSyncProvider;
import app.partners.DrinkTypes;

import java.util.ArrayList;
import java.util.List;

public class RootPrefFragment extends PreferenceListFragment {
    @Override // app.settings.SettingsFragmentContract
    public final String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override // app.settings.PreferenceListFragment
    public final List getExtraPreferences() {
        ArrayList arrayList = new ArrayList();
        // The preferences are added in the order getAll returns the providers, and the result is
        // cast to an ArrayList of PartnerSyncProvider.
        for (PartnerSyncProvider partnerSyncProvider : (ArrayList<PartnerSyncProvider>) DrinkTypes.getAll()) {
            Preference preference = new Preference(getActivity(), null);
            preference.setKey(partnerSyncProvider.getUniqueId());
            preference.setTitle(partnerSyncProvider.getDisplayName());
            preference.setIcon(partnerSyncProvider.getIcon24dp());
            arrayList.add(preference);
        }
        return arrayList;
    }

    @Override // app.settings.PreferenceListFragment
    public final int getPreferenceXmlResId() {
        return R.xml.preferences_sync;
    }

    @Override // app.settings.PreferenceListFragment
    public final boolean onPreferenceClick(Preference preference, String str) {
        // Any key that does not resolve to a provider, including the XML-defined entries, returns
        // false.
        if (DrinkTypes.getProvider(str) != null) {
            this.hostActivity.setPartnerId(str);
            SettingsHost settingsHost = this.hostActivity;
            PartnerConnectionPrefFragment partnerConnectionPrefFragment = new PartnerConnectionPrefFragment();
            // The bundle from getArguments is written into directly after clearing; the id key
            // matches the one read in onSetupArguments.
            partnerConnectionPrefFragment.clearSubKeyArguments();
            Bundle arguments = partnerConnectionPrefFragment.getArguments();
            arguments.putString("pref.partner.sync.id", str);
            partnerConnectionPrefFragment.setArguments(arguments);
            settingsHost.showFragment(partnerConnectionPrefFragment);
            return true;
        }
        return false;
    }

    @Override // app.settings.PreferenceListFragment
    public final void onPreferenceBound(Preference preference, String str) {
    }

    @Override // app.settings.SettingsFragmentContract
    public final void onNewIntent(Intent intent) {
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getKey() {
        return "PrefFragmentConnections";
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getTitle() {
        return getString(R.string.preferences_section_sync);
    }
}
