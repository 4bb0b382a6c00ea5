/*
 * Builds the top-level settings list from R.xml.preference_root and routes each row by its key
 * string. onPreferenceClick opens a sub-screen through hostActivity, starts an activity with a
 * request code, or shows a dialog. onPreferenceBound fills each row's summary, title, icon or
 * visibility. onActivityResult matches the request codes used on click (1026, 1028, 1029, 1030,
 * 1046, 1300, plus 23 for the weather dialog) and refreshes the affected summary or asks the host
 * to refresh. setEventListener reacts to database changes on the profile and weather nodes by
 * starting UpdatePeripheryService and recomputing summaries. The summary helpers that read tracker
 * data check AppConfig.isInitialized() first and fall back to fixed resource text.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.choices.ChoiceItem;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.repository.DiaryRepository;
import app.partners.DrinkTypes;
import app.googlefit.GoogleFitAuth;
import app.goal.GoalSumQuery;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.handlers.ProfileTaskHandler;
import app.intake.tasks.DialogClickListener;
import app.intake.tasks.DialogDismissListener;
import partner.connection.PartnerSyncProvider;
import app.reminders.ReminderType;
import app.runtime.AppConfig;
import app.util.AmountComparator;
import app.format.TimeFormatter;
import app.ui.setup.OptionsDialog;
import app.units.AmountFormatter;
import app.units.GoalUnitConverter;
import app.units.UnitType;
import app.wrapper.WeightReporter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RootPreferenceFragment extends PreferenceListFragment {

    /**
     * Registered in a field initializer so it runs while the fragment is constructed, before it is
     * created, as the Activity Result API requires. It is used only for the anonymous-account
     * intro flow, and ProfileTaskHandler receives that result.
     */
    public final ActivityResultLauncher activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ProfileTaskHandler(this, 7)
    );

    @Override
    public final String getFragmentTag() {
        return null;
    }

    @Override
    public final List getExtraPreferences() {
        return null;
    }

    @Override
    public final int getPreferenceXmlResId() {
        return R.xml.preference_root;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        // Each branch compares the clicked key with a resource string and returns true to mark the
        // click as handled. Activities started with getActivity().startActivityForResult deliver
        // their result to the host activity, so the matching branch in this fragment's
        // onActivityResult runs only if the host passes the result on.
        if (key.equals(getString(R.string.key_pref_root_upgrade_now))) {
            Intent in = SubscribeActivity.createIntent(getActivity(), androidx.fragment.app.s.e, 25);
            getActivity().startActivityForResult(in, 1300);
            return true;
        }
        if (key.equals(getString(R.string.key_pref_root_upgrade_cancel))) {
            // The two positional placeholders are filled in order: %1$s with the first argument
            // and %2$s with the second.
            String str = "https://play.google.com/store/account/subscriptions?sku=%1$s&package=%2$s";

            com.google.common.util.concurrent.v_2.C(preference.getContext(),
                    String.format(str, "hydrocoach.pro", "com.zalrano.hydrocoach.pro"));
            return true;
        }
        if (key.equals(getString(R.string.key_pref_root_restore_purchases))) {
            FragmentActivity activity = getActivity();
            // restoreState is called only when the host implements SettingsHost; the click counts
            // as handled either way.
            if (activity instanceof SettingsHost) {
                ((SettingsHost) activity).restoreState();
                return true;
            }
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_account_header))) {
            // Anonymous users go through the intro flow via the launcher. Signed-in users open
            // AccountActivity with code 1029, whose result can close settings and refresh the
            // account summary.
            if (AppConfig.getTracker().syncClient.isAnonymous()) {
                Intent in = IntroActivity.createIntent(getActivity());
                activityResultLauncher.launch(in);
            } else {
                Intent in = new Intent(getActivity(), AccountActivity.class);
                getActivity().startActivityForResult(in, 1029);
            }
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_units))) {
            UnitType unitType = AppConfig.getTracker().getUnitType();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.unit_weight_volume);
            builder.setCancelable(true);
            // The checked row is index 1 for US and 0 for any other unit type, so
            // R.array.unit_types must keep US in second place.
            builder.setSingleChoiceItems(R.array.unit_types, unitType == UnitType.US ? 1 : 0, new PickerClickListener(1, this, unitType));
            builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(11));
            builder.create().show();
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_daily_target))) {
            // The result of code 1030 refreshes the summary only when the returned intent carries
            // "daily.target.changed" set to true.
            Intent in = new Intent(getActivity(), PrefActivityCurrentTarget.class);
            getActivity().startActivityForResult(in, 1030);
            return true;

        } else if (key.equals(getString(R.string.pref_root_remindertimes))) {
            // A successful result for 1028 makes the host refresh its achievements.
            Intent in = RemindingTimesActivity.createIntent(getActivity(), 25, -1);
            getActivity().startActivityForResult(in, 1028);
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_remindertype))) {
            Intent in = new Intent(getActivity(), ReminderTypeActivity.class);
            in.putExtra("remindertype.caller", androidx.fragment.app.s.n(25));
            getActivity().startActivityForResult(in, 1026);
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_dailygoal))) {
            SettingsHost host = hostActivity;
            SoundAndNotificationPrefFragment fragment = new SoundAndNotificationPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_drink_types))) {
            SettingsHost host = hostActivity;
            RootPrefFragment fragment = new RootPrefFragment();
            host.showFragment(fragment);
            return true;

        } else if (key.equals(getString(R.string.pref_root_drinks))) {
            SettingsHost host = hostActivity;
            DrinksPrefFragment fragment = new DrinksPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_achievements))) {
            SettingsHost host = hostActivity;
            AchievementsPrefFragment fragment = new AchievementsPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_weather))) {
            // Users without pro features are sent to the subscribe screen with code 1046. On
            // success that result recomputes the weather summary.
            if (!UserData.getHasProFeatures(AppConfig.getTracker().userData)) {
                Intent in = SubscribeActivity.createIntent(getActivity(), 5, 25);
                getActivity().startActivityForResult(in, 1046);
            } else {
                WeatherRecord weather = AppConfig.getTracker().preferences;
                // All values come from today's range and the stored weather record. A null record
                // passes null for every weather field except the Celsius value, which goes through
                // getCelsiusSafely.
                OptionsDialog.newInstance(DayRangeFactory.forToday(AppConfig.getTracker().getReminder()).day.getMillis(), AppConfig.getTracker().getUnitType(), AppConfig.getTracker().intakeLog.getWeightAndAgeAmount(-1L), AppConfig.getTracker().intakeLog.getWeatherIsStatic(), UserData.getHasProFeatures(AppConfig.getTracker().userData), WeatherRecord.getCelsiusSafely(weather), weather == null ? null : weather.getHumidity(), weather == null ? null : weather.getIconName(), weather == null ? null : weather.getPlaceName(), weather == null ? null : weather.getLatitude(), weather != null ? weather.getLongitude() : null, Boolean.TRUE).show(getActivity().getSupportFragmentManager(), "daily_target_setup_weather");
            }
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_appearance))) {
            SettingsHost host = hostActivity;
            DisplayPrefFragment fragment = new DisplayPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_sound))) {
            SettingsHost host = hostActivity;
            SoundAndNotificationPrefFragment fragment = new SoundAndNotificationPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_share))) {
            startActivity(com.google.common.util.concurrent.v_2.t(getActivity()));
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_rate_us))) {
            // v_2.D is called only when GoogleFitAuth.isConnected returns false for the activity;
            // otherwise nothing happens, but the click is still consumed.
            if (!GoogleFitAuth.isConnected(getActivity())) {
                FragmentActivity activity = getActivity();
                FirebaseUser user = AppConfig.getTracker().syncClient;
                UserData.getHasProFeatures(AppConfig.getTracker().userData);
                UserData.getShowAds(AppConfig.getTracker().userData);
                com.google.common.util.concurrent.v_2.D(activity, user);
            }
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_helpdesk))) {
            SettingsHost host = hostActivity;
            HelpPrefFragment fragment = new HelpPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;
        } else if (key.equals(getString(R.string.key_pref_root_social_networks))) {
            // Seven choices, each pairing a label with a drawable. The same array is passed twice
            // to ChoiceAdapter, and DialogClickListener handles the tap on a row.
            ChoiceItem[] choices = new ChoiceItem[]{
                    new ChoiceItem("X", R.drawable.ic_twitter),
                    new ChoiceItem("TikTok", R.drawable.ic_tiktok),
                    new ChoiceItem("Instagram", R.drawable.ic_instagram),
                    new ChoiceItem("Facebook", R.drawable.ic_facebook_official),
                    new ChoiceItem("Pinterest", R.drawable.ic_pinterest),
                    new ChoiceItem("YouTube", R.drawable.ic_youtube),
                    new ChoiceItem("Google Play Store", R.drawable.play_button)
            };

            ChoiceAdapter adapter = new ChoiceAdapter(getActivity(), choices, choices);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pref_title_social_networks);
            builder.setCancelable(true);
            DialogClickListener listener = new DialogClickListener(this, 1);
            builder.setAdapter(adapter, listener);
            builder.setNegativeButton(android.R.string.cancel, new DialogDismissListener(10));
            builder.create().show();
            return true;

        } else if (key.equals(getString(R.string.key_pref_root_language))) {
            SettingsHost host = hostActivity;
            TranslationPrefFragment fragment = new TranslationPrefFragment();
            fragment.clearSubKeyArguments();
            host.showFragment(fragment);
            return true;
        }

        // Keys not matched above return false, so the click is left to other handling.
        return false;
    }

    @Override
    public final void onPreferenceBound(Preference preference, String key) {
        // Rows are matched by key in turn. Keys that only return, such as reminder times or
        // appearance, keep the title and summary from the XML.
        if (key.equals(getString(R.string.key_pref_root_account_header))) {
            setAccountSummary(preference);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_upgrade_now))) {
            // Before the tracker is initialized both upgrade rows are hidden. Afterwards "upgrade
            // now" shows only for users without pro features, and "cancel" only for users with an
            // active pro subscription.
            if (!AppConfig.isInitialized()) {
                preference.setVisible(false);
            } else {
                preference.setVisible(!UserData.getHasProFeatures(AppConfig.getTracker().userData));
            }
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_upgrade_cancel))) {
            if (!AppConfig.isInitialized())
                preference.setVisible(false);
            else {
                preference.setVisible(UserData.isSubscribedToPro(AppConfig.getTracker().userData));
            }
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_restore_purchases))) {
            // The restore row hides its parent instead of itself. With no parent the code falls
            // through to the later checks, and since none of them match this key nothing changes.
            Preference upgradeNowPreference = preference.getParent();
            if (upgradeNowPreference != null) {
                upgradeNowPreference.setVisible(false);
                return;
            }
        }
        if (key.equals(getString(R.string.key_pref_root_units))) {
            setUnitsSummary(preference);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_daily_target))) {
            setDailyTargetSummary(preference);
            return;
        }
        if (key.equals(getString(R.string.pref_root_remindertimes))) {
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_remindertype))) {
            setReminderSummary(preference);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_dailygoal))) {
            return;
        }
        if (key.equals(getString(R.string.pref_root_drinks))) {
            // The summary is built from two resource strings plus a trailing ", ..." to show the
            // list goes on.
            String summary = getString(R.string.pref_drink_types_summary_milk) + ", " + getString(R.string.pref_drink_types_summary_juice) + ", ...";
            preference.setSummary(summary);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_achievements))) {
            // Display names from DrinkTypes.getAll() are joined with ", " and no separator after
            // the last one. With three entries A, B and C the summary reads "A, B, C"; an empty
            // list gives an empty summary.
            StringBuilder summary = new StringBuilder();
            List drinkTypes = DrinkTypes.getAll();
            ArrayList items = (ArrayList) drinkTypes;
            for (int index = 0; index < items.size(); index++) {
                summary.append(((PartnerSyncProvider) items.get(index)).getDisplayName());
                if (index < items.size() - 1) {
                    summary.append(", ");
                }
            }
            preference.setSummary(summary.toString());
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_weather))) {
            setWeatherSummary(preference);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_appearance))) {
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_sound))) {
            String summary = getString(R.string.pref_sound_sound_title) + ", " + getString(R.string.pref_sound_notifications_title) + ", ...";
            preference.setSummary(summary);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_share))) {
            // When the second share title resolves to either of the two listed phrases, the first
            // share title string is shown instead.
            String text = requireContext().getString(R.string.pref_root_share_title_2);
            if ("Invite friends".equals(text) || "Freunde einladen".equals(text))
                text = requireContext().getString(R.string.pref_root_share_title);
            preference.setTitle(text);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_rate_us))) {
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_helpdesk))) {
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_social_networks))) {
            String[] items = new String[]{
                    "Instagram",
                    "Facebook",
                    "Twitter",
            };
            // The summary always reads "Instagram, Facebook, Twitter, ...", whatever the dialog
            // offers.
            String summary = TextUtils.join(", ", items) + ", ...";
            preference.setSummary(summary);
            return;
        }
        if (key.equals(getString(R.string.key_pref_root_language))) {
            String lang = Locale.getDefault().getLanguage();

            // Only these languages show their own name; all others fall back to English
            switch (lang) {
                case "de":
                case "es":
                case "ru":
                    // getDisplayLanguage() names the language in the default locale's own
                    // language, so a German default shows "Deutsch".
                    String displayLanguage = Locale.getDefault().getDisplayLanguage();
                    preference.setSummary(displayLanguage);
                    break;
                default:
                    preference.setSummary("English");
                    break;
            }
        }
    }

    @Override
    public final String getKey() {
        // Fixed key that identifies this screen, returned in place of a fragment tag, which is
        // null.
        return "PrefFragmentRoot";
    }

    @Override
    public final String getTitle() {
        return getString(R.string.pref_settings_title);
    }

    public final void setAccountSummary(Preference preference) {
        // With no signed-in user the text stays null, which clears the summary. An anonymous user
        // gets a fixed label. Otherwise the display name is used, falling back to the e-mail when
        // the name is empty.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().f;
        String text = null;

        if (firebaseUser != null) {
            if (firebaseUser.isAnonymous()) text = getString(R.string.user_anonymous);
            else {
                text = firebaseUser.getDisplayName();
                if (TextUtils.isEmpty(text))
                    text = firebaseUser.getEmail();
            }
        }
        preference.setSummary(text);
    }

    public final void setReminderSummary(Preference preference) {
        // Before the tracker is initialized, both mode names are shown, joined by "/".
        if (!AppConfig.isInitialized()) {
            preference.setSummary(getString(R.string.timed_reminders_mode) + "/" + getString(R.string.smart_reminders_mode));
            return;
        }
        StringBuilder summary = new StringBuilder();
        ReminderSchedule remindJSON = AppConfig.getTracker().getReminder();
        ReminderType reminderType = ReminderSchedule.getReminderTypeSafely(remindJSON);
        // Interval mode appends the formatted interval length, and smart mode appends the default
        // cup size in the user's unit. Any other reminder type leaves the summary empty.
        if (reminderType == ReminderType.INTERVAL) {
            summary.append(getString(R.string.timed_reminders_mode));
            summary.append(" - ");
            summary.append(TimeFormatter.formatDuration(ReminderSchedule.getIntervalMillisSafely(remindJSON)));
        } else if (reminderType == ReminderType.SMART) {
            summary.append(getString(R.string.smart_reminders_mode));
            summary.append(" - ");
            UnitType unitType = AppConfig.getTracker().getUnitType();
            AmountFormatter formatter = new AmountFormatter(unitType);
            summary.append(formatter.format(ReminderSchedule.getDefaultCupSizeAmountSafely(AppConfig.getTracker().getReminder(), AppConfig.getTracker().reminderEntries, AppConfig.getTracker().getUnitType())));
        }
        preference.setSummary(summary.toString());
    }

    public final void setDailyTargetSummary(Preference preference) {
        if (!AppConfig.isInitialized()) {
            // Without an initialized tracker the row shows a fixed notice instead of an amount.
            preference.setSummary(preference.getContext().getString(R.string.target_based_notice));
        } else {
            AmountFormatter formatter = new AmountFormatter(AppConfig.getTracker().getUnitType());

            StringBuilder text = new StringBuilder();
            // The text takes the form amount followed by the weight, age and activity labels in
            // brackets, for example "<amount> (weight, age, activity)" with each label taken from
            // its resource.
            text.append(formatter.format(AppConfig.getTracker().sumIntakeAmount())).append(" (");
            text.append(getString(R.string.target_based_weight)).append(", ");
            text.append(getString(R.string.target_based_age)).append(", ");
            text.append(getString(R.string.target_based_activity)).append(")");
            preference.setSummary(text.toString());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

    }

    public final void setUnitsSummary(Preference preference) {
        int summary;
        int icon;

        // US is chosen only when the tracker is initialized and reports UnitType.US; every other
        // case, including an uninitialized tracker, shows the metric label and flag.
        if (AppConfig.isInitialized() && AppConfig.getTracker().getUnitType() == UnitType.US) {
            summary = R.string.unit_us;
            icon = R.drawable.ic_flag_vector_us;
        } else {
            summary = R.string.unit_metric;
            icon = R.drawable.ic_flag_vector_metric;
        }
        preference.setSummary(getString(summary));
        preference.setIcon(icon);
    }

    public final void setWeatherSummary(Preference preference) {
        // Users without pro features, and any state before initialization, keep the default info
        // text.
        String summary = getString(R.string.weather_location_info_2);
        if (AppConfig.isInitialized()) {
            boolean isPremium = UserData.getHasProFeatures(AppConfig.getTracker().userData);
            if (isPremium) {
                WeatherRecord weather = AppConfig.getTracker().preferences;
                // Pro users get the turn-on prompt unless a record exists with a Celsius value, a
                // location and automatic mode. Otherwise the summary is the temperature in the
                // user's unit, followed by " - " and the place name when one is set.
                if (weather == null || weather.getCelsius() == null || !weather.hasLocation() || !WeatherRecord.getIsAutoSafely(weather)) {
                    summary = getString(R.string.weather_turn_on);
                } else {
                    String temperature = GoalUnitConverter.formatTemperature(weather.getCelsius(), AppConfig.getTracker().getUnitType());
                    if (!TextUtils.isEmpty(weather.getPlaceName()))
                        summary = temperature + " - " + weather.getPlaceName();
                    else summary = temperature;
                }
            }
        }
        preference.setSummary(summary);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. A code that fails its result or extra check does not return
        // early. For example, 1026 when cancelled, or 1029 without the extra, falls through to the
        // else branch and reaches super; 1028 when cancelled stops inside its own branch instead.
        if (requestCode == 1026 && resultCode == -1) {
            Preference remindertype = findPreference(getString(R.string.key_pref_root_remindertype));
            setReminderSummary(remindertype);
            return;
        }
        if (requestCode == 1028) {
            findPreference(getString(R.string.pref_root_remindertimes));
            if (resultCode == -1) {
                hostActivity.refreshAchievements();
                return;
            }
        } else if (requestCode == 1029 && resultCode == -1 && data != null) {
            // Only an explicit "profile.updated" flag closes settings and refreshes the account
            // header.
            final boolean profileUpdate = data.getBooleanExtra("profile.updated", false);
            if (profileUpdate) {
                hostActivity.closeSettings();
                Preference header = findPreference(getString(R.string.key_pref_root_account_header));
                setAccountSummary(header);
                return;
            }
        } else if (requestCode == 1030 && resultCode == -1 && data != null) {
            final boolean dataRefresh = data.getBooleanExtra("daily.target.changed", false);
            if (dataRefresh) {
                Preference target = findPreference(getString(R.string.key_pref_root_daily_target));
                setDailyTargetSummary(target);
                return;
            }
        } else if (requestCode == 23) {
            // Result of the weather setup dialog
            DayRange day = DayRangeFactory.forToday(AppConfig.getTracker().getReminder());
            // The old and new weather are both read for today's range. The new record comes from
            // the returned intent, and resultCode is not checked here.
            WeatherRecord weatherOld = AppConfig.getTracker().preferences;
            WeatherRecord weather = OptionsDialog.readWeather(day.day, data);
            // A null result, or one the same as the stored weather, skips all recalculation.
            if (weather != null && !weather.isSame(weatherOld)) {
                Measurement oldMeasurement = AppConfig.getTracker().intakeLog;
                UnitType unitType = AppConfig.getTracker().getUnitType();
                Integer age = UserProfile.getAgeSafely(AppConfig.getTracker().getProfile());

                // The intake goal is recomputed from today's date, the previous measurement, the
                // unit type, the profile age, the tracker's settings and the new weather. The new
                // and old measurements are then reported side by side.
                Measurement drinkMeasurement = new GoalSumQuery(day.day, oldMeasurement, unitType, age, AppConfig.getTracker().settings, AppConfig.getTracker().appFlags, weather, AppConfig.getTracker().profileConfig, AppConfig.getTracker().notificationPrefs).build();

                WeightReporter.report(day, drinkMeasurement, oldMeasurement);
                com.bumptech.glide.c_2.t(day, weather, weatherOld);
                com.bumptech.glide.d_2.x(getActivity(), WeatherRecord.getTemperatureCategorySafely(weather));
                com.bumptech.glide.d_2.u(Measurement.getSumAmountSafely(drinkMeasurement, UserProfile.getUnitTypeSafely(AppConfig.getTracker().getProfile())), getActivity());
                com.bumptech.glide.d_2.v(getActivity(), drinkMeasurement.getSumAmountIsStatic() ? 1 : 3);
                // The diary refresh runs only when the new weather is in automatic mode; the host
                // refresh below runs for every changed weather.
                if (WeatherRecord.getIsAutoSafely(weather))
                    DiaryRepository.refresh(getActivity(), AppConfig.getTracker().getReminder());
                hostActivity.refreshAchievements();
            }
            return;
        } else if (requestCode == 1046 && resultCode == -1) {
            Preference weatherPreference = findPreference(getString(R.string.key_pref_root_weather));
            setWeatherSummary(weatherPreference);
            hostActivity.refreshAchievements();
            return;
        } else if (requestCode == 1300 && resultCode == -1) {
            // Same visibility rules as the upgrade rows in onPreferenceBound, applied again after
            // a successful purchase so both rows reflect the new state.
            Preference upgradePreference = findPreference(getString(R.string.key_pref_root_upgrade_now));
            if (!AppConfig.isInitialized()) {
                upgradePreference.setVisible(false);
            } else {
                upgradePreference.setVisible(!UserData.getHasProFeatures(AppConfig.getTracker().userData));
            }
            Preference cancelPreference = findPreference(getString(R.string.key_pref_root_upgrade_cancel));
            if (!AppConfig.isInitialized())
                cancelPreference.setVisible(false);
            else {
                cancelPreference.setVisible(UserData.isSubscribedToPro(AppConfig.getTracker().userData));
            }
            hostActivity.refreshAchievements();
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void setEventListener(P5.c_2 snapshot) {
        // Reacts only to events whose reference has a non-empty key. Other keys are ignored.
        DatabaseReference db = snapshot.b;
        if (!TextUtils.isEmpty(db.getKey())) {
            // "prof" = profile node, "wtr" = weather node
            if (AmountComparator.areEqual(db.getKey(), "prof")) {
                // Both recognized keys start UpdatePeripheryService with the same four flags set
                // to true. A profile change then refreshes the units row, and a weather change
                // refreshes the weather and daily target rows.
                final Bundle extras = new Bundle();
                extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                extras.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
                extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                extras.putBoolean("UPDATE_ALL_WIDGETS", true);
                Context context = getActivity();
                context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, extras));
                Preference units = findPreference(getString(R.string.key_pref_root_units));
                setUnitsSummary(units);
            } else if (AmountComparator.areEqual(db.getKey(), "wtr")) {
                final Bundle extras = new Bundle();
                extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                extras.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
                extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                extras.putBoolean("UPDATE_ALL_WIDGETS", true);
                Context c = requireActivity();
                c.getApplicationContext().startService(UpdatePeripheryService.createIntent(c, extras));

                Preference weather = findPreference(getString(R.string.key_pref_root_weather));
                setWeatherSummary(weather);
                Preference dailyTarget = findPreference(getString(R.string.key_pref_root_daily_target));
                setDailyTargetSummary(dailyTarget);
            }
        }
    }
}
