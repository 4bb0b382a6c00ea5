/*
 * Shows one diary day's daily drinking target split into parts and lets the user edit each part:
 * profile and weight (or a manual base amount when the profile is incomplete), lifestyle, weather,
 * and the total. Views are bound once in onCreateView, and updateViews fills them from the entries
 * and the DailyTarget held by the DiaryPagerHost. A tap opens a chooser dialog or activity under a
 * request code. onActivityResult turns its result into new entries and a rebuilt DailyTarget
 * through DailyTargetBuilder and DailyTargetSaver, then logs events. The host drives redraws
 * through the DiaryDataListener callbacks, and weatherChangePending holds redraws back between a
 * weather save and onPendingWeatherApplied.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.EventTracker;
import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.connections.PartnerConnections;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.services.WeightCrudService;
import com.zalrano.hydrocoach.share.data.model.DailyTarget;
import com.zalrano.hydrocoach.share.data.model.DiaryItem;
import com.zalrano.hydrocoach.share.data.model.LifestyleEntry;
import com.zalrano.hydrocoach.share.data.model.NursingEntry;
import com.zalrano.hydrocoach.share.data.model.PartnerConnectionResult;
import com.zalrano.hydrocoach.share.data.model.PregnancyEntry;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.data.model.WeatherEntry;
import com.zalrano.hydrocoach.share.data.model.WeightEntry;
import com.zalrano.hydrocoach.share.utils.AmountSuffixes;
import com.zalrano.hydrocoach.share.utils.DateHelper;
import com.zalrano.hydrocoach.share.utils.VolumeFormatter;
import com.zalrano.hydrocoach.share.utils.date.DiaryDayState;
import com.zalrano.hydrocoach.ui.BaseFragmentV4;
import com.zalrano.hydrocoach.ui.components.ProgressView;
import com.zalrano.hydrocoach.ui.dailytarget.LifestyleChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.VolumeChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeatherChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeightChooserDialog;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;
import com.zalrano.hydrocoach.util.AppSessionHelper;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.TargetUpdateTask;
import com.zalrano.hydrocoach.util.WeatherSyncHelper;
import com.zalrano.hydrocoach.util.WeightCrudRequest;
import com.zalrano.hydrocoach.util.target.DailyTargetBuilder;
import com.zalrano.hydrocoach.util.target.DailyTargetSaver;
import com.zalrano.hydrocoach.util.target.LifestyleChangeListener;
import com.zalrano.hydrocoach.util.target.LifestyleTimeoutTask;
import com.zalrano.hydrocoach.weatherforecast.darksky.DarkSkyUtils;
import com.google.firebase.database.DatabaseReference;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.b_2;

/**
 * Acts as its own click listener for every editable row and as the DiaryDataListener that the
 * pager host calls when the day's data is loading, updated or refreshed.
 */
public class DiaryDayGoalFragment extends BaseFragmentV4 implements View.OnClickListener,
        DiaryDataListener {

    private static final String logTag = LogUtil.makeLogTag(DiaryDayGoalFragment.class);
    private View lifestyleLayout;
    private ImageView lifestyleImage;
    private TextView lifestyleTitle;
    private TextView lifestyleDesc;
    private View weatherAmountLayout;
    private ImageView weatherAmountEditSymbol;
    private TextView weatherAmountText;
    private View weatherLayout;
    private ImageView weatherImage;
    private TextView weatherTitle;
    private TextView weatherDesc;
    private TextView totalAmountText;
    private View totalAmountLayout;
    private View lifestyleRootLayout;
    private View weatherRootLayout;
    /**
     * Source of every entry, the profile and the current DailyTarget. It is the parent fragment
     * when there is one, otherwise the activity; either must implement DiaryPagerHost or the cast
     * in onCreateView throws.
     */
    private DiaryPagerHost host;
    /**
     * Day state taken from the host. Its date decides which day each saved entry belongs to, and
     * is compared with the session's current entries to decide what gets tracked.
     */
    private DiaryDayState session;
    private ProgressView progressView;
    private View manualGoalRootLayout;
    private View profileWeightRootLayout;
    private View profileWeightAmountLayout;
    private TextView profileWeightAmountText;
    private ImageView profileWeightAmountEditSymbol;
    private View profileLayout;
    private TextView profileDesc;
    private TextView profileTitle;
    private ImageView profileImage;
    private View weightLayout;
    private ImageView weightImage;
    private ImageView weightPartnerImage;
    private TextView weightTitle;
    private TextView weightDesc;
    private View manualGoalAmountLayout;
    private ImageView manualGoalAmountEditSymbol;
    private TextView manualGoalAmountText;
    private View manualGoalLayout;
    private ImageView manualGoalImage;
    private TextView manualGoalTitle;
    private TextView manualGoalDesc;
    private View lifestyleAmountLayout;
    private ImageView lifestyleAmountEditSymbol;
    private TextView lifestyleAmountText;
    /**
     * Set in onCreateView when there is no parent fragment. It decides whether the views are
     * filled at once or left hidden until a host callback.
     */
    private boolean hostIsActivity = false;
    private boolean pendingUpdate = false;
    /**
     * True from the moment a changed weather result is saved until onPendingWeatherApplied. While
     * it is set, onDataUpdated neither redraws nor pushes target updates, so intermediate data is
     * not shown.
     */
    private boolean weatherChangePending = false;

    public static DiaryDayGoalFragment newInstance() {
        return new DiaryDayGoalFragment();
    }

    /**
     * Inflates the layout, resolves the host and day state, and looks up every row through its
     * root layout, so each id only has to be unique within its section. It then registers this
     * fragment for clicks on every editable row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_day_goal, container, false);

        // getParentFragment returns null when the fragment sits directly in an activity. That null
        // is what selects the activity as host.
        host = (DiaryPagerHost) this.getParentFragment();
        hostIsActivity = host == null;
        if (hostIsActivity) {
            host = (DiaryPagerHost) this.getActivity();
        }
        session = host.getDayState();

        progressView = view.findViewById(R.id.progress);

        profileWeightRootLayout = view.findViewById(R.id.profile_weight_root_layout);
        profileWeightAmountLayout = profileWeightRootLayout.findViewById(R.id.profile_weight_amount_layout);
        profileWeightAmountText = profileWeightAmountLayout.findViewById(R.id.profile_weight_amount_text);
        profileWeightAmountEditSymbol =  profileWeightAmountLayout.findViewById(R.id.profile_weight_amount_edit_symbol);
        profileLayout = profileWeightRootLayout.findViewById(R.id.profile_layout);
        profileImage = profileLayout.findViewById(R.id.profile_image);
        profileTitle = profileLayout.findViewById(R.id.profile_title);
        profileDesc = profileLayout.findViewById(R.id.profile_desc);
        weightLayout = profileWeightRootLayout.findViewById(R.id.weight_layout);
        weightImage = weightLayout.findViewById(R.id.weight_image);
        weightPartnerImage = weightLayout.findViewById(R.id.weight_partner_image);
        weightTitle = weightLayout.findViewById(R.id.weight_title);
        weightDesc = weightLayout.findViewById(R.id.weight_desc);

        manualGoalRootLayout = view.findViewById(R.id.manual_goal_root_layout);
        manualGoalAmountLayout = manualGoalRootLayout.findViewById(R.id.manual_goal_amount_layout);
        manualGoalAmountEditSymbol =  manualGoalAmountLayout.findViewById(R.id.manual_goal_amount_edit_symbol);
        manualGoalAmountText = manualGoalAmountLayout.findViewById(R.id.manual_goal_amount_text);
        manualGoalLayout = manualGoalRootLayout.findViewById(R.id.manual_goal_layout);
        manualGoalImage = manualGoalLayout.findViewById(R.id.manual_goal_image);
        manualGoalTitle = manualGoalLayout.findViewById(R.id.manual_goal_title);
        manualGoalDesc = manualGoalLayout.findViewById(R.id.manual_goal_desc);

        lifestyleRootLayout = view.findViewById(R.id.lifestyle_root_layout);
        lifestyleAmountLayout = lifestyleRootLayout.findViewById(R.id.lifestyle_amount_layout);
        lifestyleAmountEditSymbol = lifestyleAmountLayout.findViewById(R.id.lifestyle_amount_edit_symbol);
        lifestyleAmountText = lifestyleAmountLayout.findViewById(R.id.lifestyle_amount_text);
        lifestyleLayout = lifestyleRootLayout.findViewById(R.id.lifestyle_layout);
        lifestyleImage = lifestyleLayout.findViewById(R.id.lifestyle_image);
        lifestyleTitle = lifestyleLayout.findViewById(R.id.lifestyle_title);
        lifestyleDesc = lifestyleLayout.findViewById(R.id.lifestyle_desc);

        weatherRootLayout = view.findViewById(R.id.weather_root_layout);
        weatherAmountLayout = weatherRootLayout.findViewById(R.id.weather_amount_layout);
        weatherAmountEditSymbol = weatherAmountLayout.findViewById(R.id.weather_amount_edit_symbol);
        weatherAmountText = weatherAmountLayout.findViewById(R.id.weather_amount_text);
        weatherLayout = weatherRootLayout.findViewById(R.id.weather_layout);
        weatherImage = weatherLayout.findViewById(R.id.weather_image);
        weatherTitle = weatherLayout.findViewById(R.id.weather_title);
        weatherDesc = weatherLayout.findViewById(R.id.weather_desc);

        totalAmountLayout = view.findViewById(R.id.total_amount_layout);
        totalAmountText = totalAmountLayout.findViewById(R.id.total_amount_text);

        // Only the amount layouts and the description layouts get listeners. onClick tells them
        // apart by view id.
        profileWeightAmountLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        manualGoalAmountLayout.setOnClickListener(this);
        manualGoalLayout.setOnClickListener(this);
        lifestyleAmountLayout.setOnClickListener(this);
        lifestyleLayout.setOnClickListener(this);
        weatherAmountLayout.setOnClickListener(this);
        weatherLayout.setOnClickListener(this);
        totalAmountLayout.setOnClickListener(this);

        // With an activity host the views are filled right away. Under a parent fragment all
        // sections start hidden, and a later callback such as refreshGoal or onDataUpdated fills
        // them.
        if (hostIsActivity) {
            updateViews();
        }
        else {
            setSectionVisibility(false, false);
        }

        return view;
    }

    /**
     * On first load the stored data is drawn at once; otherwise the spinner is shown and a later
     * callback redraws. The force and syncMode arguments are not read here. The session refresh
     * runs in both cases.
     */
    @Override
    public final void refreshGoal(final boolean force, final boolean syncMode, final boolean firstLoad) {
        if (firstLoad) {
            updateViews();
        }
        else {
            showLoading();
        }

        AnalyticsTracker.trackScreen(getActivity(), "DiaryDayGoalFragment");
        AppSession.refresh();
        AppSessionHelper.ensureSession();
    }

    /**
     * Reads every entry from the host, derives the plain values through the null-tolerant getters,
     * and writes texts, icons, tags and enabled or disabled styles for each section. It ends by
     * hiding the spinner and choosing between the profile section and the manual-goal section.
     */
    private void updateViews() {
        // Amounts are formatted in the profile's unit without the unit name. The unit appears
        // elsewhere in the layout, so each amount shows as a bare number.
        VolumeFormatter volumeFormatter = VolumeFormatter.forUnit(UnitAccessor.getUnitSafely(host.getProfile()));
        volumeFormatter.showUnitName = false;

        UnitAccessor unitAccessor = host.getProfile();
        WeightEntry weightEntry = host.getWeightEntry();
        LifestyleEntry lifestyleEntry = host.getLifestyleEntry();
        WeatherEntry weatherEntry = host.getWeatherEntry();
        PregnancyEntry pregnancyEntry = host.getPregnancyEntry();
        NursingEntry nursingEntry = host.getNursingEntry();
        DailyTarget dailyTarget = host.getDailyTarget();

        // Weight and age stay null when unknown. Lifestyle and temperature come back as plain ints
        // from the safe getters.
        Integer weight = WeightEntry.getWeightSafely(weightEntry);
        Integer age = UnitAccessor.getAgeSafely(unitAccessor);
        Integer gender = UnitAccessor.getGenderSafely(unitAccessor);
        int lifestyle = LifestyleEntry.getLifestyleSafely(lifestyleEntry);
        int temperature = WeatherEntry.getTemperatureSafely(weatherEntry);
        boolean nursing = NursingEntry.getNursingSafely(nursingEntry);
        boolean pregnant = PregnancyEntry.getPregnantSafely(pregnancyEntry);
        int targetUnit = UnitAccessor.getUnitSafely(unitAccessor);

        AppSession.getInstance();
        AppSessionHelper.ensureSession();

        // A missing profile, age or weight makes the profile incomplete. In that case the
        // manual-goal section replaces the profile-and-weight section, but both show the same
        // weight-and-age amount.
        boolean profileIsIncomplete = unitAccessor == null || age == null || weight == null;
        if (!profileIsIncomplete) {
            StringBuilder summarySb = new StringBuilder();
            // Builds the profile summary. Gender 2 selects the male string and any other value the
            // female one. Example: gender 1, age 30, nursing gives "female, 30, nursing title".
            // With no gender and neither flag, age 30 gives "30" followed by the post-age string.
            if (gender != null) {
                summarySb.append(getString(gender == 2
                        ? R.string.gender_male
                        : R.string.gender_female));
                summarySb.append(", ");
            }
            summarySb.append(String.format(Locale.getDefault(),"%d", age));
            if (pregnant) {
                summarySb.append(", ");
                summarySb.append(getString(R.string.preference_profile_pregnant_title));
            }
            else if (nursing) {
                summarySb.append(", ");
                summarySb.append(getString(R.string.preference_profile_nursing_title));
            }

            if (gender == null && !pregnant && !nursing) {
                summarySb.append(" ");
                summarySb.append(getString(R.string.register_profile_post_age));
            }
            profileDesc.setText(summarySb.toString());

            // A weight entry imported through a partner connection shows the partner's name after
            // the weight and the partner icon. Both the connection and its result must be present
            // for that.
            PartnerConnection partnerConnection = PartnerConnections.fromKey(weightEntry.getFromPartnerConnection());
            PartnerConnectionResult partnerConnectionResult = weightEntry.getPartnerConnectionResult();
            boolean weightHasPartner = partnerConnection != null && partnerConnectionResult != null;

            StringBuilder weightSummarySb = new StringBuilder();
            weightSummarySb.append(AmountSuffixes.formatWeight(weight, targetUnit));
            if (weightHasPartner) {
                weightSummarySb.append(" (");
                weightSummarySb.append(partnerConnection.getDisplayName());
                weightSummarySb.append(")");
            }
            weightDesc.setText(weightSummarySb.toString());
            weightDesc.setTag(weight);
            if (weightHasPartner) {
                // When the weight-and-age part is fixed, the partner icon is drawn grey through a
                // zero-saturation color matrix. Otherwise any earlier filter is cleared, because
                // the view may be redrawn many times.
                if (dailyTarget.getWeightAndAgeIsStatic()) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    weightPartnerImage.setColorFilter(filter);
                }
                else {
                    weightPartnerImage.clearColorFilter();
                }

                weightPartnerImage.setVisibility(View.VISIBLE);
                weightPartnerImage.setImageResource(partnerConnection.getIcon24dp());
            }
            else {
                weightPartnerImage.setVisibility(View.GONE);
            }

            // The tag keeps the raw amount for onClick, which casts it back with (long). The value
            // stored here must therefore stay a Long.
            profileWeightAmountText.setText(volumeFormatter.format(dailyTarget.getWeightAndAgeAmount(0L)));
            profileWeightAmountText.setTag(dailyTarget.getWeightAndAgeAmount(0L));

            // A fixed weight-and-age part or a fixed total greys out the profile and weight
            // descriptions. The amount beside them is greyed only by a fixed total, so a fixed
            // part stays editable.
            if (dailyTarget.getWeightAndAgeIsStatic() || dailyTarget.getSumAmountIsStatic()) {
                DeviceUtils.applyDisabledStyle(getContext(), profileImage);
                DeviceUtils.applyDisabledStyle(getContext(), profileDesc);
                DeviceUtils.applyDisabledStyle(getContext(), profileTitle);
                DeviceUtils.applyDisabledStyle(getContext(), weightImage);
                DeviceUtils.applyDisabledStyle(getContext(), weightTitle);
                DeviceUtils.applyDisabledStyle(getContext(), weightDesc);
            }
            else {
                DeviceUtils.applySecondaryStyle(getContext(), profileImage);
                DeviceUtils.applyPrimaryStyle(getContext(), profileTitle);
                DeviceUtils.applySecondaryStyle(getContext(), profileDesc);
                DeviceUtils.applyPrimaryStyle(getContext(), weightImage);
                DeviceUtils.applyPrimaryStyle(getContext(), weightTitle);
                DeviceUtils.applySecondaryStyle(getContext(), weightDesc);
            }
            if (dailyTarget.getSumAmountIsStatic()) {
                DeviceUtils.applyDisabledStyle(getContext(), profileWeightAmountText);
                DeviceUtils.applyDisabledStyle(getContext(), profileWeightAmountEditSymbol);
            }
            else {
                DeviceUtils.applyPrimaryStyle(getContext(), profileWeightAmountText);
                DeviceUtils.applySecondaryStyle(getContext(), profileWeightAmountEditSymbol);
            }
        }
        else {
            // Incomplete profile: the manual-goal row shows the weight-and-age amount and is
            // greyed only when the total is fixed.
            manualGoalAmountText.setText(volumeFormatter.format(dailyTarget.getWeightAndAgeAmount(0L)));
            manualGoalAmountText.setTag(dailyTarget.getWeightAndAgeAmount(0L));

            if (dailyTarget.getSumAmountIsStatic()) {
                DeviceUtils.applyDisabledStyle(getContext(), manualGoalImage);
                DeviceUtils.applyDisabledStyle(getContext(), manualGoalTitle);
                DeviceUtils.applyDisabledStyle(getContext(), manualGoalDesc);
                DeviceUtils.applyDisabledStyle(getContext(), manualGoalAmountText);
                DeviceUtils.applyDisabledStyle(getContext(), manualGoalAmountEditSymbol);
            }
            else {
                DeviceUtils.applySecondaryStyle(getContext(), manualGoalImage);
                DeviceUtils.applyPrimaryStyle(getContext(), manualGoalTitle);
                DeviceUtils.applySecondaryStyle(getContext(), manualGoalDesc);
                DeviceUtils.applyPrimaryStyle(getContext(), manualGoalAmountText);
                DeviceUtils.applySecondaryStyle(getContext(), manualGoalAmountEditSymbol);
            }
        }

        // The lifestyle code goes into the tag for the lifestyle dialog. Codes 10, 20, 30 and 40
        // map to the inactive, normal, active and very active text and icon. Any other code leaves
        // whatever the view already showed.
        lifestyleDesc.setTag(lifestyle);
        if (lifestyle == 10) {
            lifestyleDesc.setText(R.string.daily_target_setup_lifestyle_option_inactive);
            lifestyleImage.setImageResource(R.drawable.ic_lifestyle_inactive_24dp);
        }
        else if (lifestyle == 20) {
            lifestyleDesc.setText(R.string.daily_target_setup_lifestyle_option_normal);
            lifestyleImage.setImageResource(R.drawable.ic_lifestyle_normal_24dp);
        }
        else if (lifestyle == 30) {
            lifestyleDesc.setText(R.string.daily_target_setup_lifestyle_option_active);
            lifestyleImage.setImageResource(R.drawable.ic_lifestyle_active_24dp);
        }
        else if (lifestyle == 40) {
            lifestyleDesc.setText(R.string.daily_target_setup_lifestyle_option_very_active);
            lifestyleImage.setImageResource(R.drawable.ic_lifestyle_veryactive_24dp);
        }

        // Same styling rule as the profile rows: a fixed lifestyle part greys its description, and
        // only a fixed total greys its amount.
        lifestyleAmountText.setText(volumeFormatter.format(dailyTarget.getLifestyleAmount(0L)));
        lifestyleAmountText.setTag(dailyTarget.getLifestyleAmount(0L));
        if (dailyTarget.getLifestyleIsStatic() || dailyTarget.getSumAmountIsStatic()) {
            DeviceUtils.applyDisabledStyle(getContext(), lifestyleImage);
            DeviceUtils.applyDisabledStyle(getContext(), lifestyleDesc);
            DeviceUtils.applyDisabledStyle(getContext(), lifestyleTitle);
        }
        else {
            DeviceUtils.clearImageTint(lifestyleImage);
            DeviceUtils.applyPrimaryStyle(getContext(), lifestyleTitle);
            DeviceUtils.applySecondaryStyle(getContext(), lifestyleDesc);
        }
        if (dailyTarget.getSumAmountIsStatic()) {
            DeviceUtils.applyDisabledStyle(getContext(), lifestyleAmountText);
            DeviceUtils.applyDisabledStyle(getContext(), lifestyleAmountEditSymbol);
        }
        else {
            DeviceUtils.applyPrimaryStyle(getContext(), lifestyleAmountText);
            DeviceUtils.applySecondaryStyle(getContext(), lifestyleAmountEditSymbol);
        }

        weatherDesc.setTag(temperature);
        // Automatic weather with a temperature and a location shows the formatted temperature,
        // with " - place" appended when a place name exists. Its icon comes from the weather icon
        // name and falls back to the temperature icon when no drawable is found.
        if (WeatherEntry.getIsAutoSafely(weatherEntry) &&
                weatherEntry.getTemperature() != null && weatherEntry.hasLocation()) {
            String tempStr = AmountSuffixes.formatTemperature(weatherEntry.getTemperature(), targetUnit);
            if (!TextUtils.isEmpty(weatherEntry.getPlaceName())) {
                tempStr = tempStr + " - " + weatherEntry.getPlaceName();
            }
            weatherDesc.setText(tempStr);
            Drawable drawable = DarkSkyUtils.getWeatherDrawable24dp(getActivity(), weatherEntry.getIconName(), null);
            if (drawable != null) {
                weatherImage.setImageDrawable(drawable);
            }
            else {
                weatherImage.setImageResource(AppSessionHelper.getTemperatureIcon24dp(temperature));
            }
        }
        else {
            // Manual or incomplete weather shows the temperature's title and icon only.
            weatherDesc.setText(AppSessionHelper.getTemperatureTitle(temperature));
            weatherImage.setImageResource(AppSessionHelper.getTemperatureIcon24dp(temperature));
        }
        weatherAmountText.setText(volumeFormatter.format(dailyTarget.getWeatherAmount(0L)));
        weatherAmountText.setTag(dailyTarget.getWeatherAmount(0L));
        if (dailyTarget.getWeatherIsStatic() || dailyTarget.getSumAmountIsStatic()) {
            DeviceUtils.applyDisabledStyle(getContext(), weatherImage);
            DeviceUtils.applyDisabledStyle(getContext(), weatherDesc);
            DeviceUtils.applyDisabledStyle(getContext(), weatherTitle);
        }
        else {
            DeviceUtils.clearImageTint(weatherImage);
            DeviceUtils.applyPrimaryStyle(getContext(), weatherTitle);
            DeviceUtils.applySecondaryStyle(getContext(), weatherDesc);
        }
        if (dailyTarget.getSumAmountIsStatic()) {
            DeviceUtils.applyDisabledStyle(getContext(), weatherAmountText);
            DeviceUtils.applyDisabledStyle(getContext(), weatherAmountEditSymbol);
        }
        else {
            DeviceUtils.applyPrimaryStyle(getContext(), weatherAmountText);
            DeviceUtils.applySecondaryStyle(getContext(), weatherAmountEditSymbol);
        }

        // The total comes from getSumAmountSafely in the profile unit, so it can be drawn even
        // without a stored sum.
        totalAmountText.setText(volumeFormatter.format(DailyTarget.getSumAmountSafely(dailyTarget, targetUnit)));
        totalAmountText.setTag(DailyTarget.getSumAmountSafely(dailyTarget, targetUnit));

        // The spinner is hidden before the sections are shown so they never appear together.
        // profileIsIncomplete picks which of the two profile sections is visible.
        progressView.hideProgress();
        setSectionVisibility(true, profileIsIncomplete);
    }

    /**
     * Hides every section and starts the progress view. Only updateViews shows the sections again.
     */
    private void showLoading() {
        setSectionVisibility(false, false);
        progressView.showProgress(true, 20);
    }

    /**
     * When enabled, exactly one of the profile-and-weight and manual-goal sections is visible,
     * chosen by profileIsIncomplete. Example: enabled with an incomplete profile shows manual
     * goal, lifestyle, weather and total. When disabled, every section is gone.
     */
    private void setSectionVisibility(boolean enabled, boolean profileIsIncomplete) {
        profileWeightRootLayout.setVisibility((enabled && !profileIsIncomplete) ? View.VISIBLE : View.GONE);
        manualGoalRootLayout.setVisibility((enabled && profileIsIncomplete) ? View.VISIBLE : View.GONE);
        lifestyleRootLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        weatherRootLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        totalAmountLayout.setVisibility(!enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Each row opens an editor whose request code routes the answer in onActivityResult. The codes
     * are 32, 33, 31, 30 and 34 for the profile, manual-goal, lifestyle, weather and total
     * amounts. The weather, lifestyle and weight dialogs use 23, 24 and 25, the profile screen 26
     * and the setup activity 27.
     */
    @Override
    public void onClick(final View view) {
        int id = view.getId();

        if (id == R.id.profile_weight_amount_layout) {
            openManualVolumeDialog((long) profileWeightAmountText.getTag(), 32);
        }
        else if (id == R.id.profile_layout) {
            // The fixed timestamp is passed instead of a day when the current day is shown
            long day = session.isToday() ? -5364666000000L : session.getDate().a;
            // The profile screen's result only reaches super in onActivityResult; any data change
            // arrives through the host callbacks.
            startActivityForResult(PrefActivityProfile.getStartIntent(getActivity(), day), 26);
        }
        else if (id == R.id.weight_layout) {
            // A missing weight entry or weight opens the dialog at 0.
            Integer weight = host.getWeightEntry() == null ? null : host.getWeightEntry().getWeight();
            if (weight == null) {
                weight = 0;
            }
            DialogFragment dialog = WeightChooserDialog.newInstance(session.getDate().a, weight);
            // The target fragment and request code make the dialog's answer arrive in
            // onActivityResult under 25.
            dialog.setTargetFragment(this, 25);
            dialog.show(getFragmentManager(), "daily_target_setup_weight");
        }
        else if (id == R.id.manual_goal_amount_layout) {
            openManualVolumeDialog((long) manualGoalAmountText.getTag(), 33);
        }
        else if (id == R.id.manual_goal_layout) {
            startActivityForResult(ElteRenActivity.getStartIntent(getContext(),
                    UnitAccessor.getUnitSafely(host.getProfile()), true, session.getDate().a), 27);
        }
        else if (id == R.id.lifestyle_amount_layout) {
            openManualVolumeDialog((long) lifestyleAmountText.getTag(), 31);
        }
        else if (id == R.id.lifestyle_layout) {
            // The tag was set by updateViews as an int lifestyle code. The dialog also gets the
            // weight-and-age amount and whether the lifestyle part is fixed.
            int lifestyle = (int) lifestyleDesc.getTag();
            long weightAmount = host.getDailyTarget().getWeightAndAgeAmount(-1L);
            boolean lifestyleIsStatic = host.getDailyTarget().getLifestyleIsStatic();
            int unit = UnitAccessor.getUnitSafely(host.getProfile());

            DialogFragment dialog = LifestyleChooserDialog.newInstance(
                    session.getDate().a, lifestyle, weightAmount, lifestyleIsStatic, unit);
            dialog.setTargetFragment(this, 24);
            dialog.show(getFragmentManager(), "daily_target_setup_activity");
        }
        else if (id == R.id.weather_amount_layout) {
            openManualVolumeDialog((long) weatherAmountText.getTag(), 30);
        }
        else if (id == R.id.weather_layout) {
            WeatherEntry weatherEntry = host.getWeatherEntry();
            long weatherAmount = host.getDailyTarget().getWeightAndAgeAmount(-1L);
            boolean weatherIsStatic = host.getDailyTarget().getWeatherIsStatic();
            int unit = UnitAccessor.getUnitSafely(host.getProfile());

            AppSession.getInstance();
            AppSessionHelper.ensureSession();
            // Opened with autoDefault false, so a weather entry without an auto flag starts in
            // manual mode.
            openWeatherDialog(weatherEntry, weatherAmount, weatherIsStatic, unit, true, false);
        }
        else if (id == R.id.total_amount_layout) {
            openManualVolumeDialog((long) totalAmountText.getTag(), 34);
        }
    }

    /**
     * All manual amount editors share one VolumeChooserDialog and differ only by request code. No
     * fragment tag is given, so they cannot be found by tag later.
     */
    private void openManualVolumeDialog(long initialAmount, int dialogId) {
        DialogFragment dialog = VolumeChooserDialog.newInstance(
                initialAmount,
                getString(R.string.daily_target_setup_manual_volume_title),
                getString(R.string.daily_target_setup_manual_volume_summary));
        dialog.setTargetFragment(this, dialogId);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Passes the day, unit, amount, fixed flag and every stored weather field to the chooser, with
     * null for each field when no entry exists. The auto flag falls back to autoDefault when the
     * entry lacks one. The fixed tag "daily_target_setup_weather" is what isWeatherDialogShowing
     * searches for.
     */
    private void openWeatherDialog(WeatherEntry weatherEntry, long weatherAmount, boolean weatherIsStatic, int unit,
                                   boolean showDialog, boolean autoDefault) {
        DialogFragment dialog = WeatherChooserDialog.newInstance(session.getDate().a, unit, weatherAmount,
                weatherIsStatic, true,
                Integer.valueOf(WeatherEntry.getTemperatureSafely(weatherEntry)),
                weatherEntry == null ? null : weatherEntry.getHumidity(),
                weatherEntry == null ? null : weatherEntry.getIconName(),
                weatherEntry == null ? null : weatherEntry.getPlaceName(),
                weatherEntry == null ? null : weatherEntry.getLatitude(),
                weatherEntry != null ? weatherEntry.getLongitude() : null,
                Boolean.valueOf(weatherEntry != null && weatherEntry.getIsAuto() != null
                        ? weatherEntry.getIsAuto().booleanValue() : autoDefault));
        dialog.setTargetFragment(this, 23);
        dialog.show(getFragmentManager(), "daily_target_setup_weather");
    }

    /**
     * Each branch reads the chooser's extra, skips work when the value equals what is already
     * stored, shows the spinner, and saves new entries and a rebuilt target. The new total is
     * tracked only when this day is not older than the session's current target. Early returns
     * also skip the super call at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result for 27 falls through the chain, matches no branch and still
        // reaches super at the end.
        if ((requestCode == 27 && resultCode == Activity.RESULT_OK && data != null) || requestCode == 26) {
            // These results need no further handling here
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 25 && resultCode == Activity.RESULT_OK && data != null) {
            // Retrieve new values
            Object objTemp = data.getIntExtra("extra_key_daily_target_setup_weight", -1);
            // -1 is the default returned when the weight extra is missing, so such a result ends
            // without saving.
            if (objTemp instanceof Integer && ((int) objTemp) == -1) {
                return;
            }
            int newWeight = (int) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getWeightEntry() != null && host.getWeightEntry().getWeight() != null
                    && newWeight == host.getWeightEntry().getWeight()
                    && !host.getDailyTarget().getWeightAndAgeIsStatic()
                    && !host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            // Track only when this day is not older than the current weight entry
            boolean pendingTargetSaved = AppSession.getInstance().currentWeight == null
                    || (AppSession.getInstance().currentWeight.getDay() != null
                    && session.getDate().a >= AppSession.getInstance().currentWeight.getDay());

            if (pendingTargetSaved) {
                EventTracker.trackWeightChanged(getContext(), newWeight);
            }
            // The new weight entry is saved against the previous one. The target is then rebuilt
            // with that weight and with neither the weight-and-age part nor the total fixed.
            WeightEntry weightEntry = new WeightEntry(Long.valueOf(session.getDate().a), Integer.valueOf(newWeight),
                    Integer.valueOf(b_2.a().o()));
            DailyTargetSaver.save(session, weightEntry, host.getWeightEntry());
            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.weightEntry = weightEntry;
            builder.target.setWeightAndAgeIsStatic(Boolean.FALSE);
            builder.target.setSumAmountIsStatic(Boolean.FALSE);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            // The event tagged 10 or 30 records whether the resulting total is fixed.
            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }

            // The weight change is also handed to WeightCrudService. The intent is started from
            // the application context so the call does not depend on this activity.
            WeightCrudRequest request = WeightCrudRequest.forWeight(weightEntry);
            Context activity = getActivity();
            Context applicationContext = activity.getApplicationContext();
            request.intent.setClass(activity, WeightCrudService.class);
            applicationContext.startService(request.intent);
        }
        else if ((requestCode == 32 || requestCode == 33)
                && resultCode == Activity.RESULT_OK && data != null) {
            Object objTemp = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if (objTemp instanceof Long && ((long) objTemp) == -1) {
                return;
            }
            long newAmount = (long) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getDailyTarget().getWeightAndAgeAmount() != null
                    && newAmount == host.getDailyTarget().getWeightAndAgeAmount()
                    && host.getDailyTarget().getWeightAndAgeIsStatic()
                    && !host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            // The builder fixes the weight-and-age part at the chosen amount. The other parts
            // follow from the host's current entries.
            DailyTarget dailyTarget = new DailyTargetBuilder(session, host)
                    .withStaticWeightAndAgeAmount(newAmount)
                    .build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }
        else if (requestCode == 24 && resultCode == Activity.RESULT_OK && data != null) {
            // Retrieve new values
            Object objTemp = data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1);
            if (objTemp instanceof Integer && ((int) objTemp) == -1) {
                return;
            }
            int newLifestyle = (int) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getLifestyleEntry() != null && newLifestyle == host.getLifestyleEntry().getLifestyle()
                    && !host.getDailyTarget().getLifestyleIsStatic()
                    && !host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            // Track only when this day is not older than the current lifestyle entry
            boolean pendingTargetSaved = AppSession.getInstance().currentLifestyle == null
                    || session.getDate().a >= AppSession.getInstance().currentLifestyle.getDay();

            if (pendingTargetSaved) {
                EventTracker.trackLifestyleChanged(getContext(), newLifestyle);
            }
            // The new entry is written to the database directly rather than through
            // DailyTargetSaver.
            LifestyleEntry lifestyleEntry = new LifestyleEntry(session.getDate().a, newLifestyle);
            DiaryDayState dayState = session;
            LifestyleEntry previousLifestyle = host.getLifestyleEntry();
            // With no previous entry, the value is written under the reference for the fixed
            // timestamp.
            if (previousLifestyle == null) {
                DatabaseRefs.getLifestyleRef(new b_2(-5364666000000L).C_())
                        .setValue(Integer.valueOf(lifestyleEntry.getLifestyle()));
            }
            else {
                // For a past day, a listener on the next day's reference is given a timer and the
                // old value. In offline mode a timeout task scheduled after 500 ms gets the same
                // reference, listener and value. The listener is attached only after the timer
                // task is set up.
                if (dayState.isPastDay()) {
                    // Watch the following day together with the previous lifestyle value
                    b_2 nextDay = dayState.getDate().b(1);
                    int previousValue = LifestyleEntry.getLifestyleSafely(previousLifestyle);
                    Timer timer = new Timer();
                    DatabaseReference reference = DatabaseRefs.getLifestyleRef(nextDay);
                    LifestyleChangeListener listener = new LifestyleChangeListener(timer, reference, previousValue);
                    if (AppSession.isOfflineMode()) {
                        timer.schedule(new LifestyleTimeoutTask(timer, reference, listener, previousValue), 500L);
                    }
                    reference.addValueEventListener(listener);
                }
                // Writing under this day's reference happens after the next-day listener is
                // attached.
                DatabaseRefs.getLifestyleRef(dayState.getDate()).setValue(Integer.valueOf(lifestyleEntry.getLifestyle()));
            }
            // The target is rebuilt from the new lifestyle entry with neither the lifestyle part
            // nor the total fixed.
            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.lifestyleEntry = lifestyleEntry;
            builder.target.setLifestyleIsStatic(Boolean.FALSE);
            builder.target.setSumAmountIsStatic(Boolean.FALSE);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }
        else if (requestCode == 31 && resultCode == Activity.RESULT_OK && data != null) {
            Object objTemp = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if (objTemp instanceof Long && ((long) objTemp) == -1) {
                return;
            }
            long newLifestyleAmount = (long) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getDailyTarget().getLifestyleAmount() != null
                    && newLifestyleAmount == host.getDailyTarget().getLifestyleAmount()
                    && host.getDailyTarget().getLifestyleIsStatic()
                    && !host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.target.setLifestyleAmount(newLifestyleAmount);
            builder.target.setLifestyleIsStatic(Boolean.TRUE);
            builder.target.setSumAmountIsStatic(Boolean.FALSE);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }
        else if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            final WeatherEntry weatherEntry = WeatherChooserDialog.fromIntent(session.getDate(), data);
            if (weatherEntry == null) {
                return;
            }

            // Choosing automatic weather for today requests a weather sync even when the entry
            // itself is unchanged.
            if (session.isToday() && WeatherEntry.getIsAutoSafely(weatherEntry)) {
                AppSession.getInstance();
                AppSessionHelper.ensureSession();
                WeatherSyncHelper.requestUpdate(getActivity(), AppSession.getInstance().getSettings());
            }

            // Skip refresh if the new value has not changed
            if (weatherEntry.isSame(host.getWeatherEntry())) {
                // DateHelper is refreshed even when the entry is unchanged and nothing else is
                // saved.
                DateHelper.refresh();
                return;
            }

            // Set before saving, so data callbacks triggered by the save do not redraw until
            // onPendingWeatherApplied.
            weatherChangePending = true;

            final boolean pendingValuesSaved = AppSession.getInstance().currentWeather == null
                    || (AppSession.getInstance().currentWeather.getDay() != null
                    && session.getDate().a >= AppSession.getInstance().currentWeather.getDay());
            if (pendingValuesSaved) {
                EventTracker.trackWeatherChanged(getContext(),
                        AppSessionHelper.getTemperatureCategory(WeatherEntry.getTemperatureSafely(weatherEntry)));
            }
            // A switch between automatic and manual weather is tracked separately. The shown day
            // must not be older than the current weather entry, or there must be no current
            // weather.
            if (WeatherEntry.getIsAutoSafely(AppSession.getInstance().currentWeather)
                    != WeatherEntry.getIsAutoSafely(weatherEntry)
                    && (AppSession.getInstance().currentWeather == null
                    || session.getDate().a >= AppSession.getInstance().currentWeather.getDay())) {
                EventTracker.trackWeatherAutoChanged(getContext(), WeatherEntry.getIsAutoSafely(weatherEntry));
            }
            // The entry is saved against the previous one, and the target is rebuilt from it with
            // neither the weather part nor the total fixed.
            DailyTargetSaver.save(session, weatherEntry, host.getWeatherEntry());
            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.weatherEntry = weatherEntry;
            builder.target.setWeatherIsStatic(Boolean.FALSE);
            builder.target.setSumAmountIsStatic(Boolean.FALSE);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }
        else if (requestCode == 30 && resultCode == Activity.RESULT_OK && data != null) {
            Object objTemp = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if (objTemp instanceof Long && ((long) objTemp) == -1) {
                return;
            }
            long newWeatherAmount = (long) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getDailyTarget().getWeatherAmount() != null
                    && newWeatherAmount == host.getDailyTarget().getWeatherAmount()
                    && host.getDailyTarget().getWeatherIsStatic()
                    && !host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.target.setWeatherAmount(newWeatherAmount);
            builder.target.setWeatherIsStatic(Boolean.TRUE);
            builder.target.setSumAmountIsStatic(Boolean.FALSE);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }
        else if (requestCode == 34 && resultCode == Activity.RESULT_OK && data != null) {
            Object objTemp = data.getLongExtra("extra_key_daily_target_setup_static_ml", -1L);
            if (objTemp instanceof Long && ((long) objTemp) == -1) {
                return;
            }
            long newSumAmount = (long) objTemp;

            // Skip refresh if the new value has not changed
            if (host.getDailyTarget().getSumAmount() != null
                    && newSumAmount == DailyTarget.getSumAmountSafely(host.getDailyTarget(),
                    UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile()))
                    && host.getDailyTarget().getSumAmountIsStatic()) {
                return;
            }

            showLoading();

            // The fixed flag is set before the amount. Both go into the builder's target before
            // build.
            DailyTargetBuilder builder = new DailyTargetBuilder(session, host);
            builder.target.setSumAmountIsStatic(Boolean.TRUE);
            builder.target.setSumAmount(newSumAmount);
            DailyTarget dailyTarget = builder.build();
            DailyTargetSaver.save(session, dailyTarget, host.getDailyTarget());

            if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
                EventTracker.trackDailyTarget(getContext(),
                        DailyTarget.getSumAmountSafely(dailyTarget, UnitAccessor.getUnitSafely(host.getProfile())));
                EventTracker.trackTargetChangeMethod(getContext(), dailyTarget.getSumAmountIsStatic() ? 10 : 30);
            }
        }

        // Reached by every branch that did not return early, including unmatched request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ignores callbacks when the fragment is not attached. A sync-mode refresh keeps the current
     * views instead of showing the spinner.
     */
    @Override
    public final void onRefreshed(final boolean syncMode) {
        if (!isAdded()) {
            return;
        }

        if (!syncMode) {
            showLoading();
        }

        AnalyticsTracker.trackScreen(getActivity(), "DiaryDayGoalFragment");
    }

    @Override
    public final void onLoadingStarted() {
        showLoading();
    }

    /**
     * Redraws from the host's data, then lets the weather prompt decide whether to open the
     * weather dialog. autoDefault is true here, so an entry without an auto flag starts in
     * automatic mode.
     */
    @Override
    public final void onRefreshRequested() {
        updateViews();
        if (host != null && host.getWeatherPrompt() != null) {
            boolean showDialog = host.getWeatherPrompt().shouldShowDialog(true);
            if (showDialog) {
                WeatherEntry weatherEntry = host.getWeatherEntry();
                long weatherAmount = host.getDailyTarget().getWeightAndAgeAmount(-1L);
                boolean weatherIsStatic = host.getDailyTarget().getWeatherIsStatic();
                int unit = UnitAccessor.getUnitSafely(host.getProfile());

                AppSession.getInstance();
                AppSessionHelper.ensureSession();
                openWeatherDialog(weatherEntry, weatherAmount, weatherIsStatic, unit, true, true);
            }
        }
    }

    /**
     * Skipped entirely while a weather change is pending. When this day is not older than the
     * current target's day, the widget, notification, reminders, wear and shortcuts are updated
     * before the redraw.
     */
    @Override
    public final void onDataUpdated() {
        if (weatherChangePending) {
            return;
        }
        if (session.getDate().a >= AppSession.getInstance().currentDailyTarget.getDay()) {
            new TargetUpdateTask().updateWidget().updateNotification().updateReminders().updateWear()
                    .updateShortcuts().run(getContext(), AppSession.getInstance());
        }
        updateViews();
    }

    /**
     * Clears the pending flag set by a weather save and draws the data the host now holds. Without
     * a pending change it does nothing.
     */
    @Override
    public final void onPendingWeatherApplied() {
        if (weatherChangePending) {
            weatherChangePending = false;
            updateViews();
        }
    }

    /**
     * Finds the weather chooser by the tag used in openWeatherDialog. It reports true only when
     * that fragment is a WeatherChooserDialog whose dialog exists and is showing.
     */
    @Override
    public final boolean isWeatherDialogShowing() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return false;
        }

        Fragment fragment = manager.findFragmentByTag("daily_target_setup_weather");
        if (fragment != null && fragment instanceof WeatherChooserDialog) {
            Dialog innerDialog = ((WeatherChooserDialog) fragment).getDialog();
            if (innerDialog != null) {
                return innerDialog.isShowing();
            }
        }

        return false;
    }

    /**
     * The profile, sync, item, detach, hide, refresh-complete and clear callbacks need no reaction
     * on this screen, so these overrides are left empty.
     */
    @Override
    public final void onProfileLoaded(DiaryItem item) {

    }

    @Override
    public final void onProfilesCompared(DiaryItem activeItem, DiaryItem otherItem) {

    }

    @Override
    public final void onSyncStatusChanged(String syncStatus, boolean force) {

    }

    @Override
    public final void onItemsLoaded(List<String> items) {

    }

    @Override
    public final void onDetached() {

    }

    @Override
    public final void onProfileSaved(DiaryItem item) {

    }

    @Override
    public final void onNoDataAvailable() {

    }

    @Override
    public final void onProfileSelected(DiaryItem item) {

    }

    @Override
    public final void onHidden() {

    }

    @Override
    public final void onRefreshComplete() {

    }

    @Override
    public final void onDataCleared() {

    }
}
