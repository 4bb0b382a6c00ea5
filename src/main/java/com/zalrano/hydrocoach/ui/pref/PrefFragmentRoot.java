/*
 * Builds the root settings screen, filling each preference's summary from the signed-in Firebase
 * user and the data held by AchievementRepository, and routing taps to dialogs, sub-screens or
 * activities. getPreferenceResId names the preference XML, and onPreferenceBound receives each
 * bound preference by key and hands it to the matching summary updater. onPreferenceClicked opens
 * sub-fragments through host, shows dialogs, or starts activities through the host activity with
 * fixed request codes. onActivityResult handles those same codes, refreshes the affected summary
 * and tells host that settings or the account changed. onSnapshotReceived refreshes the unit,
 * forecast and daily-target summaries when the matching data arrives.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.connections.Connection;
import com.zalrano.hydrocoach.connections.ConnectionManager;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.data.repository.AchievementRepository;
import com.zalrano.hydrocoach.model.IconTextItem;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.TargetData;
import com.zalrano.hydrocoach.share.data.model.UserProfile;
import com.zalrano.hydrocoach.share.data.model.UserSettings;
import com.zalrano.hydrocoach.share.data.model.WaterData;
import com.zalrano.hydrocoach.share.utils.AmountFormatter;
import com.zalrano.hydrocoach.share.utils.KeyMatcher;
import com.zalrano.hydrocoach.share.utils.TemperatureFormatter;
import com.zalrano.hydrocoach.share.utils.daily.DailyProfile;
import com.zalrano.hydrocoach.ui.AccountActivity;
import com.zalrano.hydrocoach.ui.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.dialog.WeatherSetupDialog;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.zalrano.hydrocoach.util.DisplayFormats;
import com.zalrano.hydrocoach.util.ErrorLogger;
import com.zalrano.hydrocoach.util.LoadingDialog;
import com.zalrano.hydrocoach.util.NetworkUtils;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.TemperatureUtils;
import com.zalrano.hydrocoach.util.daily.ActivityUtils;
import com.zalrano.hydrocoach.util.target.TargetCalculator;
import com.zalrano.hydrocoach.util.target.TargetPersister;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

/**
 * Root settings screen.
 */
public class PrefFragmentRoot extends BasePrefPreferenceFragment {

    // region Constructors

    public static Fragment newInstance() {
        // Delegates with both sub-key arguments null, so the fragment opens without a sub-key.
        return newInstance(null, null);
    }

    public static Fragment newInstance(String subKey, Boolean subKeyBool) {
        // The sub-key pair is stored on the instance before it is returned, so it is in place
        // before the fragment is attached.
        PrefFragmentRoot fragment = new PrefFragmentRoot();
        fragment.setSubKeyArguments(subKey, subKeyBool);
        return fragment;
    }

    // endregion Constructors

    private void saveUnit(int unit) {
        // Writes the unit code under the profile's "unit" child. The unit dialog passes 2 for US
        // units and 1 for metric.
        DatabaseRefs.getProfileRef()
                .child("unit")
                .setValue(unit);
    }

    /**
     * Summary rules: a signed-in, non-anonymous user shows the display name, or the email when the
     * name is null or empty. An anonymous user shows the "not logged in" text. With no current
     * user the summary is set to null.
     */
    private void registerPreference(Preference preference) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String summary = null;

        if (user != null) {
            if (!user.isAnonymous()) {
                summary = user.getDisplayName();

                // A user with an empty display name and an email set shows the email instead.
                if (TextUtils.isEmpty(summary)) {
                    summary = user.getEmail();
                }
            } else {
                summary = getString(R.string.nav_header_title_not_logged_in);
            }
        }

        preference.setSummary(summary);
    }

    /**
     * Lists five community targets. The array order must match the switch in the click listener
     * (Twitter at 0 through Play Store at 4), or a row opens the wrong target.
     */
    private AlertDialog createCommunityDialog() {
        final IconTextItem[] items = new IconTextItem[5];
        items[0] = new IconTextItem("Twitter", R.drawable.ic_twitter_colored_24dp);
        items[1] = new IconTextItem("Facebook", R.drawable.ic_facebook_colored_24dp);
        items[2] = new IconTextItem("Instagram", R.drawable.ic_instagram_colored_24dp);
        items[3] = new IconTextItem("YouTube", R.drawable.ic_youtube_colored_24dp);
        items[4] = new IconTextItem("Google Play Store", R.drawable.ic_play_store_colored_24dp);

        // Rows are inflated from dialog_item_community, with the item's text going to the view
        // with the given text id.
        ArrayAdapter<IconTextItem> adapter = new ArrayAdapter<IconTextItem>(
                getActivity(), R.layout.dialog_item_community, androidx.media.R.id.text, items){
            // Overridden so that each row shows the item's own text and icon. The base adapter
            // alone would only put the item's string form into the text view.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                // Both ids must exist in dialog_item_community. Otherwise findViewById returns
                // null and the setText or setImageResource call throws.
                TextView text = row.findViewById(androidx.media.R.id.text);
                text.setText(items[position].text);

                ImageView icon = row.findViewById(androidx.media.R.id.icon);
                icon.setImageResource(items[position].iconResId);

                return row;
            }
        };


        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rssPlaceholderInstagramTitle)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row position, matching the items array index.
                        switch (which) {
                            case 0:
                                DatePickerFactory.openTwitter(getActivity());
                                break;
                            case 1:
                                DatePickerFactory.openFacebook(getActivity());
                                break;
                            case 2:
                                DatePickerFactory.openInstagram(getActivity());
                                break;
                            case 3:
                                DatePickerFactory.openYouTube(getActivity());
                                break;
                            case 4:
                                DatePickerFactory.openPlayStore(getActivity());
                                break;
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Joins the display names of all connections with ", ", adding the separator only between
     * entries. For example, three connections A, B and C give "A, B, C". An empty list gives an
     * empty summary.
     */
    private void updateConnectionsSummary(Preference preference) {
        StringBuilder text = new StringBuilder();
        List<Connection> connectionList = ConnectionManager.getConnections();

        for (int i = 0; i < connectionList.size(); i++) {
            text.append(connectionList.get(i).getDisplayName());

            if (i < connectionList.size() - 1) {
                text.append(", ");
            }
        }

        preference.setSummary(text.toString());
    }

    /**
     * Fixed summary made of two feature titles followed by ", ...", to hint at more options
     * inside.
     */
    private void updateAchievementsSummary(Preference preference) {
        StringBuilder summary = new StringBuilder();
        summary.append(getString(R.string.achievements_show_popup_title));
        summary.append(", ");
        summary.append(getString(R.string.action_reset));
        summary.append(", ...");
        preference.setSummary(summary.toString());
    }

    private void updateSoundSummary(Preference preference) {
    }

    /**
     * Before the repository is loaded, the summary shows both reminder type titles joined by "/".
     * Once it is loaded, the summary depends on the stored type.
     */
    private void updateReminderTypeSummary(Preference preference) {
        if (!AchievementRepository.isLoaded()) {
            preference.setSummary(
                    getString(R.string.reminder_type_button_interval_title) + "/"
                    + getString(R.string.reminder_type_button_smart_title));
            return;
        }

        StringBuilder summary = new StringBuilder();
        UserSettings reminderSettings = AchievementRepository.getData().getSettings();

        // Type 2 adds the interval title and the interval formatted as a duration. Type 1 adds the
        // smart title and the reminder amount formatted in the user's unit. Any other value leaves
        // the summary empty.
        Integer reminderType = UserSettings.getReminderTypeSafely(reminderSettings);

        if (reminderType == 2) {
            summary.append(
                    getString(R.string.reminder_type_button_interval_title));
            summary.append(" - ");
            summary.append(
                    DisplayFormats.formatDuration(
                            UserSettings.getIntervalMillisSafely(reminderSettings)));
        } else if (reminderType == 1) {
            summary.append(getString(R.string.reminder_type_button_smart_title));
            summary.append(" - ");
            summary.append(
                    AmountFormatter.forUnit((AchievementRepository.getData().getUnit()))
                            .format(
                                    AchievementRepository.getData().getReminderAmount()));
        }
        preference.setSummary(summary.toString());
    }

    private void updateRemindingTimesSummary(Preference preference) {
    }

    /**
     * Before loading, the summary shows the setup title. After loading, it shows the daily target
     * amount in the user's unit, followed by the weight, lifestyle and weather titles in
     * parentheses.
     */
    private void updateDailyTargetSummary(Preference preference) {
        if (!AchievementRepository.isLoaded()) {
            preference.setSummary(R.string.daily_target_and_body_data_setup_title);
        } else {
            preference.setSummary(
                    new AmountFormatter(AchievementRepository.getData().getUnit())
                            .format(AchievementRepository.getData().getDailyTargetAmount())
                    + " ("
                    + getString(R.string.daily_target_setup_weight_title)
                    + ", "
                    + getString(R.string.daily_target_setup_lifestyle_title)
                    + ", "
                    + getString(R.string.daily_target_setup_weather_title)
                    + ")");
        }
    }

    /**
     * Only unit 2 shows the US text and the ounce icon. Every other unit, and the not-yet-loaded
     * state, falls back to metric with the liter icon.
     */
    private void updateUnitSummary(Preference preference) {
        if (AchievementRepository.isLoaded()
                && AchievementRepository.getData().getUnit() == 2) {
            preference.setSummary(getString(R.string.unit_us));
            preference.setIcon(R.drawable.ic_unit_oz_24dp);
        } else {
            preference.setSummary(getString(R.string.unit_metric));
            preference.setIcon(R.drawable.ic_unit_liter_24dp);
        }
    }

    /**
     * Reads the unit directly from the repository data, so this must only be called once that data
     * is loaded.
     */
    private AlertDialog createUnitSystemDialog() {
        final int currentUnit = AchievementRepository.getData().getUnit();

        // The preselected row is 1 when the current unit is 2, and 0 otherwise, mirroring the
        // mapping in the click handler.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.preference_profile_unit_system_title)
                .setCancelable(true)
                .setSingleChoiceItems(
                        R.array.unitOptions,
                        currentUnit != 2 ? 0 : 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 2 = US units, 1 = metric
                                int unit = which == 1 ? 2 : 1;

                                // Selecting the unit already in use writes and logs nothing. The
                                // dialog is dismissed either way.
                                if (unit != currentUnit) {
                                    // host is notified before the new unit is written.
                                    host.onSettingsChanged();

                                    saveUnit(unit);

                                    // log
                                    AnalyticsTracker.logUnitChanged(((AlertDialog) dialog).getContext(), unit);
                                }

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Users who are not pro, or whose data is not loaded yet, see the pro-feature description.
     */
    private void updateForecastSummary(Preference preference) {
        String summary = getString(R.string.get_pro_feature_weather_desc);

        if (AchievementRepository.isLoaded() && AchievementRepository.getData().isPro()) {
            WaterData waterData = AchievementRepository.getData().getWeather();

            // For pro users, the "turned off" text is shown unless a weather record exists with a
            // temperature, a location and the auto flag all set.
            if (waterData == null
                    || waterData.getTemperature() == null
                    || !waterData.hasLocation()
                    || !WaterData.getIsAutoSafely(waterData)) {

                summary = getString(R.string.reminding_times_turned_off_title);
            } else {
                // The temperature is formatted in the user's unit, with true passed as the third
                // argument. The place name is appended after " - " only when it is non-empty.
                summary = TemperatureFormatter.format(
                        waterData.getTemperature(),
                        AchievementRepository.getData().getUnit(),
                        true);

                if (!TextUtils.isEmpty(waterData.getPlaceName())) {
                    summary += " - " + waterData.getPlaceName();
                }
            }
        }

        preference.setSummary(summary);
    }

    private void updateHelpSummary(Preference preference) {
    }

    private void updateShareAppTitle(Preference preference) {
        // The title, not the summary, is replaced, using text from
        // DatePickerFactory.getShareAppTitle.
        preference.setTitle(DatePickerFactory.getShareAppTitle(getActivity()));
    }

    private void updateFeedbackSummary(Preference preference) {
    }

    private void updateMoreSummary(Preference preference) {
    }

    /**
     * Removes the VIP preference from the about category once the app state reports hasVip. A null
     * preference, for example when findPreference no longer finds it after an earlier removal, is
     * skipped.
     */
    private void removeVipPreference(Preference preference) {
        if (preference != null) {
            if (AchievementRepository.getAppState().hasVip()) {
                // The about category is looked up by key and cast to PreferenceCategory, so that
                // key must name a category in the preference XML.
                PreferenceCategory about = (PreferenceCategory) findPreference(
                        getString(R.string.preference_root_about_category_key));
                about.removePreference(preference);
            }
        }
    }

    /**
     * Fixed summary listing two display options followed by ", ...".
     */
    private void updateDisplaySummary(Preference preference) {
        StringBuilder summary = new StringBuilder();
        summary.append(getString(R.string.preference_root_display_app_theme_title));
        summary.append(", ");
        summary.append(getString(R.string.preference_root_display_app_widget_transparent_background_title));
        summary.append(", ...");
        preference.setSummary(summary.toString());
    }

    private void updateLanguageSummary(Preference preference) {
        // Shows the language name reported by AppInfo.
        preference.setSummary(AppInfo.getLanguageName());
    }

    private void updateCommunitySummary(Preference preference) {
        // Fixed, untranslated list of network names, ending in ", ..." to hint at more.
        preference.setSummary("Instagram, Facebook, Twitter, ...");
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onSnapshotReceived(DataSnapshot dataSnapshot) {
        // Snapshots that are null or have an empty key are ignored. Otherwise the key decides
        // which summaries are refreshed.
        if (dataSnapshot != null && !TextUtils.isEmpty(dataSnapshot.getKey())) {
            // A key matching "prof" shows a loading dialog and re-renders the unit summary from
            // the repository.
            if (KeyMatcher.matches(dataSnapshot.getKey(), "prof")) {
                new LoadingDialog.Builder()
                        .setCancelable(true)
                        .setIndeterminate(true)
                        .setDimBackground(true)
                        .setShowMessage(true)
                        .build()
                        .show(getActivity());

                // unit setting changed
                updateUnitSummary(findPreference(getString(R.string.default_unit_type_pref_key)));
            }

            else if (KeyMatcher.matches(dataSnapshot.getKey(), "wtr")) {
                // A key matching "wtr" shows a loading dialog and refreshes both the forecast and
                // the daily target summaries, because the target is computed from the weather.
                new LoadingDialog.Builder()
                        .setCancelable(true)
                        .setIndeterminate(true)
                        .setDimBackground(true)
                        .setShowMessage(true)
                        .build()
                        .show(getActivity());

                // weather setting changed
                updateForecastSummary(
                        findPreference(getString(R.string.preference_connections_forecast_key)));

                // daily target should also have changed
                updateDailyTargetSummary(
                        findPreference(getString(R.string.preference_root_daily_target_key)));
            }
        }
    }

    @Override
    public int getPreferenceResId() {
        // The keys in this XML must match the string resources compared in onPreferenceClicked and
        // onPreferenceBound.
        return R.xml.pref_root;
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference preference) {
        // Each key is compared with its string resource in turn, and the first match handles the
        // tap. Returning true marks the tap as consumed. Unmatched keys return false at the end.
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            // Reads the user from the repository data without a load check. Anonymous users get
            // the sign-in flow (1014), and signed-in users get the account screen (1029).
            if (AchievementRepository.getData().getUser().isAnonymous()) {
                // user is not signed in
                getActivity().startActivityForResult(
                        IntroActivity.createSignInIntent(getActivity()),
                        1014); // onActivityResult
            } else {
                getActivity().startActivityForResult(
                        AccountActivity.createIntent(getActivity()), 1029); // onActivityResult
            }

            return true;
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            createUnitSystemDialog().show();
            return true;
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            // The target screen's result comes back as 1030 and is read for the
            // "daily.target.changed" flag.
            getActivity().startActivityForResult(
                    PrefActivityCurrentTarget.createIntent(getActivity()), 1030); // onActivityResult
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            // The reminding times screen's result comes back as 1028. The argument 100 is passed
            // as given.
            getActivity().startActivityForResult(
                    RemindingTimesActivity.createIntent(getActivity(), 100),
                    1028); // onActivityResult
            return true;
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            // The reminder type screen's result comes back as 1026, where an OK result refreshes
            // the type summary.
            getActivity().startActivityForResult(
                    ReminderTypeActivity.createIntent(getActivity(), 100),
                    1026); // onActivityResult
            return true;
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            host.openFragment(PrefFragmentSoundAndNotification.newDefaultInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_promotion_code_key))) {
            host.openFragment(PrefFragmentPromoCode.newInstance());
            return true;
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            host.openFragment(PrefFragmentAchievements.createDefault());
            return true;
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            host.openFragment(PrefFragmentConnections.createDefaultFragment());
            return true;
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            // The forecast is a pro feature. Non-pro users are sent to the pro screen (result
            // 1046), and pro users get the weather setup dialog.
            if (!AchievementRepository.getData().isPro()) {
                getActivity().startActivityForResult(
                        ProActivity.createIntent(getActivity(), 4, 100),
                        1046); // onActivityResult
            } else {
                showWeatherSetupDialog();
            }
            return true;
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            host.openFragment(PrefFragmentHelp.createDefaultFragment());
            return true;
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            // The VIP screen's result comes back as 1049, where the VIP preference may be removed.
            getActivity().startActivityForResult(
                    ProActivity.createIntent(getActivity(), 10, 100),
                    1049); // onActivityResult
            return true;
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            host.openFragment(PrefFragmentDisplay.createDefaultFragment());
            return true;
        } else if (key.equals(getString(R.string.preference_root_share_app_key))) {
            // Started from the fragment itself, with no request code, so no result is handled for
            // sharing.
            startActivity(AppInfo.getShareIntent(getActivity()));
            return true;
        } else if (key.equals(getString(R.string.preference_root_feedback_key))) {
            // Feedback is sent only when this call returns false. The cast requires the host
            // activity to be a FragmentActivity.
            if (!NetworkUtils.showOfflineDialogIfNeeded((FragmentActivity) getActivity())) {
                // Passes the user, the pro flag and the purchase details from the repository along
                // with the feedback.
                DatePickerFactory.sendFeedback(
                        getActivity(),
                        AchievementRepository.getData().getUser(),
                        AchievementRepository.getData().isPro(),
                        AchievementRepository.getData().getPurchaseDetails());
            }
            return true;
        } else if (key.equals(getString(R.string.preference_root_more_key))) {
            // The "more" key opens the same help fragment as the help key.
            host.openFragment(PrefFragmentHelp.createDefaultFragment());
            return true;
        } else if (key.equals(getString(R.string.preference_root_community_key))) {
            createCommunityDialog().show();
            return true;
        } else if (key.equals(getString(R.string.preference_profile_language_root_key))) {
            host.openFragment(PrefFragmentTranslation.newDefaultInstance());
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
        // Each bound preference is dispatched by key to its summary updater. The keys mirror those
        // in onPreferenceClicked, except promotion code, which gets no summary here.
        if (key.equals(getString(R.string.preference_root_profile_key))) {
            registerPreference(preference);
        } else if (key.equals(getString(R.string.default_unit_type_pref_key))) {
            updateUnitSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_daily_target_key))) {
            updateDailyTargetSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminding_times_key))) {
            updateRemindingTimesSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_reminder_type_key))) {
            updateReminderTypeSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_sound_notification_key))) {
            updateSoundSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_achievements_key))) {
            updateAchievementsSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_connections_key))) {
            updateConnectionsSummary(preference);
        } else if (key.equals(getString(R.string.preference_connections_forecast_key))) {
            updateForecastSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_help_key))) {
            updateHelpSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_vip_key))) {
            // The VIP preference has no summary; when bound, it is removed if the user already has
            // VIP.
            removeVipPreference(preference);
        } else if (key.equals(getString(R.string.preference_root_display_key))) {
            updateDisplaySummary(preference);
        } else if (key.equals(getString(R.string.preference_root_share_app_key))) {
            updateShareAppTitle(preference);
        } else if (key.equals(getString(R.string.preference_root_feedback_key))) {
            updateFeedbackSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_more_key))) {
            updateMoreSummary(preference);
        } else if (key.equals(getString(R.string.preference_root_community_key))) {
            updateCommunitySummary(preference);
        } else if (key.equals(getString(R.string.preference_profile_language_root_key))) {
            updateLanguageSummary(preference);
        }
    }

    @Override
    public String getFragmentTag() {
        // Fixed tag string returned for this fragment.
        return "PrefFragmentRoot";
    }

    @Override
    public String getTitle() {
        // The screen title is the settings navigation title, with no subtitle.
        return getString(R.string.nav_title_settings);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Activities were started through the host activity, so their results reach that activity
     * first. This method matches the request codes used in onPreferenceClicked, plus 23 for the
     * weather setup result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            updateReminderTypeSummary(
                    findPreference(getString(R.string.preference_root_reminder_type_key)));
        } else if (requestCode == 1028) {
            updateRemindingTimesSummary(
                    findPreference(getString(R.string.preference_root_reminding_times_key)));

            if (resultCode == Activity.RESULT_OK) {
                host.onSettingsChanged();
            }
        } else if (requestCode == 1029 && resultCode == Activity.RESULT_OK && data != null) {
            // profile changed
            if (data.getBooleanExtra("profile.updated", false)) {
                host.onAccountChanged();

                registerPreference(
                        findPreference(getString(R.string.preference_root_profile_key)));
            }
        } else if (requestCode == 1014) {
            // A sign-in result is parsed even when data is null. A null response, for example when
            // sign-in was backed out of, leads to no toast or log.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // A successful sign-in changes both settings and account, then re-renders the profile
            // summary with the new user.
            if (resultCode == Activity.RESULT_OK) {
                host.onSettingsChanged();
                host.onAccountChanged();

                registerPreference(
                        findPreference(getString(R.string.preference_root_profile_key)));
            } else if (response != null) {
                // A network failure shows the offline toast. Any other failure logs the error code
                // name and number, when an error is present, and then shows the cancelled toast.
                if (response.getError() != null
                        && response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(getActivity(), R.string.intro_offline, Toast.LENGTH_LONG)
                            .show();
                } else {
                    FirebaseUiException e = response.getError();

                    if (e != null) {
                        ErrorLogger.log(
                                "sign in error: "
                                        + DatabaseRefs.getErrorCodeName(e.getErrorCode())
                                        + " (" + e.getErrorCode() + ")");
                        ErrorLogger.logException(e);
                    }

                    Toast.makeText(getActivity(), R.string.sign_in_cancelled, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (requestCode == 1030 && resultCode == Activity.RESULT_OK && data != null) {
            // The daily target summary is re-rendered only when the target screen reports a
            // change.
            if (data.getBooleanExtra("daily.target.changed", false)) {
                updateDailyTargetSummary(findPreference(getString(R.string.preference_root_daily_target_key)));
            }
        } else if (requestCode == 23) {
            // The weather setup result is handled for any result code. The weather is tied to the
            // current day from the daily profile.
            DailyProfile dailyProfile =
                    ActivityUtils.getDailyProfile(AchievementRepository.getData().getSettings());

            WaterData oldWeatherData = AchievementRepository.getData().getWeather();

            WaterData newWeatherData =
                    WeatherSetupDialog.getWeatherFromResult(dailyProfile.getDay(), data);

            // Returning early leaves the target, stored weather, alarms and host untouched when
            // there is no weather result or it matches the stored weather.
            if (newWeatherData == null) {
                return;
            }

            if (newWeatherData.isSame(oldWeatherData)) {
                return;
            }

            // target
            TargetData oldTargetData = AchievementRepository.getData().getTarget();

            // Recomputes the target with the new weather, keeping the stored age, weight,
            // lifestyle, additional factors and overrides, and passing the old target and the
            // unit.
            TargetData newTargetData = new TargetCalculator(
                    dailyProfile,
                    oldTargetData,
                    AchievementRepository.getData().getUnit(),
                    UserProfile.getAgeSafely(AchievementRepository.getData().getProfile()),
                    AchievementRepository.getData().getWeight(),
                    AchievementRepository.getData().getLifestyle(),
                    newWeatherData,
                    AchievementRepository.getData().getAdditionalFactors(),
                    AchievementRepository.getData().getTargetOverrides()
            ).calculate();

            // Both the target and the weather are saved along with their old values for the same
            // daily profile.
            TargetPersister.save(dailyProfile, newTargetData, oldTargetData);
            TargetPersister.save(dailyProfile, newWeatherData, oldWeatherData);

            // App Analytics
            AnalyticsTracker.logWeatherTemperature(
                    getActivity(),
                    TemperatureUtils.getTemperatureBucket(WaterData.getTemperatureSafely(newWeatherData)));

            // The logged amount uses the unit read from the profile, not the unit used for the
            // calculation.
            AnalyticsTracker.logDailyTarget(
                    getActivity(),
                    TargetData.getSumAmountSafely(
                            newTargetData,
                            UserProfile.getUnitSafely(
                                    AchievementRepository.getData().getProfile())));

            // Logs 10 when the new target's sum amount is static and 30 otherwise.
            AnalyticsTracker.logTargetSource(
                    getActivity(),
                    newTargetData.getSumAmountIsStatic() ? 10 : 30);

            // alarms
            if (WaterData.getIsAutoSafely(newWeatherData)) {
                ReminderScheduler.reschedule(
                        getActivity(), AchievementRepository.getData().getSettings());
            }

            // host is notified after the target and weather have been saved.
            host.onSettingsChanged();
        } else if (requestCode == 1046 && resultCode == Activity.RESULT_OK) {
            // returned from the pro screen opened by the forecast preference
            updateForecastSummary(findPreference(getString(R.string.preference_connections_forecast_key)));
            // Re-renders the forecast summary so that a user who just became pro sees weather
            // details instead of the pro description.
            host.onSettingsChanged();
        } else if (requestCode == 1049) {
            // returned from the vip screen
            removeVipPreference(findPreference(getString(R.string.preference_root_vip_key)));
            // Runs for any result code, so the VIP preference can disappear even if the VIP screen
            // returned without OK.
            host.onSettingsChanged();
        } else {
            // Codes not handled above go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requires loaded repository data with a non-null target. Each weather field is passed as null
     * when no weather is stored, and the temperature comes through its safe getter.
     */
    private void showWeatherSetupDialog() {
        WaterData waterData = AchievementRepository.getData().getWeather();

        WeatherSetupDialog dialog =
                WeatherSetupDialog.newInstance(
                        ActivityUtils.getDailyProfile(AchievementRepository.getData().getSettings())
                                .getDay()
                                .getKey(),
                        AchievementRepository.getData().getUnit(),
                        AchievementRepository.getData().getTarget().getWeightAndAgeAmount(-1L),
                        AchievementRepository.getData().getTarget().getWeatherIsStatic(),
                        AchievementRepository.getData().isPro(),
                        WaterData.getTemperatureSafely(waterData),
                        waterData == null ? null : waterData.getHumidity(),
                        waterData == null ? null : waterData.getIconName(),
                        waterData == null ? null : waterData.getPlaceName(),
                        waterData == null ? null : waterData.getLatitude(),
                        waterData == null ? null : waterData.getLongitude(),
                        true);
        // Shown on the support fragment manager, so the host activity must be an
        // AppCompatActivity. The tag names the weather setup step.
        dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "daily_target_setup_weather");
    }
}
