/*
 * Runs the achievements settings screen, whose preferences come from an XML resource. Turning the
 * show-achievements checkbox off, or tapping the reset or recheck entries, logs an analytics event
 * with basic user stats. The reset and recheck entries then launch the achievement checker
 * activity. Reset passes today's day key as a start_from extra, while recheck passes none. When
 * the checker returns under request code 1100, the host is told to refresh achievements, and a
 * toast appears only if the result was RESULT_OK.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.handler.DayRangeFactory;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import app.runtime.AppConfig;
import app.dates.DateKeys;
import app.prefs.AppPreferences;

import java.util.List;

public class AchievementsPrefFragment extends PreferenceListFragment {
    @Override // app.settings.SettingsFragmentContract
    public final String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override // app.settings.PreferenceListFragment
    public final List getExtraPreferences() {
        return null;
    }

    @Override // app.settings.PreferenceListFragment
    public final int getPreferenceXmlResId() {
        return R.xml.preferences_achievements;
    }

    @Override // app.settings.PreferenceListFragment
    public final void onPreferenceAttached(Preference preference, String str) {
    }

    @Override // app.settings.PreferenceListFragment
    public final boolean onCheckBoxChanged(String str, CheckBoxPreference checkBoxPreference, boolean checked) {
        if (str.equals(getString(R.string.key_show_achievements)) && !checked) {
            EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireActivity()).getAnalyticsBundle();
            instanceWithAnalytics.getClass();
            Bundle bundle = new Bundle();
            EventHelper.putBasicUserStats(analyticsBundle, bundle);
            instanceWithAnalytics.logEvent("achievements_setting_popup_disabled", bundle);
            return false;
        }
        return false;
    }

    @Override // app.settings.PreferenceListFragment
    public final boolean onPreferenceClick(Preference preference, String str) {
        if (str.equals(getString(R.string.key_show_achievements))) {
            return true;
        }
        if (str.equals(getString(R.string.key_reset_passed_achievements))) {
            EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireActivity()).getAnalyticsBundle();
            instanceWithAnalytics.getClass();
            Bundle bundle = new Bundle();
            EventHelper.putBasicUserStats(analyticsBundle, bundle);
            instanceWithAnalytics.logEvent("achievements_setting_reset_pressed", bundle);
            // Builds today's date key from a day range that DayRangeFactory derives from the
            // tracker's reminder; the extra below is attached only if this key is non-empty.
            String startFrom = DateKeys.toKey(DayRangeFactory.forToday(AppConfig.getTracker().getReminder()).day);
            FragmentActivity activity = getActivity();
            int checkerCode = AchievementCheckerActivity.REQUEST_CODE;
            Intent intent = new Intent(activity, AchievementCheckerActivity.class);
            if (!TextUtils.isEmpty(startFrom)) {
                intent.putExtra("start_from", startFrom);
            }
            // 1100 has to match the code tested in onActivityResult, or the achievements refresh
            // never runs after the checker closes.
            startActivityForResult(intent, 1100);
            return true;
        }
        if (str.equals(getString(R.string.key_recheck_achievements))) {
            EventHelper instanceWithAnalytics2 = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle2 = AppPreferences.getInstance(requireActivity()).getAnalyticsBundle();
            instanceWithAnalytics2.getClass();
            Bundle bundle2 = new Bundle();
            EventHelper.putBasicUserStats(analyticsBundle2, bundle2);
            instanceWithAnalytics2.logEvent("achievements_setting_recheck_pressed", bundle2);
            FragmentActivity activity2 = getActivity();
            int checkerCode = AchievementCheckerActivity.REQUEST_CODE;
            Intent intent2 = new Intent(activity2, AchievementCheckerActivity.class);
            // TextUtils.isEmpty(null) is true, so the recheck intent never carries a start_from
            // extra and the checker gets no start day.
            if (!TextUtils.isEmpty(null)) {
                intent2.putExtra("start_from", (String) null);
            }
            startActivityForResult(intent2, 1100);
            return true;
        }
        return false;
    }

    @Override // app.settings.PreferenceListFragment
    public final void onPreferenceBound(Preference preference, String str) {
        // Binding changes no state for any key, including the recheck key compared on the last
        // line.
        if (str.equals(getString(R.string.key_show_achievements)) || str.equals(getString(R.string.key_reset_passed_achievements))) {
            return;
        }
        str.equals(getString(R.string.key_recheck_achievements));
    }

    @Override // app.settings.SettingsFragmentContract
    public final void onNewIntent(Intent intent) {
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getKey() {
        return "PrefFragmentAchievements";
    }

    @Override // app.settings.SettingsFragmentContract
    public final String getTitle() {
        return getString(R.string.preferences_section_achievements);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are handled only by the superclass call above.
        if (requestCode == 1100) {
            this.hostActivity.refreshAchievements();
            // -1 is Activity.RESULT_OK. The refresh above runs for any result under 1100, but the
            // toast (1 is Toast.LENGTH_LONG) appears only on success.
            if (resultCode == -1) {
                Toast.makeText(getActivity(), "Success", 1).show();
            }
        }
    }
}
