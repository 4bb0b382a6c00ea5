/*
 * Serves a screen of help and account entries. A click either opens contact through
 * DatePickerFactory.openContact with the user id, display name and email from
 * AchievementRepository, opens a fixed web page through DatePickerFactory.openUrl, or asks the
 * host to show the about, promotion code or data fragment; any other key returns false. Binding
 * sets the contact summary to a fixed string and the about summary to the app version with a "v"
 * prefix, and routes the remaining keys to their update methods.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.data.store.AchievementRepository;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.DatePickerFactory;

import java.util.List;

public class PrefFragmentHelp extends BasePrefPreferenceFragment
{

  private void registerPreference(Preference preference)
  {
    preference.setSummary("hello@waterapp.example");
  }

  public static Fragment createFragment(String s, Boolean merge)
  {
    BasePrefPreferenceFragment fragment = new PrefFragmentHelp();
    fragment.setSubKeyArguments(s, merge);
    return fragment;
  }

  private void updateAboutSummary(Preference preference)
  {
    preference.setSummary(AppInfo.getVersionString(getActivity(), "v"));
  }

  private void updatePromoCodeSummary(Preference preference)
  {
  }

  private void updateDataSummary(Preference preference)
  {
  }

  private void updateTermsSummary(Preference preference)
  {
  }

  private void updatePrivacySummary(Preference preference)
  {
  }

  public static Fragment createDefaultFragment()
  {
    return createFragment(null, null);
  }


  @Override
  public void onIntentReceived(Intent intent)
  {

  }

  @Override
  public int getPreferenceResId()
  {
    return R.xml.pref_help;
  }

  @Override
  public boolean onPreferenceClicked(String key, Preference preference)
  {
    if (key.equals(getString(R.string.preference_root_contact_key)))
    {
      // The repository is read at click time, so the contact details passed along are whatever it
      // holds when the preference is tapped.
      DatePickerFactory.openContact(getActivity(), AchievementRepository.getInstance().getUserId(),
                                                    AchievementRepository.getInstance().getDisplayName(),
                                                    AchievementRepository.getInstance().getEmail());
    }
    else if (key.equals(getString(R.string.preference_root_about_key)))
    {
      host.showFragment(PrefFragmentAbout.newInstance());
    }
    else if (key.equals(getString(R.string.preference_root_promotion_code_key)))
    {
      host.showFragment(PrefFragmentPromoCode.newInstance());
    }
    else if (key.equals(getString(R.string.preference_root_data_key)))
    {
      // The data screen is built by createDefaultFragment with null sub-key arguments, while the
      // about and promo screens come from newInstance; PrefFragmentData names this fragment as its
      // parent.
      host.showFragment(PrefFragmentData.createDefaultFragment());
    }
    else if (key.equals(getString(R.string.preference_root_privacy_policy)))
    {
      DatePickerFactory.openUrl(getActivity(), "https://waterapp.example/privacy-policy");
    }
    else if (key.equals(getString(R.string.preference_root_terms_of_service)))
    {
      DatePickerFactory.openUrl(getActivity(), "https://waterapp.example/terms-of-service");
    }
    else
    {
      return false;
    }

    return true;
  }

  @Override
  public List<Preference> getExtraPreferences()
  {
    return null;
  }

  @Override
  public void onPreferenceBound(String key, Preference preference)
  {
    // Keys are the same string resources used in onPreferenceClicked, so a key added to pref_help
    // needs a branch in both methods.
    if (key.equals(getString(R.string.preference_root_contact_key)))
    {
      registerPreference(preference);
    }
    else if (key.equals(getString(R.string.preference_root_about_key)))
    {
      updateAboutSummary(preference);
    }
    else if (key.equals(getString(R.string.preference_root_promotion_code_key)))
    {
      updatePromoCodeSummary(preference);
    }
    else if (key.equals(getString(R.string.preference_root_data_key)))
    {
      updateDataSummary(preference);
    }
    else if (key.equals(getString(R.string.preference_root_privacy_policy)))
    {
      updatePrivacySummary(preference);
    }
    else if (key.equals(getString(R.string.preference_root_terms_of_service)))
    {
      updateTermsSummary(preference);
    }
  }


  @Override
  public String getFragmentKey()
  {
    return "PrefFragmentHelp";
  }

  @Override
  public String getTitle()
  {
    return getString(R.string.preference_root_more_category_title);
  }

  @Override
  public String getParentFragmentKey()
  {
    return "PrefFragmentRoot";
  }
}
