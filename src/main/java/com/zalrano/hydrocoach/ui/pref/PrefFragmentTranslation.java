/*
 * Builds the translation preferences screen from the pref_translation resource and reacts only to
 * clicks. The help-translate and report-error keys pass the activity and the stored user profile
 * to DatePickerFactory launchers, and the thank-to-translators key asks the host to show
 * PrefFragmentThanksToTranslator. Binding does nothing, no extra preferences are added, and the
 * parent tag returns to the root settings screen.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import com.zalrano.hydrocoach.data.local.AchievementRepository;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.DatePickerFactory;

import java.util.List;

public class PrefFragmentTranslation extends BasePrefPreferenceFragment {

    public static Fragment newInstance(String subKey, Boolean isHighlight) {
        BasePrefPreferenceFragment fragment = new PrefFragmentTranslation();
        fragment.setSubKeyArguments(subKey, isHighlight);
        return fragment;
    }

    public static Fragment newDefaultInstance() {
        return newInstance(null, null);
    }

    @Override
    public void onPreferenceBound(String key, Preference pref) {

    }

    @Override
    public boolean onPreferenceClicked(String key, Preference pref) {
        // Returns true only for these three keys and false for any other, so unmatched clicks are
        // left to the caller.
        if (key.equals(getString(R.string.preference_language_help_translate_key))) {
            DatePickerFactory.startHelpTranslate(getActivity(), AchievementRepository.getInstance().getUserProfile());
            return true;
        } else if (key.equals(getString(R.string.preference_language_report_translation_error_key))) {
            DatePickerFactory.startReportTranslationError(getActivity(), AchievementRepository.getInstance().getUserProfile());
            return true;
        } else if (key.equals(getString(R.string.preference_language_thank_to_translators_key))) {
            // The translator list is pushed through the host, and its parent tag points back here
            // for return navigation.
            host.showFragment(PrefFragmentThanksToTranslator.newInstance());
            return true;
        }

        return false;
    }

    @Override
    public int getPreferenceResId() {
        return R.xml.pref_translation;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "PrefFragmentTranslation";
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.preference_profile_translation_title);
    }

    @Override
    public String getParentFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
