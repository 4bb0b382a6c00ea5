/*
 * Help screen that routes row clicks. Contact support passes the activity and the tracker's
 * signed-in user to v_2.D. Weather setup and promo code open OptionsDialog and PromoCodeFragment
 * through the host. Manage data opens DataPrefFragment with its sub-key arguments cleared. The
 * privacy policy and open source rows open fixed web addresses through v_2.C. When rows are bound,
 * only the contact and weather rows get summaries.
 */
package app.settings;

import com.zalrano.hydrocoach.R;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.runtime.AppConfig;
import app.ui.setup.OptionsDialog;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.firebase.auth.FirebaseUser;

import com.bumptech.glide.d_2;
import com.google.common.util.concurrent.v_2;

import java.util.List;

public class HelpPrefFragment extends PreferenceListFragment
{
	@Override
	public String getFragmentTag()
	{
		// The tag equals the key of the root settings screen, which matches DisplayPrefFragment's
		// tag.
		return "PrefFragmentRoot";
	}

	@Override
	public String getKey()
	{
		return "PrefFragmentHelp";
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.pref_category_title_help);
	}

	@Override
	public List<Integer> getExtraPreferences() {
		return null;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}


	@Override
	public int getPreferenceXmlResId()
	{
		return R.xml.pref_fragment_help;
	}

	// LISTENERS

	@Override
	public boolean onPreferenceClick(Preference preference, String key)
	{
		if (key.equals(getString(R.string.pref_key_contact_support)))
		{
			FragmentActivity activity = getActivity();
			// The support flow takes the tracker's current FirebaseUser, held in syncClient.
			FirebaseUser databaseRef = AppConfig.getTracker().syncClient;
			UserData.getHasProFeatures(AppConfig.getTracker().userData);
			UserData.getShowAds(AppConfig.getTracker().userData);
			v_2.D(activity, databaseRef);
			return true;
		}
		else if (key.equals(getString(R.string.pref_key_weather_setup)))
		{
			hostActivity.showFragment(new OptionsDialog());
			return true;
		}
		else if (key.equals(getString(R.string.pref_key_redeem_promo_code)))
		{
			hostActivity.showFragment(new PromoCodeFragment());
			return true;
		}
		else if (key.equals(getString(R.string.pref_key_manage_data)))
		{
			SettingsHost host = hostActivity;
			PreferenceListFragment fragment = new DataPrefFragment();
			// Sub-key arguments are cleared before the fragment is handed to the host.
			fragment.clearSubKeyArguments();
			host.showFragment(fragment);
			return true;
		}
		else if (key.equals(getString(R.string.pref_key_privacy_policy)))
		{
			v_2.C(getActivity(), "https://app.example/privacy-policy");
			return true;
		}
		else if (key.equals(getString(R.string.pref_open_source)))
		{
			v_2.C(getActivity(), "https://app.example/legal");
			return true;
		}

		// Keys not listed above are left unhandled.
		return false;
	}

	@Override
	public void onPreferenceBound(Preference preference, String key)
	{
		if (key.equals(getString(R.string.pref_key_contact_support)))
		{
			// The contact row shows a fixed support address as its summary.
			preference.setSummary("hello@app.example");
		}
		else if (key.equals(getString(R.string.pref_key_weather_setup)))
		{
			preference.setSummary(d_2.k("v"));
		}
		else if (key.equals(getString(R.string.pref_key_redeem_promo_code)))
		{

		}
		else if (key.equals(getString(R.string.pref_key_manage_data)))
		{

		}
		else if (key.equals(getString(R.string.pref_key_privacy_policy)))
		{

		}
		else if (key.equals(getString(R.string.pref_open_source)))
		{

		}
	}
}
