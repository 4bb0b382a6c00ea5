/*
 * Achievements settings screen built from pref_achievements. Two action entries each log an
 * analytics event and launch AchievementCheckerActivity with request code 1100: start fresh passes
 * the current user's achievements path, count all passes a null path. The matching result
 * refreshes the host's achievements and shows a toast on success. Turning the popup checkbox off
 * is also logged.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.data.repository.AchievementRepository;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.util.helper.ActivityUtils;

import java.util.List;

public class PrefFragmentAchievements extends BasePrefPreferenceFragment {

    /**
     * Passes null for both values, so the fragment gets an empty argument bundle and onCreate
     * falls back to no sub-key and fireOnClick false.
     */
    public static Fragment createDefault() {
        return newInstance((String) null, (Boolean) null);
    }

    public static Fragment newInstance(String subKey, Boolean fireOnClick) {
        PrefFragmentAchievements fragment = new PrefFragmentAchievements();
        fragment.setSubKeyArguments(subKey, fireOnClick);
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private void registerPreference(Preference pref) {
    }

    @Override
    protected void onPreferenceRegistered(String key, Preference preference) {
    }

    @Override
    protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        // Only switching the popup checkbox off is logged; switching it on logs nothing.
        if (key.equals(getString(R.string.preference_achievements_show_popup_key)) && !newValue) {
            AnalyticsTracker.getInstance(getActivity()).trackPopupHidden(getActivity());
        }
        return false;
    }

    @Override
    public int getPreferenceResId() {
        return R.xml.pref_achievements;
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        // Returning true marks the popup checkbox click as handled without any extra action here.
        if (key.equals(getString(R.string.preference_achievements_show_popup_key))) {
            return true; //No default action
        }
        if (key.equals(getString(R.string.preference_achievements_start_fresh_key))) {
            AnalyticsTracker.getInstance(getActivity()).trackStartFresh(getActivity());

            // Start fresh scopes the checker to the achievements path of the user on the current
            // record, whereas count all below passes null.
            String achievementsPath = DatabaseRefs.getAchievementsPath(
                    ActivityUtils.toUserKey(AchievementRepository.getInstance().getCurrentRecord()).getUserId());
            // 1100 is the request code onActivityResult matches.
            startActivityForResult(AchievementCheckerActivity.createIntent(getActivity(), achievementsPath),
                    1100);

            return true;
        }
        if (key.equals(getString(R.string.preference_achievements_count_all_key))) {
            AnalyticsTracker.getInstance(getActivity()).trackCountAll(getActivity());
            startActivityForResult(AchievementCheckerActivity.createIntent(getActivity(), null),
                    1100);
            return true;
        }
        return false;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    @Override
    public void onPreferenceBound(String key, Preference preference) {
        // Each of the three keys goes to its own handler; any other key is ignored.
        if (key.equals(getString(R.string.preference_achievements_show_popup_key))) {
            registerPreference(preference);
        } else if (key.equals(getString(R.string.preference_achievements_start_fresh_key))) {
            onStartFreshPreference(preference);
        } else if (key.equals(getString(R.string.preference_achievements_count_all_key))) {
            onCountAllPreference(preference);
        }
    }

    private void onStartFreshPreference(Preference preference) {
    }

    private void onCountAllPreference(Preference preference) {
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentAchievements";
    }

    @Override
    public String getTitle() {
        return getString(R.string.nav_title_achievements);
    }

    @Override
    public String getParentKey() {
        return "PrefFragmentRoot";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Achievements are refreshed for every result with this code, including a cancel; the
        // toast appears only for RESULT_OK.
        if (requestCode == 1100) {
            host.refreshAchievements();
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
            }
        }
    }
}
