/*
 * Shows and edits one diary day's water goal, split into weight-and-age, lifestyle and weather
 * parts plus their sum, reading all data from a DiaryHost that is the parent fragment or, failing
 * that, the activity. Row clicks open dialogs or activities under fixed request codes;
 * onActivityResult hands each result to a setProgressValue method, or parks it in a pending field
 * until the host has loaded. Each setProgressValue method rebuilds the goal through createBuilder,
 * changes one part and its static flags, and passes new and old goal to WeightReporter.report.
 * Host callbacks decide when updateLayout redraws; goalUpdatedExternally limits a weather edit to
 * one redraw.
 */
package app.diary;

import app.intake.tasks.DatabaseResultCallback;
import app.intake.tasks.TimeoutTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.WeightCrudService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.repository.DiaryRepository;
import app.partners.DrinkTypes;
import app.events.AnalyticsEvents;
import app.handler.DayRange;
import app.runtime.AppConfig;
import app.ui.setup.WeightChooserDialog;
import app.ui.setup.LifestyleChooserDialog;
import app.ui.setup.OptionsDialog;
import app.ui.setup.WeightPickerDialog;
import app.wrapper.WeightReporter;
import app.reminder.RecaptchaTokenRequest;
import app.goal.GoalSumQuery;
import app.model.ActivityLevel;
import app.model.Gender;
import app.model.TemperatureCategory;
import app.units.AmountFormatter;
import app.units.GoalUnitConverter;
import app.units.UnitType;
import app.dates.DateKeys;
import app.paths.PathBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import app.analytics.AnalyticsTracker;
import partner.connection.PartnerSyncProvider;
import app.base.BaseFragment;
import android.support.v4.media.session.a_2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.DateTime;

/**
 * Shows how a day's water goal is made up of weight and age, lifestyle, weather and a total. Each
 * part is either derived or fixed manually (static). Edits made before the day and goal are loaded
 * are parked in the pending fields and applied from onAllDataLoaded.
 */
public class DayGoalFragment extends BaseFragment
        implements DiaryListener, View.OnClickListener {

    /**
     * Resolved in onCreateView before anything else reads it; every click, setter and redraw reads
     * the day's profile, weight, lifestyle, weather and goal through it.
     */
    public DiaryHost diaryHost;
    /**
     * Read once from the host when the view is created; its day supplies the millis passed to
     * every dialog and record, and its range tells whether the day contains now.
     */
    public DayRange dayRange;
    /**
     * True when there is no parent fragment, so the activity is the host; such a fragment draws
     * its content right away in onCreateView.
     */
    public boolean rootFragment = false;

    public ProgressView progressView;
    public View sumPanel;
    public View weightSection;

    /**
     * Summary rows, shown only when profile, age and weight are all known; sumTopText carries the
     * weight-and-age amount as a Long tag that a click passes to the amount dialog.
     */
    public View sumTopRow;
    public TextView sumTopText;
    public ImageView sumTopIcon;
    public View sumRowAlt;
    public ImageView sumRowIcon;
    public TextView sumRowLabel;
    public TextView sumRowHint;
    public View stepRow;
    public ImageView stepIcon;
    public ImageView stepStateIcon;
    public TextView stepLabel;
    public TextView stepText;
    public View weightRow;
    public ImageView weightIcon;
    public TextView weightText;

    /**
     * Fallback rows inside weightSection, shown instead of the summary panel when profile, age or
     * weight is missing; weightText carries the weight-and-age amount as its tag.
     */
    public View itemWeightAndAgeView;
    public ImageView imgViewValueWeightAndAge;
    public TextView txtViewLabelOneWeightAndAge;
    public TextView txtViewLabelTwoWeightAndAge;

    /**
     * Lifestyle rows: lifestyleAmountText's tag holds the lifestyle amount and
     * txtViewLabelTwoLifestyle's tag holds the lifestyle code, both written by updateLayout and
     * read back by onClick.
     */
    public View lifestyleSection;
    public View lifestyleAmountItem;
    public ImageView lifestyleAmountIcon;
    public TextView lifestyleAmountText;
    public View itemLifestyleView;
    public ImageView imgViewValueLifestyle;
    public TextView txtViewLabelOneLifestyle;
    public TextView txtViewLabelTwoLifestyle;

    /**
     * Weather rows, laid out like the lifestyle rows; weatherAmountText's tag holds the weather
     * amount that a click puts into the amount dialog.
     */
    public View weatherSection;
    public View weatherAmountItem;
    public ImageView weatherAmountIcon;
    public TextView weatherAmountText;
    public View itemWeatherView;
    public ImageView imgViewValueWeather;
    public TextView txtViewLabelOneWeather;
    public TextView txtViewLabelTwoWeather;

    /**
     * Total row; txtViewValueSum's tag holds the sum as a Long for the sum amount dialog.
     */
    public View itemSumView;
    public TextView txtViewValueSum;

    /**
     * This is true between a weather change and onWeatherChanged.
     */
    public boolean goalUpdatedExternally = false;
    /**
     * Pending fields hold dialog results that came in before the host had loaded; onAllDataLoaded
     * applies at most one of them per call and clears the one it applies.
     */
    public Integer pendingWeight = null;
    public ActivityLevel pendingLifestyle = null;
    public Long pendingWeightAndAgeAmount = null;
    /**
     * When set, pendingWeather is applied on the next onAllDataLoaded.
     */
    public boolean insertWeatherAutomatically = false;
    /**
     * Read by onAllDataLoaded only while insertWeatherAutomatically is true; that flag, not this
     * field, is what the replay resets.
     */
    public WeatherRecord pendingWeather = null;
    public Long pendingLifestyleAmount = null;
    public Long pendingWeatherAmount = null;
    public Long pendingSumAmount = null;

    /**
     * Collects everything the goal depends on from the host in one query: day, current goal, unit,
     * age, weight, lifestyle, weather, pregnancy and nursing. Callers replace one input or adjust
     * query.goal before build(), so the new goal is computed from the host's current state with
     * only that one change.
     */
    public static GoalSumQuery createBuilder(DayRange dayRange, DiaryHost diaryHost) {
        DateTime day = dayRange.day;
        return new GoalSumQuery(
                day,
                diaryHost.getDailyTarget(),
                UserProfile.getUnitTypeSafely(diaryHost.getUserSettings()),
                UserProfile.getAgeSafely(diaryHost.getUserSettings()),
                diaryHost.getActualWeight(),
                diaryHost.getLifestyle(),
                diaryHost.getWeather(),
                diaryHost.getPregnancy(),
                diaryHost.getNursing());
    }

    /**
     * Inflates the layout, resolves the host, looks up every row once and registers this fragment
     * as click listener for all ten clickable rows.
     */
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(
                R.layout.fragment_diary_daily_target, viewGroup, false);

        // -- without a parent fragment the activity is the host
        rootFragment = (diaryHost = (DiaryHost) getParentFragment()) == null;
        if(rootFragment) {
            diaryHost = (DiaryHost) getActivity();
        }

        // Must follow host resolution, since the day comes from the host.
        dayRange = diaryHost.getDiaryDay();

        this.progressView = view.findViewById(R.id.progress_view_daily_target);

        this.sumPanel = view.findViewById(R.id.dt_sum_panel);

        this.sumTopRow = sumPanel.findViewById(R.id.daily_target_item_top_sum);
        this.sumTopText = sumTopRow.findViewById(R.id.daily_target_item_top_sum_text);
        this.sumTopIcon = sumTopRow.findViewById(R.id.daily_target_item_top_sum_icon);

        sumRowAlt = sumPanel.findViewById(R.id.daily_target_item_sum_row_alt);
        sumRowIcon = sumRowAlt.findViewById(R.id.daily_target_item_sum_row_alt_icon);
        sumRowLabel = sumRowAlt.findViewById(R.id.daily_target_item_sum_row_alt_label);
        sumRowHint = sumRowAlt.findViewById(R.id.daily_target_item_sum_row_alt_text);

        stepRow = sumPanel.findViewById(R.id.daily_target_item_bottom_recommended);
        stepIcon = stepRow.findViewById(R.id.daily_target_item_bottom_recommended_icon);
        stepStateIcon = stepRow.findViewById(R.id.daily_target_item_bottom_recommended_state_icon);
        stepLabel = stepRow.findViewById(R.id.daily_target_item_bottom_recommended_label);
        stepText = stepRow.findViewById(R.id.daily_target_item_bottom_recommended_text);

        weightSection = view.findViewById(R.id.dt_list_section);
        weightRow = weightSection.findViewById(R.id.daily_target_item_weight_age);
        weightIcon = weightRow.findViewById(R.id.daily_target_item_weight_age_icon);
        weightText = weightRow.findViewById(R.id.daily_target_item_weight_age_text);

        itemWeightAndAgeView = weightSection.findViewById(R.id.daily_target_item_calculator);
        imgViewValueWeightAndAge = itemWeightAndAgeView.findViewById(R.id.item_daily_target_weight_and_age_image_value);
        txtViewLabelOneWeightAndAge = itemWeightAndAgeView.findViewById(R.id.item_daily_target_weight_and_age_label_2);
        txtViewLabelTwoWeightAndAge = itemWeightAndAgeView.findViewById(R.id.item_daily_target_weight_and_age_label_1);

        lifestyleSection = view.findViewById(R.id.dt_list_section_activity);

        lifestyleAmountItem = lifestyleSection.findViewById(R.id.daily_target_item_lifestyle_amount);
        lifestyleAmountIcon = lifestyleAmountItem.findViewById(R.id.daily_target_item_lifestyle_amount_icon);
        lifestyleAmountText = lifestyleAmountItem.findViewById(R.id.daily_target_item_lifestyle_amount_text);

        itemLifestyleView = lifestyleSection.findViewById(R.id.daily_target_item_lifestyle);
        imgViewValueLifestyle = itemLifestyleView.findViewById(R.id.item_daily_target_activity_image_value);
        txtViewLabelOneLifestyle = itemLifestyleView.findViewById(R.id.item_daily_target_activity_label_2);
        txtViewLabelTwoLifestyle = itemLifestyleView.findViewById(R.id.item_daily_target_activity_label_1);

        weatherSection = view.findViewById(R.id.dt_list_section_weather);

        weatherAmountItem = weatherSection.findViewById(R.id.daily_target_item_weather_amount);
        weatherAmountIcon = weatherAmountItem.findViewById(R.id.daily_target_item_weather_amount_icon);
        weatherAmountText = weatherAmountItem.findViewById(R.id.daily_target_item_weather_amount_text);

        itemWeatherView = weatherSection.findViewById(R.id.daily_target_item_weather);
        imgViewValueWeather = itemWeatherView.findViewById(R.id.item_daily_target_weather_image_value);
        txtViewLabelOneWeather = itemWeatherView.findViewById(R.id.item_daily_target_weather_label_2);
        txtViewLabelTwoWeather = itemWeatherView.findViewById(R.id.item_daily_target_weather_label_1);

        itemSumView = view.findViewById(R.id.daily_target_item_sum);
        txtViewValueSum = itemSumView.findViewById(R.id.daily_target_item_sum_text);


        // All clicks land in onClick, which tells the rows apart by view id.
        sumTopRow.setOnClickListener(this);
        sumRowAlt.setOnClickListener(this);
        stepRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);
        itemWeightAndAgeView.setOnClickListener(this);
        lifestyleAmountItem.setOnClickListener(this);
        itemLifestyleView.setOnClickListener(this);
        weatherAmountItem.setOnClickListener(this);
        itemWeatherView.setOnClickListener(this);
        itemSumView.setOnClickListener(this);

        // A child fragment starts with every section hidden and waits for the host to call prepare
        // or onAllDataLoaded before it draws.
        if(rootFragment) {
            updateLayout();
        }
        else {
            setLayoutHiddenInRange(false, false);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        // Clicks are ignored until both loaded flags are true, because the handlers read host data
        // and the tags that updateLayout writes.
        if(!diaryHost.isDataLoaded() || !diaryHost.isAllDataLoaded()) {
            return;
        }

        // Request codes used here come back in onActivityResult: 32 and 33 edit the weight-and-age
        // amount, 31 the lifestyle amount, 30 the weather amount, 34 the sum, 25 the weight, 24
        // the lifestyle, 23 the weather, 26 the profile screen and 27 the calculator.
        int i = view.getId();
        if(i == R.id.daily_target_item_top_sum){

            // The top sum row edits the weight-and-age amount, not the total; its tag is the
            // amount last drawn by updateLayout.
            long maxAmount = (Long) sumTopText.getTag();
            openAmountEditDialog(32, maxAmount);
        }
        else if(i == R.id.daily_target_item_sum_row_alt){

            FragmentActivity activity = getActivity();
            // -- default settings are kept on a fixed day
            long day = dayRange.range.containsNow()
                    ? -5364666000000L
                    : dayRange.day.getMillis();
            // Result code 26 only triggers a redraw, and only when the host activity is
            // PrefActivityCurrentTarget.
            Intent intent = new Intent(activity, PrefActivityProfile.class);
            intent.putExtra("pref.profile.caller", 81);
            intent.putExtra("pref.profile.day", day);
            startActivityForResult(intent, 26);
        }
        else if(i == R.id.daily_target_item_bottom_recommended){

            // The picker gets the current weight in grams, or 0 when there is no weight record or
            // it has no gram value.
            Integer gram;
            if(diaryHost.getActualWeight() == null) {
                gram = null;
            }
            else {
                gram = diaryHost.getActualWeight().getGram();
            }
            int weight = gram == null ? 0 : gram.intValue();
            long day = dayRange.day.getMillis();

            WeightPickerDialog dialog = new WeightPickerDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("weight_chooser_day", day);
            bundle.putInt("weight_chooser_weight", weight);
            dialog.setArguments(bundle);
            // The chosen weight returns under request 25 as extra_key_daily_target_setup_weight.
            dialog.setTargetFragment(this, 25);
            dialog.show(getFragmentManager(), "daily_target_setup_weight");
        }
        else if(i == R.id.daily_target_item_weight_age){

            // Request 33 is handled exactly like 32 in onActivityResult.
            long maxAmount = (Long) weightText.getTag();
            openAmountEditDialog(33, maxAmount);
        }
        else if(i == R.id.daily_target_item_calculator){

            // The calculator activity gets the unit code, a gender flag and the day; its result
            // under request 27 only redraws when the host activity is PrefActivityCurrentTarget.
            Context context = getContext();
            UnitType unit = UserProfile.getUnitTypeSafely(diaryHost.getUserSettings());
            long day = dayRange.day.getMillis();
            Intent intent = new Intent(context, ElteRenActivity.class);
            intent.putExtra("goal_calc_unit", unit.value);
            intent.putExtra("goal_calc_use_gender", true);
            intent.putExtra("goal_calc_day", day);
            startActivityForResult(intent, 27);
        }
        else if(i == R.id.daily_target_item_lifestyle_amount){

            long maxAmount = (Long) lifestyleAmountText.getTag();
            openAmountEditDialog(31, maxAmount);
        }
        else if(i == R.id.daily_target_item_lifestyle){

            // The tag holds the lifestyle code written by updateLayout; fromCode turns it back
            // into an ActivityLevel so the chooser starts on the level shown.
            int lifestyleCode = (Integer) txtViewLabelTwoLifestyle.getTag();
            ActivityLevel lifestyle = ActivityLevel.fromCode(lifestyleCode);

            // The weight-and-age amount is passed as the chooser's base amount, with -1 as the
            // fallback argument; the static flag tells the chooser whether lifestyle is fixed.
            long weightAndAgeAmount = diaryHost.getDailyTarget().getWeightAndAgeAmount(-1L);
            boolean lifestyleIsStatic = diaryHost.getDailyTarget().getLifestyleIsStatic();
            UnitType unit = UserProfile.getUnitTypeSafely(diaryHost.getUserSettings());
            long day = dayRange.day.getMillis();

            LifestyleChooserDialog dialog = new LifestyleChooserDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("lifestyle_chooser_day", day);
            bundle.putInt("lifestyle_chooser_lifestyle", lifestyle.code);
            bundle.putLong("lifestyle_chooser_base_amount", weightAndAgeAmount);
            bundle.putBoolean("lifestyle_chooser_is_static", lifestyleIsStatic);
            bundle.putInt("lifestyle_chooser_unit", unit.value);
            dialog.setArguments(bundle);
            dialog.setTargetFragment(this, 24);
            dialog.show(getFragmentManager(), "daily_target_setup_activity");
        }
        else if(i == R.id.daily_target_item_weather_amount){

            long maxAmount = (Long) weatherAmountText.getTag();
            openAmountEditDialog(30, maxAmount);
        }
        else if(i == R.id.daily_target_item_weather){
            // Passing false as the last argument means the dialog's auto flag comes from the
            // weather record, or is false when the record or its flag is missing.
            showWeatherEditScreen(
                    diaryHost.getWeather(),
                    diaryHost.getDailyTarget().getWeightAndAgeAmount(-1L),
                    diaryHost.getDailyTarget().getWeatherIsStatic(),
                    UserProfile.getUnitTypeSafely(diaryHost.getUserSettings()),
                    UserData.getHasProFeatures(AppConfig.getTracker().userData),
                    false);
        }
        else if(i == R.id.daily_target_item_sum){

            long maxAmount = (Long) txtViewValueSum.getTag();
            openAmountEditDialog(34, maxAmount);
        }
    }

    /**
     * Reuses WeightChooserDialog to pick a millilitre amount, seeded with the current value; the
     * request code alone tells onActivityResult which goal part the result belongs to. The result
     * arrives in extra_key_daily_target_setup_static_ml, with -1 treated as no value.
     */
    public void openAmountEditDialog(
            int requestCode, long defaultValueMl) {
        WeightChooserDialog dialog = WeightChooserDialog.newInstance(
                -1, defaultValueMl,
                getString(R.string.daily_target_static_amount_title),
                getString(R.string.daily_target_static_amount_hint));
        dialog.setTargetFragment(this, requestCode);
        // Shown without a tag, unlike the weight, lifestyle and weather dialogs.
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Flattens the weather record into the dialog's arguments, each field null when there is no
     * record. The auto flag follows the record whenever it and its isAuto are non-null; only
     * otherwise does insertWeatherAutomatically decide. With no record and true passed, as
     * onAllDataLoaded does, the dialog opens in auto mode. The result returns under request 23.
     */
    public void showWeatherEditScreen(
            WeatherRecord weatherRecord,
            long autoCurrentML,
            boolean isStatic,
            UnitType unit,
            boolean useAuto,
            boolean insertWeatherAutomatically) {

        OptionsDialog dialog = OptionsDialog.newInstance(
                dayRange.day.getMillis(),
                unit,
                autoCurrentML,
                isStatic,
                useAuto,
                WeatherRecord.getCelsiusSafely(weatherRecord),
                weatherRecord == null ? null : weatherRecord.getHumidity(),
                weatherRecord == null ? null : weatherRecord.getIconName(),
                weatherRecord == null ? null : weatherRecord.getPlaceName(),
                weatherRecord == null ? null : weatherRecord.getLatitude(),
                weatherRecord != null ? weatherRecord.getLongitude() : null,
                weatherRecord != null && weatherRecord.getIsAuto() != null
                        ? weatherRecord.getIsAuto().booleanValue()
                        : insertWeatherAutomatically);

        dialog.setTargetFragment(this, 23);
        dialog.show(getFragmentManager(), "daily_target_setup_weather");
    }

    /**
     * Redraws every row from the host's current data and goal, then hides the spinner and shows
     * the sections. Amounts are formatted without unit suffix, and each tag is set next to its
     * text so onClick seeds its dialog with exactly the value on screen.
     */
    public void updateLayout() {
        UnitType unitType = UserProfile.getUnitTypeSafely(diaryHost.getUserSettings());
        AmountFormatter strFormat = new AmountFormatter(unitType);
        strFormat.showUnitSuffix = false;

        UserProfile unitTypes = diaryHost.getUserSettings();
        WeightRecord weightRecord = diaryHost.getActualWeight();
        LifestyleRecord lifestyles = diaryHost.getLifestyle();
        WeatherRecord weatherRecord = diaryHost.getWeather();
        Pregnancy pregnantSelection = diaryHost.getPregnancy();
        Nursing nursingSelection = diaryHost.getNursing();

        Measurement builder = diaryHost.getDailyTarget();

        Integer weight = WeightRecord.getWeightSafely(weightRecord);
        Integer age = UserProfile.getAgeSafely(unitTypes);
        Gender gender = UserProfile.getGenderSafely(unitTypes);
        ActivityLevel lifestyle = LifestyleRecord.getLifestyleCategorySafely(lifestyles);
        int temperature = WeatherRecord.getCelsiusSafely(weatherRecord);
        TemperatureCategory temperatureCategory = TemperatureCategory.fromCelsius(temperature);
        boolean nursing = Nursing.getNursingSafely(nursingSelection);
        boolean pregnant = Pregnancy.getPregnantSafely(pregnantSelection);

        UnitType unitTypeSafely = UserProfile.getUnitTypeSafely(unitTypes);
        boolean hasProFeatures = UserData.getHasProFeatures(AppConfig.getTracker().userData);

        // Any missing profile, age or weight switches to the fallback layout, where the
        // weight-and-age amount row stands in for the summary panel.
        boolean showDefaultContainer = unitTypes == null || age == null || weight == null;

        if(!showDefaultContainer) {
            StringBuilder description =
                    new StringBuilder();

            // Builds the profile hint, for example gender text, then ", 34", then ", " and the
            // pregnancy text; pregnancy takes precedence over nursing. With no gender and neither
            // state it reads "34" followed by a space and the prompt to enter a gender.
            if(gender != Gender.NOT_SET) {

                int ordinal = gender.ordinal();
                if(ordinal == 0) {
                    description.append(getString(R.string.e_woman));
                }
                else if(ordinal == 1) {
                    description.append(getString(R.string.e_man));
                }
                else if(ordinal == 2) {
                    description.append(getString(R.string.e_diverse));
                }
                description.append(", ");
            }

            description.append(String.format(Locale.getDefault(), "%d", age));
            if(pregnant) {
                description.append(", ");
                description.append(getString(R.string.drawer_pregnant));
            }
            else if(nursing) {
                description.append(", ");
                description.append(getString(R.string.lifestyle_nursing));
            }
            if(gender == Gender.NOT_SET && !pregnant && !nursing) {
                description.append(" ");
                description.append(getString(R.string.enter_gender));
            }
            sumRowHint.setText(description.toString());

            // The partner name and icon appear only when both a provider for the weight's partner
            // connection and a partner result exist.
            PartnerSyncProvider bridge = DrinkTypes.getProvider(weightRecord.getFromPartnerConnection());
            Drink linkedDrink = weightRecord.getPartnerConnectionResult();

            boolean openApp = bridge != null && linkedDrink != null;

            StringBuilder label = new StringBuilder();
            String unitLabel;
            int value;
            if(unitTypeSafely == UnitType.US) {

                // Weight is stored in grams. For US units grams become pounds and are rounded:
                // 70000 g / 0.4536 = 154321, / 1000 = 154.3, shown as "154 lb". Otherwise 70600 g
                // / 1000 = 70.6 rounds to "71 kg".
                value = Math.round((((float) weight) / 0.4536f) / 1000.0f);
                unitLabel = "lb";
                unitLabel = String.format(Locale.getDefault(), "%d %s", value, unitLabel);
            }
            else {

                value = Math.round(weight / 1000.0f);
                unitLabel = "kg";
                unitLabel = String.format(Locale.getDefault(), "%d %s", value, unitLabel);
            }
            label.append(unitLabel);

            if(openApp){

                label.append(" (");
                label.append(bridge.getDisplayName());
                label.append(")");
            }
            stepText.setText(label.toString());
            // Unlike the amount tags, this one holds the weight in grams.
            stepText.setTag(weight);

            // The partner icon is turned grayscale by zero saturation while the weight-and-age
            // amount is fixed, and shown in full colour while it is derived.
            if(openApp) {
                if(builder.getWeightAndAgeIsStatic()) {

                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    stepStateIcon.setColorFilter(filter);
                }
                else {

                    stepStateIcon.clearColorFilter();
                }
                stepStateIcon.setVisibility(View.VISIBLE);
                stepStateIcon.setImageResource(bridge.getIcon24dp());
            }
            else {

                stepStateIcon.setVisibility(View.GONE);
            }

            // The 0 fallback keeps the row drawable when the goal has no weight-and-age amount
            // yet; the same value goes into the tag for request 32.
            sumTopText.setText(strFormat.format(builder.getWeightAndAgeAmount(0L)));
            sumTopText.setTag(builder.getWeightAndAgeAmount(0L));

            // True when either the weight-and-age part or the whole sum is fixed; the profile and
            // weight rows then get the l/m style calls instead of the p/q/r calls used for derived
            // values.
            boolean weightActive = builder.getWeightAndAgeIsStatic()
                    || builder.getSumAmountIsStatic();

            if(!weightActive) {

                w_2.r(getContext(), sumRowIcon);
                w_2.p(getContext(), sumRowLabel);
                w_2.q(getContext(), sumRowHint);
                stepIcon.setColorFilter(
                        w_2.x(getContext(), R.attr.colorLssTint1, R.color.lss_material));
                stepIcon.setAlpha(1.0F);
                w_2.p(getContext(), stepLabel);
                w_2.q(getContext(), stepText);
            }
            else {

                w_2.l(getContext(), sumRowIcon);
                w_2.m(getContext(), sumRowHint);
                w_2.m(getContext(), sumRowLabel);
                w_2.l(getContext(), stepIcon);
                w_2.m(getContext(), stepLabel);
                w_2.m(getContext(), stepText);
            }

            // The top sum row follows only the sum flag, not the weight-and-age flag.
            if(builder.getSumAmountIsStatic()) {

                w_2.m(getContext(), sumTopText);
                w_2.l(getContext(), sumTopIcon);
            }
            else {

                w_2.p(getContext(), sumTopText);
                w_2.r(getContext(), sumTopIcon);
            }
        }
        else {

            // In the fallback layout the weight-and-age rows are styled by the sum flag only; the
            // tag feeds request 33.
            weightText.setText(
                    strFormat.format(builder.getWeightAndAgeAmount(0L)));
            weightText.setTag(builder.getWeightAndAgeAmount(0L));

            if(builder.getSumAmountIsStatic()) {

                w_2.l(getContext(), imgViewValueWeightAndAge);
                w_2.m(getContext(), txtViewLabelOneWeightAndAge);
                w_2.m(getContext(), txtViewLabelTwoWeightAndAge);
                w_2.m(getContext(), weightText);
                w_2.l(getContext(), weightIcon);
            }
            else {

                w_2.r(getContext(), imgViewValueWeightAndAge);
                w_2.p(getContext(), txtViewLabelOneWeightAndAge);
                w_2.q(getContext(), txtViewLabelTwoWeightAndAge);
                w_2.p(getContext(), weightText);
                w_2.r(getContext(), weightIcon);
            }
        }

        // Ordinals 0 to 3 pick the lifestyle text and icon; any other ordinal leaves what the
        // views showed before.
        txtViewLabelTwoLifestyle.setTag(lifestyle.code);

        int lifestyleOrdinal = lifestyle.ordinal();
        if(lifestyleOrdinal == 0) {
            txtViewLabelTwoLifestyle.setText(R.string.e_sit);
            imgViewValueLifestyle.setImageResource(
                    R.drawable.ic_insignia_018_man_sit_black_24dp);
        }
        else if(lifestyleOrdinal == 1) {
            txtViewLabelTwoLifestyle.setText(R.string.e_run);
            imgViewValueLifestyle.setImageResource(
                    R.drawable.ic_insignia_019_man_walk_black_24dp);
        }
        else if(lifestyleOrdinal == 2) {
            txtViewLabelTwoLifestyle.setText(R.string.e_dumbbell);
            imgViewValueLifestyle.setImageResource(
                    R.drawable.ic_insignia_022_man_mechanic_black_24dp);
        }
        else if(lifestyleOrdinal == 3) {
            txtViewLabelTwoLifestyle.setText(R.string.active_person);
            imgViewValueLifestyle.setImageResource(
                    R.drawable.ic_insignia_020_man_run_black_24dp);
        }

        lifestyleAmountText.setText(strFormat.format(builder.getLifestyleAmount(0L)));
        lifestyleAmountText.setTag(builder.getLifestyleAmount(0L));

        // The lifestyle description looks active only when neither lifestyle nor sum is fixed,
        // while the amount row below follows only the sum flag.
        if(!builder.getLifestyleIsStatic() && !builder.getSumAmountIsStatic()) {

            imgViewValueLifestyle.clearColorFilter();
            imgViewValueLifestyle.setAlpha(1.0F);
            w_2.p(getContext(), txtViewLabelOneLifestyle);
            w_2.q(getContext(), txtViewLabelTwoLifestyle);
        }
        else {

            w_2.l(getContext(), imgViewValueLifestyle);
            w_2.m(getContext(), txtViewLabelTwoLifestyle);
            w_2.m(getContext(), txtViewLabelOneLifestyle);
        }

        if(builder.getSumAmountIsStatic()) {

            w_2.m(getContext(), lifestyleAmountText);
            w_2.l(getContext(), lifestyleAmountIcon);
        }
        else {
            w_2.p(getContext(), lifestyleAmountText);
            w_2.r(getContext(), lifestyleAmountIcon);
        }

        txtViewLabelTwoWeather.setTag(temperature);

        // Temperature and place are shown only for an automatic record with a Celsius value and a
        // location, and only with pro features; otherwise the temperature category label is used.
        // With a place the text reads like "<temperature> - <place>", without one only the
        // temperature.
        if(WeatherRecord.getIsAutoSafely(weatherRecord)
                && weatherRecord.getCelsius() != null
                && weatherRecord.hasLocation() && hasProFeatures) {

            String temperatureStr = GoalUnitConverter.formatTemperature(
                    weatherRecord.getCelsius(), unitTypeSafely);

            String description = temperatureStr;
            if(!TextUtils.isEmpty(weatherRecord.getPlaceName())) {
                StringBuilder append =
                        androidx.fragment.app.s.concat(temperatureStr, " - ");
                append.append(weatherRecord.getPlaceName());
                description = append.toString();
            }
            txtViewLabelTwoWeather.setText(description);

            Drawable weatherDrawable =
                    OpenWeatherUtils.getWeatherDrawable24dp(
                            getActivity(), weatherRecord.getIconName(), null);
            // Falls back to the temperature category icon when no drawable matches the record's
            // icon name.
            if(weatherDrawable != null) {
                imgViewValueWeather.setImageDrawable(weatherDrawable);
            }
            else {
                imgViewValueWeather.setImageResource(temperatureCategory.getIconRes());
            }
        }
        else {
            txtViewLabelTwoWeather.setText(temperatureCategory.getLabel(requireContext()));
            imgViewValueWeather.setImageResource(temperatureCategory.getIconRes());
        }

        weatherAmountText.setText(strFormat.format(builder.getWeatherAmount(0L)));
        weatherAmountText.setTag(builder.getWeatherAmount(0L));

        // Same rule as the lifestyle rows: active only when neither the weather part nor the sum
        // is fixed.
        if(!builder.getWeatherIsStatic() && !builder.getSumAmountIsStatic()) {

            imgViewValueWeather.clearColorFilter();
            imgViewValueWeather.setAlpha(1.0F);
            w_2.p(getContext(), txtViewLabelOneWeather);
            w_2.q(getContext(), txtViewLabelTwoWeather);
        }
        else {

            w_2.l(getContext(), imgViewValueWeather);
            w_2.m(getContext(), txtViewLabelTwoWeather);
            w_2.m(getContext(), txtViewLabelOneWeather);
        }

        if(builder.getSumAmountIsStatic()) {

            w_2.m(getContext(), weatherAmountText);
            w_2.l(getContext(), weatherAmountIcon);
        }
        else {

            w_2.p(getContext(), weatherAmountText);
            w_2.r(getContext(), weatherAmountIcon);
        }

        // The sum is read through getSumAmountSafely with the user's unit; the tag is a Long
        // because onClick unboxes it for request 34.
        txtViewValueSum.setText(strFormat.format(
                Measurement.getSumAmountSafely(builder, unitTypeSafely)));
        txtViewValueSum.setTag(Long.valueOf(Measurement.getSumAmountSafely(builder, unitTypeSafely)));

        // showDefaultContainer picks between the summary panel and the fallback weight section;
        // lifestyle, weather and sum rows are shown either way.
        progressView.hideProgress();
        setLayoutHiddenInRange(true, showDefaultContainer);
    }

    /**
     * With visible false every section is gone. With visible true, showProfileReminder false shows
     * the summary panel and hides the weight section, and true does the reverse; the lifestyle,
     * weather and sum rows follow visible alone.
     */
    public void setLayoutHiddenInRange(boolean visible, boolean showProfileReminder) {

        sumPanel.setVisibility(!visible || showProfileReminder ? View.GONE : View.VISIBLE);
        weightSection.setVisibility(!visible || !showProfileReminder ? View.GONE : View.VISIBLE);
        lifestyleSection.setVisibility(visible ? View.VISIBLE : View.GONE);
        weatherSection.setVisibility(visible ? View.VISIBLE : View.GONE);
        itemSumView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides all content and shows the spinner; it stays until the next updateLayout, which the
     * host triggers through onTargetChanged, onWeatherChanged, onAllDataLoaded or prepare.
     */
    public void showLoading() {
        setLayoutHiddenInRange(false, false);
        progressView.showProgress();
    }

    /**
     * Applies a new weight in grams: builds a weight record, passes it to d_2.t and
     * WeightCrudService, and recomputes the goal with weight-and-age and sum derived again.
     * Returns early only when the weight equals the current one and neither part is fixed; the
     * same weight with a fixed sum still proceeds, so the edit unfixes both flags.
     */
    public void setProgressValueWeightAndAge(int weight) {

        if(diaryHost.getActualWeight() != null && diaryHost.getActualWeight().getGram() != null &&
                weight == diaryHost.getActualWeight().getGram().intValue() &&
                !diaryHost.getDailyTarget().getWeightAndAgeIsStatic() &&
                !diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        // Operator precedence makes this "settings is null, or settings has a day and the diary
        // day is not before it"; a settings record without a day skips the call.
        if(AppConfig.getTracker().settings == null ||
                AppConfig.getTracker().settings.getDay() != null &&
                dayRange.day.getMillis() >= AppConfig.getTracker().settings.getDay()) {
            d_2.y(getContext(), weight);
        }

        // The record stores the day, the weight and the current millis of day as entry time.
        WeightRecord weightRecord = new WeightRecord(
                Long.valueOf(dayRange.day.getMillis()),
                Integer.valueOf(weight), Integer.valueOf(new DateTime().getMillisOfDay()));

        d_2.t(dayRange, weightRecord, diaryHost.getActualWeight());

        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        query.weight = weightRecord;
        // query.goal is the goal taken from the host; clearing both flags before build lets the
        // new weight flow into the weight-and-age part and the sum.
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setWeightAndAgeIsStatic(false);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        // Receives the new goal together with the host's previous one.
        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        // Only days on or after the intake log's day pass the new sum to d_2.u and a value to
        // d_2.v: 1 when the built goal's sum is fixed, 3 otherwise. Every setter ends with this
        // same block.
        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                            getContext());
            d_2.v(
                    getContext(),
                    goal.getSumAmountIsStatic() ? 1 : 3);
        }

        // The service gets the record's day, weight, time and partner data as extras, with caller
        // 80 and dodboperation false, and is started from the application context.
        Intent intent = new Intent();
        intent.setAction("hydrocoach.action.CREATE_WEIGHT");
        intent.putExtra("weightcrud.caller", 80);
        intent.putExtra("weightcrud.dodboperation", false);
        intent.putExtra("weightcrud.day", weightRecord.getDay());
        intent.putExtra("weightcrud.weight", weightRecord.getGram());
        intent.putExtra(
                "weightcrud.millisofday", weightRecord.getMillisOfDay());
        intent.putExtra("weightcrud.drinklog.frompartnerconnection",
                weightRecord.getFromPartnerConnection());
        a_2.G(intent, weightRecord.getPartnerConnectionResult());
        a_2.H(intent, weightRecord.getPartnerConnectionSendStates());
        Context activity = getActivity();
        Context applicationContext = activity.getApplicationContext();
        intent.setClass(activity, WeightCrudService.class);
        applicationContext.startService(intent);
    }

    /**
     * Applies a new lifestyle level: logs it, writes its code to the user's lfstl node and
     * recomputes the goal with lifestyle and sum derived. Returns early when the level matches the
     * host's current one and neither part is fixed.
     */
    public void setProgressValueLifestyle(ActivityLevel lifestyle) {

        if(diaryHost.getLifestyle() != null &&
                lifestyle == diaryHost.getLifestyle().getLifestyleCategory() &&
                        !diaryHost.getDailyTarget().getLifestyleIsStatic() &&
                        !diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        LifestyleRecord currentLifestyle = AppConfig.getTracker().appFlags;
        if(currentLifestyle == null
                || dayRange.day.getMillis() >= AppConfig.getTracker().appFlags.getDay()) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getContext());
            int ordinal = lifestyle.ordinal();
            // The event value maps ordinals 0 to 3 to inactive, normal, active and very_active;
            // other ordinals give null.
            analytics.a(AnalyticsEvents.EVENT_LIFESTYLE,
                    d_2.n(ordinal != 0
                            ? ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? null : "very_active" : "active" : "normal"
                            : "inactive"));
        }

        LifestyleRecord day = new LifestyleRecord(
                dayRange.day.getMillis(),
                lifestyle);

        DayRange range = dayRange;
        LifestyleRecord previousLifestyle = diaryHost.getLifestyle();
        if(previousLifestyle == null) {
            // -- without a previous entry the default settings day is written
            PathBuilder.userNode(FirebaseAuth.getInstance().f, "lfstl").child(DateKeys.toKey(new DateTime(-5364666000000L).withTimeAtStartOfDay()))
                    .setValue(day.getLifestyleCategory().code);
        }
        else {
            // For a day containing now, the next day's lfstl node is read once before today's
            // value is written; the callback gets the previous category and 5, and when child
            // listeners are enabled a TimeoutTask with 3 is scheduled on the same timer after 500
            // ms.
            boolean isToday = range.range.containsNow();
            DateTime rangeDay = range.day;
            if(isToday) {
                DateTime nextDay = rangeDay.plusDays(1);
                ActivityLevel previousCategory = LifestyleRecord.getLifestyleCategorySafely(previousLifestyle);
                Timer timer = new Timer();
                DatabaseReference node = PathBuilder.userNode(FirebaseAuth.getInstance().f, "lfstl").child(DateKeys.toKey(nextDay));
                DatabaseResultCallback callback =
                        new DatabaseResultCallback(timer, node, previousCategory, 5);
                if(AppConfig.useChildListeners()) {
                    timer.schedule(new TimeoutTask(timer, node, callback, previousCategory, 3), 500L);
                }
                node.addListenerForSingleValueEvent(callback);
            }
            // Written whether or not the day contains now, keyed by the diary day.
            PathBuilder.userNode(FirebaseAuth.getInstance().f, "lfstl").child(DateKeys.toKey(rangeDay)).setValue(day.getLifestyleCategory().code);
        }

        // As with weight, clearing both flags lets the new level flow into the lifestyle part and
        // the sum.
        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        query.lifestyle = day;
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setLifestyleIsStatic(false);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                            getContext());
            d_2.v(
                    getContext(), goal.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Applies a new weather record. Unlike the other setters it calls no showLoading, and it
     * restarts automatic weather for a current day before checking whether anything changed, so
     * confirming an unchanged auto record still starts it.
     */
    public void setProgressValueTemperature(WeatherRecord weatherRecord) {

        if(dayRange.range.containsNow()
                && WeatherRecord.getIsAutoSafely(weatherRecord)
                && UserData.getHasProFeatures(AppConfig.getTracker().userData)){

            DiaryRepository.startAutoWeather(
                    getActivity(), AppConfig.getTracker().preferences);
        }

        if(weatherRecord.isSame(diaryHost.getWeather())) {
            return;
        }
        else {
            // This flag makes onTargetChanged skip its update. onWeatherChanged then clears it and
            // redraws, so a weather edit triggers exactly one redraw.
            goalUpdatedExternally = true;
        }

        // Same precedence as in the weight setter: runs when there is no preferences record, or it
        // has a day and the diary day is not before it.
        if(AppConfig.getTracker().preferences == null ||
                AppConfig.getTracker().preferences.getDay() != null &&
                dayRange.day.getMillis() >= AppConfig.getTracker().preferences.getDay()) {
            d_2.x(
                    getContext(), WeatherRecord.getTemperatureCategorySafely(weatherRecord));
        }

        // Logs the auto-weather event only when the auto flag differs from the preferences
        // record's flag, under the same day rule.
        if(WeatherRecord.getIsAutoSafely(AppConfig.getTracker().preferences)
                != WeatherRecord.getIsAutoSafely(weatherRecord)
                && (AppConfig.getTracker().preferences == null ||
                AppConfig.getTracker().preferences.getDay() != null &&
                dayRange.day.getMillis() >= AppConfig.getTracker().preferences.getDay())) {

            boolean isAuto = WeatherRecord.getIsAutoSafely(weatherRecord);
            FirebaseAnalytics.getInstance(getContext()).a(
                    AnalyticsEvents.EVENT_WEATHER_AUTO,
                    d_2.m(isAuto));
        }

        c_2.t(
        dayRange, weatherRecord, diaryHost.getWeather());

        // Weather and sum become derived again so the new temperature drives both.
        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        query.weather = weatherRecord;
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setWeatherIsStatic(false);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(Measurement.getSumAmountSafely(
                    goal,
                    UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
            getContext());
            d_2.v(
                    getContext(), !goal.getSumAmountIsStatic() ? 3 : 1);
        }
    }

    /**
     * Fixes the weather part at a manual amount in millilitres and unfixes the sum. Returns early
     * only when that exact amount is already fixed and the sum is not; a derived weather part of
     * 500 still gets pinned when 500 is entered.
     */
    public void setProgressValueWeatherAmount(long weatherAmount) {

        if(diaryHost.getDailyTarget().getWeatherAmount() != null &&
                weatherAmount == diaryHost.getDailyTarget().getWeatherAmount().longValue() &&
                        diaryHost.getDailyTarget().getWeatherIsStatic() &&
                        !diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setWeatherAmount(weatherAmount);
        changedGoal.setWeatherIsStatic(true);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                    getContext());
            d_2.v(
                    getContext(), goal.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Same pattern as the weather amount, for the lifestyle part.
     */
    public void setProgressValueLifestyleAmount(long lifestyleAmount) {

        if(diaryHost.getDailyTarget().getLifestyleAmount() != null &&
                lifestyleAmount == diaryHost.getDailyTarget().getLifestyleAmount().longValue() &&
                        diaryHost.getDailyTarget().getLifestyleIsStatic() &&
                        !diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setLifestyleAmount(lifestyleAmount);
        changedGoal.setLifestyleIsStatic(true);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                            getContext());
            d_2.v(
                    getContext(), goal.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Same pattern again, for the weight-and-age part; requests 32 and 33 both end here.
     */
    public void setProgressValueWeightAndAgeAmount(long value) {

        if(diaryHost.getDailyTarget().getWeightAndAgeAmount() != null &&
                value == diaryHost.getDailyTarget().getWeightAndAgeAmount().longValue() &&
                        diaryHost.getDailyTarget().getWeightAndAgeIsStatic() &&
                        !diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setWeightAndAgeAmount(value);
        changedGoal.setWeightAndAgeIsStatic(true);
        changedGoal.setSumAmountIsStatic(false);
        Measurement goal = query.build();

        WeightReporter.report(
                dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                            getContext());
            d_2.v(
                    getContext(), goal.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * Fixes the total at a manual amount and leaves the part flags alone. Returns early when the
     * sum is already fixed at that value; the comparison reads the current sum with the tracker's
     * unit type.
     */
    public void setProgressValueSumAmount(long value) {

        if(diaryHost.getDailyTarget().getSumAmount() != null &&
                value == Measurement.getSumAmountSafely(
                        diaryHost.getDailyTarget(),
                        AppConfig.getTracker().getUnitType()) &&
                diaryHost.getDailyTarget().getSumAmountIsStatic()) {
            return;
        }
        showLoading();

        GoalSumQuery query = createBuilder(dayRange, diaryHost);
        Measurement changedGoal = (Measurement) query.goal;
        changedGoal.setSumAmountIsStatic(true);
        changedGoal.setSumAmount(value);
        Measurement goal = query.build();

        WeightReporter.report(dayRange, goal, diaryHost.getDailyTarget());

        if(dayRange.day.getMillis() >= AppConfig.getTracker().intakeLog.getDay()) {

            d_2.u(
                    Measurement.getSumAmountSafely(
                            goal, UserProfile.getUnitTypeSafely(diaryHost.getUserSettings())),
                            getContext());
            d_2.v(
                    getContext(), goal.getSumAmountIsStatic() ? 1 : 3);
        }
    }

    /**
     * z3 chooses between an immediate redraw and the spinner; each call also records the screen
     * view and, when ads apply, calls c_2.f.
     */
    @Override
    public void prepare(boolean z, boolean z2, boolean z3) {
        if(z3) {
            updateLayout();
        }
        else {
            showLoading();
        }
        AnalyticsTracker.trackScreen(getActivity(), "DiaryDayGoalFragment");

        if(UserData.getShowAds(AppConfig.getTracker().userData) && d_2.e(
                getContext())){
            c_2.f();
        }
    }

    /**
     * Shows only the spinner; content comes back with the next redraw.
     */
    @Override
    public void prepareContent() {
        showLoading();
    }

    /**
     * Does nothing once the fragment is detached. Unlocking shows the spinner until the next
     * redraw; the screen view is tracked either way.
     */
    @Override
    public void setLocked(boolean z) {
        if(!isAdded()) {
            return;
        }
        if(!z) {
            showLoading();
        }
        AnalyticsTracker
                .trackScreen(getActivity(), "DiaryDayGoalFragment");
    }

    @Override
    public void onTargetChanged() {
        // While a weather edit is in flight, the redraw is left to onWeatherChanged.
        if(goalUpdatedExternally) {
            return;
        }
        // For days on or after the intake log's day, the update bundle asks for the reminder,
        // permanent data, all widgets and the permanent notification to be refreshed before the
        // redraw.
        if(dayRange.day.getMillis() >=
                AppConfig.getTracker().intakeLog.getDay()) {
            Bundle params = new Bundle();
            params.putBoolean("SCHEDULE_DRINK_REMINDER", true);
            params.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
            params.putBoolean("UPDATE_ALL_WIDGETS", true);
            params.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            RecaptchaTokenRequest.handleUpdateBundle(getContext(), params, AppConfig.getTracker());
        }
        updateLayout();
    }

    /**
     * The drink, partner, paging and sync callbacks below have nothing to show on this screen and
     * are left empty.
     */
    @Override
    public void onDrinkChanged(DrinkEntry drinkEntry, DrinkEntry updatedDrinkEntry) {
    }

    @Override
    public void onDrinkMoved(DrinkEntry drinkEntry) {
    }

    @Override
    public void onPartnerSynced(String str, boolean z) {
    }

    @Override
    public void onPartnersSynced(ArrayList arrayList) {
    }

    @Override
    public void togglePage() {
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void notifyPageUpdate() {
    }

    @Override
    public void onDrinkRemoved(DrinkEntry drinkEntry) {
    }

    @Override
    public void onDrinkAdded(DrinkEntry drinkEntry) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public DiaryHost getDiaryHost() {
        return diaryHost;
    }

    /**
     * Looks up the dialog by the tag showWeatherEditScreen uses; returns false when there is no
     * fragment manager, no such fragment, or its alert dialog does not exist yet.
     */
    @Override
    public boolean isWeatherDialogShowing() {
        FragmentManager fm = getFragmentManager();
        if(fm != null) {
            Fragment fragment =
                    fm.findFragmentByTag("daily_target_setup_weather");
            if(fragment != null && fragment instanceof OptionsDialog){
                Dialog dialog = ((OptionsDialog)fragment).alertDialog;
                if(dialog != null) {
                    return dialog.isShowing();
                }
            }
        }
        return false;
    }

    /**
     * Redraws only for a weather edit started in setProgressValueTemperature; other weather
     * changes are ignored here, and clearing the flag lets onTargetChanged redraw again.
     */
    @Override
    public void onWeatherChanged() {
        if(goalUpdatedExternally) {
            goalUpdatedExternally = false;
            updateLayout();
        }
    }

    /**
     * Redraws first, then either opens the weather dialog requested by the parent DiaryFragment or
     * replays one parked result.
     */
    @Override
    public void onAllDataLoaded() {
        updateLayout();

        DiaryHost host = diaryHost;
        if(host != null && host.getParentListener() != null) {
            DiaryFragment controller = (DiaryFragment) diaryHost.getParentListener();
            // The request is read and reset before the dialog opens, so the weather dialog shows
            // once per request. Opening it returns early, which leaves every parked value for a
            // later onAllDataLoaded.
            boolean openWeatherDialog = controller.openAutoWeather;
            controller.openAutoWeather = false;
            if(openWeatherDialog) {
                showWeatherEditScreen(
                        diaryHost.getWeather(),
                        diaryHost.getDailyTarget().getWeightAndAgeAmount(-1L),
                        diaryHost.getDailyTarget().getWeatherIsStatic(),
                        UserProfile.getUnitTypeSafely(diaryHost.getUserSettings()),
                        UserData.getHasProFeatures(AppConfig.getTracker().userData),
                        true);
                return;
            }
        }

        // -- apply values that arrived before the data was loaded
        Integer weight = pendingWeight;
        // Parked values are tried in a fixed order: weight, weight-and-age amount, lifestyle,
        // lifestyle amount, weather, weather amount, sum. Only the first found is applied; with
        // both pendingWeight and pendingSumAmount set, this call applies the weight and the sum
        // waits for a later onAllDataLoaded.
        if(weight != null) {
            int value = weight;
            pendingWeight = null;
            setProgressValueWeightAndAge(value);
            return;
        }
        Long weightAndAgeAmount = pendingWeightAndAgeAmount;
        if(weightAndAgeAmount != null) {
            long value = weightAndAgeAmount;
            pendingWeightAndAgeAmount = null;
            setProgressValueWeightAndAgeAmount(value);
            return;
        }
        ActivityLevel lifestyle = pendingLifestyle;
        if(lifestyle != null) {
            pendingLifestyle = null;
            setProgressValueLifestyle(lifestyle);
            return;
        }
        Long lifestyleAmount = pendingLifestyleAmount;
        if(lifestyleAmount != null) {
            long value = lifestyleAmount;
            pendingLifestyleAmount = null;
            setProgressValueLifestyleAmount(value);
            return;
        }
        WeatherRecord weather = pendingWeather;
        if(weather != null && insertWeatherAutomatically) {
            insertWeatherAutomatically = false;
            setProgressValueTemperature(weather);
            return;
        }
        Long weatherAmount = pendingWeatherAmount;
        if(weatherAmount != null) {
            long value = weatherAmount;
            pendingWeatherAmount = null;
            setProgressValueWeatherAmount(value);
            return;
        }
        Long sumAmount = pendingSumAmount;
        if(sumAmount != null) {
            long value = sumAmount;
            pendingSumAmount = null;
            setProgressValueSumAmount(value);
        }
    }

    /**
     * Each branch matches a request code from onClick. Codes 27 and 26 only redraw inside
     * PrefActivityCurrentTarget, and 26 does so whatever the result code. The others read the
     * chosen value, ignore a missing one, and either park it or apply it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 27
                && resultCode == Activity.RESULT_OK
                && data != null) {

            if(getActivity() instanceof PrefActivityCurrentTarget) {
                updateLayout();
            }
        }
        else if(requestCode == 26) {

            if(getActivity() instanceof PrefActivityCurrentTarget) {
                updateLayout();
            }
        }
        else if(requestCode == 25
                && resultCode == Activity.RESULT_OK
                && data != null) {

            int changedWeight = data.getIntExtra(
                    "extra_key_daily_target_setup_weight",
                    -1);

            // -1 is the default when the extra is missing, so nothing is applied.
            if(changedWeight == -1) {
                return;
            }

            // Results that arrive before day and goal are loaded are parked and replayed by
            // onAllDataLoaded. Otherwise any parked value of the same kind is dropped and the new one
            // is applied.
            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingWeight = changedWeight;
            }
            else {
                pendingWeight = null;
                setProgressValueWeightAndAge(changedWeight);
            }
        }
        else if((requestCode == 32
                || requestCode == 33)
                && resultCode == Activity.RESULT_OK
                && data != null) {

            // The top sum row (32) and the fallback row (33) both edit the weight-and-age amount,
            // so they share this branch.
            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml",
                    -1L);

            if(amount == -1L) {
                return;
            }

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingWeightAndAgeAmount = amount;
            }
            else {
                pendingWeightAndAgeAmount = null;
                setProgressValueWeightAndAgeAmount(amount);
            }
        }
        else if(requestCode == 24
                && resultCode == Activity.RESULT_OK && data != null) {

            // A missing extra falls back to code 10 before fromCode converts it.
            int code = data.getIntExtra(
                    "extra_key_daily_target_setup_lifestyle",
                    10);
            ActivityLevel changedLifestyle = ActivityLevel.fromCode(code);

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingLifestyle = changedLifestyle;
            }
            else {
                pendingLifestyle = null;
                setProgressValueLifestyle(changedLifestyle);
            }
        }
        else if(requestCode == 31
                && resultCode == Activity.RESULT_OK && data != null) {

            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml",
                    -1L);

            if(amount == -1L) {
                return;
            }

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingLifestyleAmount = amount;
            }
            else {
                pendingLifestyleAmount = null;
                setProgressValueLifestyleAmount(amount);
            }
        }
        else if(requestCode == 23
                && resultCode == Activity.RESULT_OK && data != null) {

            // readWeather builds the record for the diary day from the dialog's extras; null means
            // there is nothing to apply.
            WeatherRecord changedWeather = OptionsDialog.readWeather(
                    dayRange.day, data);

            if(changedWeather == null) {
                return;
            }

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                // Parking weather also sets insertWeatherAutomatically, which is the flag
                // onAllDataLoaded checks.
                pendingWeather = changedWeather;
                insertWeatherAutomatically = true;
            }
            else {
                setProgressValueTemperature(changedWeather);
            }
        }
        else if(requestCode == 30
                && resultCode == Activity.RESULT_OK && data != null) {

            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml",
                    -1L);

            if(amount == -1L) {
                return;
            }

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingWeatherAmount = amount;
            }
            else {
                pendingWeatherAmount = null;
                setProgressValueWeatherAmount(amount);
            }
        }
        else if(requestCode == 34
                && resultCode == Activity.RESULT_OK && data != null) {

            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml",
                    -1L);

            if(amount == -1L) {
                return;
            }

            if(!diaryHost.isDataLoaded()
                    || !diaryHost.isAllDataLoaded()) {
                pendingSumAmount = amount;
            }
            else {
                pendingSumAmount = null;
                setProgressValueSumAmount(amount);
            }
        }
        // Reached after any branch that did not return early.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
