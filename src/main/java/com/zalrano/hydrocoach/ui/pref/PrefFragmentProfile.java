/*
 * Shows and edits the user's profile settings for one day: gender, birth date or birth year, and
 * the pregnancy and nursing check boxes. onCreate disables the screen and registers this fragment
 * on six Firebase queries, each returning the newest stored entry at or before the profile's day.
 * onDataChange caches each parsed value and sets its loaded flag. Once all six flags are set,
 * refreshPrefsIfReady enables the screen again. The gender dialog writes straight to the user
 * node; changes to birth date, pregnancy or nursing also rebuild the target with TargetCalculator
 * and store it through TargetPersister.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.database.DatabaseRefs;
import com.zalrano.hydrocoach.database.cache.AchievementRepository;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.LifestyleData;
import com.zalrano.hydrocoach.share.data.model.NursingData;
import com.zalrano.hydrocoach.share.data.model.PregnancyData;
import com.zalrano.hydrocoach.share.data.model.TargetData;
import com.zalrano.hydrocoach.share.data.model.UserProfile;
import com.zalrano.hydrocoach.share.data.model.WaterData;
import com.zalrano.hydrocoach.share.data.model.WeightData;
import com.zalrano.hydrocoach.share.helper.KeyMatcher;
import com.zalrano.hydrocoach.share.helper.day.DailyProfile;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.zalrano.hydrocoach.util.DisplayFormats;
import com.zalrano.hydrocoach.util.LoadingDialog;
import com.zalrano.hydrocoach.util.day.ActivityUtils;
import com.zalrano.hydrocoach.util.target.TargetCalculator;
import com.zalrano.hydrocoach.util.target.TargetPersister;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.List;

// Profile preferences: gender, day of birth, pregnancy and nursing
public class PrefFragmentProfile extends BasePrefPreferenceFragment implements ValueEventListener {

  /**
   * Bundle key holding the day to display; newInstance writes it into the arguments, and
   * onArgumentsReady reads it from saved state first, then from the arguments.
   */
  private static String dayKey = "pref.profile.day";

  /**
   * Kept so onCreate and onDestroy can detach this listener; onCreate rebuilds all six from the
   * profile's day.
   */
  private Query targetQuery;
  private Query weightQuery;
  private Query lifestyleQuery;
  private Query waterQuery;
  private Query pregnanciesQuery;
  private Query nursingsQuery;

  /**
   * Day of the shown profile. The initial constant marks "unset": onArgumentsReady checks for it
   * before using the arguments and then today.
   */
  private long dayOfBirthMillis = -5364666000000L;

  /**
   * Built in onArgumentsReady; its date keys every query in onCreate and each new pregnancy or
   * nursing entry, so it must be set before onCreate runs.
   */
  private DailyProfile profile = null;

  /**
   * Replaced on every matching snapshot in onDataChange, and passed together into each
   * TargetCalculator build.
   */
  private TargetData target = null;
  private WeightData weight = null;
  private LifestyleData lifestyle = null;
  private WaterData water = null;
  private PregnancyData pregnancy = null;
  private NursingData nursing = null;

  /**
   * Reset in onCreate and set by the first snapshot of the matching query; allDataLoaded requires
   * all six.
   */
  private boolean loadedTarget = false;
  private boolean loadedWeight = false;
  private boolean loadedLifestyle = false;
  private boolean loadedWater = false;
  private boolean loadedPregnancy = false;
  private boolean loadedNursing = false;

  /**
   * The day travels in the arguments under dayKey so that onArgumentsReady can build the profile
   * from it.
   */
  public static Fragment newInstance(long defaultDayMillis) {
    PrefFragmentProfile fragment = new PrefFragmentProfile();
    Bundle args = new Bundle();
    args.putLong(dayKey, defaultDayMillis);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sets the day-of-birth summary: the full formatted date when the profile has a full birth day,
   * the four-digit year otherwise, and no summary when no value is stored. Both branches treat the
   * stored value as a millisecond instant.
   */
  private void registerPreference(Preference dayPref) {

    boolean ageIsUpToDate = UserProfile.hasDayOfBirth(AchievementRepository.getInstance().getProfile());
    Long yearOfBirth = UserProfile.getDayOfBirthSafely(AchievementRepository.getInstance().getProfile());

    if (yearOfBirth != null) {
      if (ageIsUpToDate) {
        dayPref.setSummary(DisplayFormats.formatDate(getActivity(), yearOfBirth));
      }
      else {
        dayPref.setSummary(DateTimeFormat.forPattern("yyyy")
          .print(new DateTime(yearOfBirth)));
      }
    }
    else {
      dayPref.setSummary(null);
    }
  }

  /**
   * Gender code 1 shows female and 2 shows male; any other non-null code leaves the current
   * summary as it is, and null clears it.
   */
  private void updateGenderSummary(Preference genderPreference) {

    Integer g = UserProfile.getGenderSafely(AchievementRepository.getInstance().getProfile());

    if (g != null) {
      if (g == 1) {
        genderPreference.setSummary(getString(R.string.gender_female));
      }
      else if (g == 2) {
        genderPreference.setSummary(getString(R.string.gender_male));
      }
    }
    else {
      genderPreference.setSummary(null);
    }
  }

  /**
   * Until the pregnancy query has answered, the box is disabled and unchecked whatever the stored
   * state is. After that it is enabled only for gender code 1; every other or missing gender
   * forces it off.
   */
  private void updatePregnantPref(Preference pregnantPref) {

    if (!loadedPregnancy) {
      pregnantPref.setEnabled(false);
      ((CheckBoxPreference) pregnantPref).setChecked(false);
      return;
    }

    Integer g = UserProfile.getGenderSafely(AchievementRepository.getInstance().getProfile());

    if (g != null && g == 1) {
      pregnantPref.setEnabled(true);
      ((CheckBoxPreference) pregnantPref).setChecked(
        PregnancyData.getPregnantSafely(pregnancy));
    }
    else {
      pregnantPref.setEnabled(false);
      ((CheckBoxPreference) pregnantPref).setChecked(false);
    }
  }

  /**
   * Same rules as updatePregnantPref, driven by the nursing flag and the cached NursingData.
   */
  private void updateNursingPref(Preference nursingPref) {

    if (!loadedNursing) {
      nursingPref.setEnabled(false);
      ((CheckBoxPreference) nursingPref).setChecked(false);
      return;
    }

    Integer g = UserProfile.getGenderSafely(AchievementRepository.getInstance().getProfile());

    if (g != null && g == 1) {
      nursingPref.setEnabled(true);
      ((CheckBoxPreference) nursingPref).setChecked(
        NursingData.getNursingSafely(nursing));
    }
    else {
      nursingPref.setEnabled(false);
      ((CheckBoxPreference) nursingPref).setChecked(false);
    }
  }

  /**
   * Called after each query's first snapshot. It does nothing until the fragment is attached and
   * all six loads are done. It then enables the screen and re-evaluates both check boxes, which
   * were left disabled if they were bound before their data arrived.
   */
  private void refreshPrefsIfReady() {

    if (!isAdded() || !allDataLoaded()) {
      return;
    }

    enableScreen();

    Preference pregnantPref = findPreference(getString(R.string.is_pregnant_pref_key));
    updatePregnantPref(pregnantPref);

    Preference nursingPref = findPreference(getString(R.string.is_nursing_pref_key));
    updateNursingPref(nursingPref);
  }

  /**
   * Paired with enableScreen: the screen stays disabled and unselectable while the host shows its
   * loading state.
   */
  private void disableScreen() {
    getPreferenceScreen().setEnabled(false);
    getPreferenceScreen().setSelectable(false);
    host.startLoading();
  }

  private void enableScreen() {
    getPreferenceScreen().setEnabled(true);
    getPreferenceScreen().setSelectable(true);
    host.stopLoading();
  }

  /**
   * True only after every query has delivered at least one snapshot.
   */
  private boolean allDataLoaded() {
    return loadedTarget
      && loadedWeight
      && loadedLifestyle
      && loadedWater
      && loadedPregnancy
      && loadedNursing;
  }

  /**
   * Maps the stored code to a list row: 1 to row 0, 2 to row 1. A missing gender reads as -1, and
   * like any other code it leaves no row checked.
   */
  private AlertDialog createGenderDialog() {

    UserProfile profile = AchievementRepository.getInstance().getProfile();
    final int g = UserProfile.getGenderSafely(profile, -1);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
      .setTitle(R.string.preference_profile_gender_title)
      .setCancelable(true);

    int checkedItem = -1;
    if (g == 1) {
      checkedItem = 0;
    }
    else if (g == 2) {
      checkedItem = 1;
    }

    builder.setSingleChoiceItems(R.array.genderOptions, checkedItem, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // Row 1 means code 2 and any other row means code 1. For example, with no stored gender
        // (-1), picking row 0 gives 1, which differs and is written.
        int newGender = 1;

        if (which == 1) {
          newGender = 2;
        }
        // The write happens only on a real change, and only then does the host enter its saving
        // state. The dialog closes either way.
        if (newGender != g) {
          host.startSaving();
          DatabaseRefs.userRef().child("gndr").setValue(newGender);
        }
        dialog.dismiss();
      }
    });

    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    return builder.create();
  }

  private DatePickerDialog createDayOfBirthDialog() {

    // Missing birth data reads as the same "unset" constant used for dayOfBirthMillis, so any
    // picked date differs from it and is saved.
    final long savedDayOfBirth = UserProfile.getDayOfBirthSafely(AchievementRepository.getInstance().getProfile(),
      -5364666000000L);

    final Long yearOfBirth = UserProfile.getDayOfBirthSafely(AchievementRepository.getInstance().getProfile());
    final boolean ageIsUpToDate = UserProfile.hasDayOfBirth(AchievementRepository.getInstance().getProfile());

    DateTime initialDate;

    if (yearOfBirth != null) {
      initialDate = new DateTime(yearOfBirth);
    }
    else {
      // assume 20 years old
      initialDate = new DateTime().h(20);
    }

    // only the birth year is known: preselect June 15 of that year
    if(!ageIsUpToDate) {
      initialDate = initialDate.n(6).p(15);
    }

    // The picker opens on initialDate, the stored birth day, or a default derived from the current
    // time.
    DatePickerDialog dialog = DatePickerFactory.create(
      getActivity(),
      initialDate.l(),
      initialDate.n() - 1,
      initialDate.p(),
      new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
          // Android's DatePicker reports zero-based months, hence the + 1 when building the picked
          // date.
          DateTime newDate = DateTime.a().m(year)
            .n(monthOfYear + 1).p(dayOfMonth).L_();

          // Nothing is written or recomputed unless the picked value differs from the stored birth
          // day.
          if (newDate.c() != savedDayOfBirth) {

            host.startSaving();

            AnalyticsTracker.logBirthYear(getActivity(), newDate.l());

            // The local variable keeps the old target. If that target still tracks weight and age,
            // it is marked static and rewritten under its own day before being replaced below.
            TargetData target = PrefFragmentProfile.this.target;
            if (target != null && !target.getWeightAndAgeIsStatic()) {
              target.setWeightAndAgeIsStatic(true);
              DatabaseRefs.targetRef(new DateTime(target.getDay())).setValue(target);
            }

            // The new target is computed from every cached input, with the age taken from the
            // picked date; persistTarget then receives both the new and the old target.
            PrefFragmentProfile.this.target = new TargetCalculator(
                    PrefFragmentProfile.this.profile,
                    target,
                    AchievementRepository.getInstance().getSettings(),
                    UserProfile.getAgeSafely(newDate),
                    PrefFragmentProfile.this.weight,
                  PrefFragmentProfile.this.lifestyle,
                  PrefFragmentProfile.this.water,
                    PrefFragmentProfile.this.pregnancy,
                  PrefFragmentProfile.this.nursing)
              .withAge(UserProfile.getAgeSafely(newDate))
              .build();

            TargetPersister.persistTarget(PrefFragmentProfile.this.profile,
              PrefFragmentProfile.this.target, target);

            // Both the year and the full day are written, and registerPreference later reads them
            // to choose between year-only and full-date summaries.
            DatabaseRefs.userRef().child("brthY")
              .setValue(newDate.l());
            DatabaseRefs.userRef().child("brthD")
              .setValue(newDate.c());
          }
        }
      }
    );

    // The picker is bounded on both sides by dates derived from the current time.
    DateTime now = DateTime.a();

    dialog.getDatePicker().setMinDate(now.h(122)
      .n(now.g().j())
      .p(now.i().j()).c());

    dialog.getDatePicker().setMaxDate(now.h(5)
      .n(now.g().l())
      .p(now.i().l()).c());

    return dialog;
  }

  @Override
  public void handleIntent(Intent intent) {
  }

  /**
   * Resolution order is saved state, then arguments, then today. For example, a fresh fragment
   * from newInstance(d) has no saved state, so d is read from the arguments; if d is still the
   * "unset" constant, today's profile is used and dayOfBirthMillis is taken from its date.
   */
  @Override
  protected void onArgumentsReady(Bundle arguments, Bundle savedInstanceState) {

    if (savedInstanceState != null && savedInstanceState.containsKey(dayKey)) {
      dayOfBirthMillis = savedInstanceState.getLong(dayKey, -5364666000000L);
    }
    if (dayOfBirthMillis == -5364666000000L && arguments != null && arguments.containsKey(dayKey)) {
      dayOfBirthMillis = arguments.getLong(dayKey, -5364666000000L);
    }
    if (dayOfBirthMillis == -5364666000000L) {
      // default to today
      profile = ActivityUtils.todayProfile(AchievementRepository.getInstance().getZone());
      dayOfBirthMillis = profile.getDate().L_().c();
    }
    else {
      profile = ActivityUtils.profileFor(new DateTime(dayOfBirthMillis),
        AchievementRepository.getInstance().getZone());
    }
  }

  /**
   * Ignores snapshots that are null or have an empty key. A profile snapshot shows a loading
   * dialog and refreshes all four preferences from the repository's profile.
   */
  @Override
  public void onSnapshotReceived(DataSnapshot snapshot) {

    if (snapshot == null || TextUtils.isEmpty(snapshot.getKey())) {
      return;
    }

    if (KeyMatcher.matches(snapshot.getKey(), "prof")) {
      new LoadingDialog.Builder()
          .setCancelable(true)
          .setOutsideTouchable(true)
          .setIndeterminate(true)
          .setDimmed(true)
          .build()
          .show(getActivity());

      updateGenderSummary(findPreference(getString(R.string.gender_pref_key)));
      registerPreference(findPreference(getString(R.string.day_of_birth_pref_key)));
      updatePregnantPref(findPreference(getString(R.string.is_pregnant_pref_key)));
      updateNursingPref(findPreference(getString(R.string.is_nursing_pref_key)));
    }
  }

  /**
   * Each branch records the new state for the profile's day, rebuilds the target with that state
   * applied, and persists both next to their previous values. This method returns false for every
   * key.
   */
  @Override
  protected boolean onCheckBoxChanged(String prefKey, CheckBoxPreference preference, boolean newValue) {

    if (prefKey.equals(getString(R.string.is_pregnant_pref_key))){

      // Stays disabled until a later pregnancy snapshot reaches onDataChange, whose else branch
      // re-runs updatePregnantPref.
      preference.setEnabled(false);

      PregnancyData oldPregnancy = pregnancy;

      pregnancy = new PregnancyData(profile.getDate().c(), newValue);

      AnalyticsTracker.logPregnancy(getActivity(), newValue);

      TargetData oldTarget = target;

      target = new TargetCalculator(profile,
              target,
              AchievementRepository.getInstance().getSettings(),
              UserProfile.getAgeSafely(AchievementRepository.getInstance().getProfile()),
              weight,
              lifestyle,
              water,
              pregnancy,
              nursing)
              .withPregnancy(pregnancy)
              .build();

      TargetPersister.persistTarget(profile, target, oldTarget);
      TargetPersister.persistPregnancy(profile, pregnancy, oldPregnancy);
    }
    else if (prefKey.equals(getString(R.string.is_nursing_pref_key))){

      // Re-enabled by the nursing branch of onDataChange once the stored value comes back.
      preference.setEnabled(false);

      NursingData oldNursing = nursing;

      nursing = new NursingData(profile.getDate().c(), newValue);

      AnalyticsTracker.logNursing(getActivity(), newValue);

      TargetData oldTarget = target;

      target = new TargetCalculator(profile,
              target,
              AchievementRepository.getInstance().getSettings(),
              UserProfile.getAgeSafely(AchievementRepository.getInstance().getProfile()),
              weight,
              lifestyle,
              water,
              pregnancy,
              nursing)
              .withNursing(nursing)
              .build();

      TargetPersister.persistTarget(profile, target, oldTarget);
      TargetPersister.persistNursing(profile, nursing, oldNursing);
    }

    return false;
  }

  @Override
  public int getPreferenceResId() {
    return R.xml.pref_profile;
  }

  /**
   * Returns true only for the two keys that open a dialog here.
   */
  @Override
  public boolean onPreferenceClicked(final String prefKey, Preference preference) {

    if (prefKey.equals(getString(R.string.day_of_birth_pref_key))) {
      createDayOfBirthDialog().show();
      return true;
    }

    else if (prefKey.equals(getString(R.string.gender_pref_key))) {
      createGenderDialog().show();
      return true;
    }

    return false;
  }

  @Override
  public List<Preference> getExtraPreferences() {
    return null;
  }

  /**
   * Pregnancy and nursing boxes bound before their query answers come out disabled and unchecked;
   * refreshPrefsIfReady fixes them up later.
   */
  @Override
  public void onPreferenceBound(final String prefKey, Preference prefValue) {

    if (prefKey.equals(getString(R.string.day_of_birth_pref_key))) {
      registerPreference(prefValue);
    }

    else if (prefKey.equals(getString(R.string.gender_pref_key))) {
      updateGenderSummary(prefValue);
    }

    else if (prefKey.equals(getString(R.string.is_pregnant_pref_key))) {
      updatePregnantPref(prefValue);
    }

    else if (prefKey.equals(getString(R.string.is_nursing_pref_key))) {
      updateNursingPref(prefValue);
    }
  }

  @Override
  public String getScreenName2() {
    return "PrefFragmentProfile";
  }

  /**
   * Falls back to the plain title when no profile exists yet or it is the default one.
   */
  @Override
  public String getScreenTitle() {

    if (profile == null || profile.isDefault()) {
      return getString(R.string.daily_target_setup_basics_title);
    }
    else {
      // append the formatted day
      return getString(R.string.daily_target_setup_basics_title)
          + " - "
          + DisplayFormats.formatProfile(getActivity(),
        profile, AchievementRepository.getInstance().getZone());
    }
  }

  @Override
  public String getFooterText() {
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Listeners from earlier queries are removed first, so this fragment is never registered twice
   * on the same query. Each new query orders by key, ends at the profile's day key and keeps the
   * last child, so it returns at most one entry: the last key sorting at or before that day.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    host.setTitle(getScreenTitle());

    disableScreen();
    loadedTarget = false;
    loadedWeight = false;
    loadedLifestyle = false;
    loadedWater = false;
    loadedPregnancy = false;
    loadedNursing = false;

    if (targetQuery != null) {
      targetQuery.removeEventListener(this);
    }
    if (weightQuery != null) {
      weightQuery.removeEventListener(this);
    }
    if (lifestyleQuery != null) {
      lifestyleQuery.removeEventListener(this);
    }
    if (waterQuery != null) {
      waterQuery.removeEventListener(this);
    }
    if (pregnanciesQuery != null) {
      pregnanciesQuery.removeEventListener(this);
    }
    if (nursingsQuery != null) {
      nursingsQuery.removeEventListener(this);
    }

    targetQuery = DatabaseRefs.targetsRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    targetQuery.addValueEventListener(this);

    weightQuery = DatabaseRefs.weightsRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    weightQuery.addValueEventListener(this);

    lifestyleQuery = DatabaseRefs.lifestylesRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    lifestyleQuery.addValueEventListener(this);

    waterQuery = DatabaseRefs.watersRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    waterQuery.addValueEventListener(this);

    pregnanciesQuery = DatabaseRefs.pregnanciesRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    pregnanciesQuery.addValueEventListener(this);

    nursingsQuery = DatabaseRefs.nursingsRef().orderByKey()
      .endAt(DatabaseRefs.dayKeyFor(profile.getDate())).limitToLast(1);
    nursingsQuery.addValueEventListener(this);
  }

  /**
   * Snapshots arriving after the fragment is detached are dropped. For the first four kinds, only
   * the first snapshot triggers refreshPrefsIfReady; later ones just replace the cached value used
   * by the next target build.
   */
  @Override
  public void onDataChange(DataSnapshot snapshot) {

    if (!isAdded()) {
      return;
    }

    if (KeyMatcher.matches(snapshot.getKey(), "trgt")) {
      target = DatabaseRefs.parseTarget(snapshot, (TargetData) null);

      if (!loadedTarget) {
        loadedTarget = true;
        refreshPrefsIfReady();
      }
    }
    else if (KeyMatcher.matches(snapshot.getKey(), "wgt")) {
      weight = DatabaseRefs.parseWeight(snapshot, (WeightData) null);

      if (!loadedWeight) {
        loadedWeight = true;
        refreshPrefsIfReady();
      }
    }
    else if (KeyMatcher.matches(snapshot.getKey(), "lfstl")) {
      lifestyle = DatabaseRefs.parseLifestyle(snapshot, (LifestyleData) null);

      if (!loadedLifestyle) {
        loadedLifestyle = true;
        refreshPrefsIfReady();
      }
    }
    else if (KeyMatcher.matches(snapshot.getKey(), "wtr")) {

      water = DatabaseRefs.parseWater(snapshot, (WaterData) null);

      if (!loadedWater) {
        loadedWater = true;
        refreshPrefsIfReady();
      }
    }

    // Pregnancy and nursing are matched separately from the branches above; after the first load,
    // each later snapshot refreshes only its own check box.
    if (KeyMatcher.matches(snapshot.getKey(), "prgnc")) {

      pregnancy = DatabaseRefs.parsePregnancy(snapshot, (PregnancyData) null);

      if (!loadedPregnancy) {
        loadedPregnancy = true;
        refreshPrefsIfReady();
      }
      else {
        // need to update only this preference when pregnancy changed
        updatePregnantPref(findPreference(getString(R.string.is_pregnant_pref_key)));
      }
    }
    else if (KeyMatcher.matches(snapshot.getKey(), "nrsg")) {

      nursing = DatabaseRefs.parseNursing(snapshot, (NursingData) null);

      if (!loadedNursing) {
        loadedNursing = true;
        refreshPrefsIfReady();
      }
      else {
        // need to update only this preference when nursing changed
        updateNursingPref(findPreference(getString(R.string.is_nursing_pref_key)));
      }
    }
  }

  /**
   * Errors are ignored, so if a query is cancelled before its first snapshot, its flag stays false
   * and the screen stays disabled.
   */
  @Override
  public void onCancelled(DatabaseError error) {
  }

  /**
   * Detaches and drops all six queries before the base class tears down, so no snapshot reaches a
   * destroyed fragment through them.
   */
  @Override
  public void onDestroy() {

    if (targetQuery != null) {
      targetQuery.removeEventListener(this);
      targetQuery = null;
    }
    if (weightQuery != null) {
      weightQuery.removeEventListener(this);
      weightQuery = null;
    }
    if (lifestyleQuery != null) {
      lifestyleQuery.removeEventListener(this);
      lifestyleQuery = null;
    }
    if (waterQuery != null) {
      waterQuery.removeEventListener(this);
      waterQuery = null;
    }
    if (pregnanciesQuery != null) {
      pregnanciesQuery.removeEventListener(this);
      pregnanciesQuery = null;
    }
    if (nursingsQuery != null) {
      nursingsQuery.removeEventListener(this);
      nursingsQuery = null;
    }
    super.onDestroy();
  }
}
