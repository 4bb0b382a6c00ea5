/*
 * Shows one diary day as a hydration pie with a three-page caption carousel, a reminder-time bar
 * and a protect-app warning bar. onCreateView binds the views and reads the day from the parent
 * DiaryPagerHost. onDataLoaded fills the tip, reminder bar and warning, then updatePieView
 * recomputes goal, progress, captions and mascot from the host's totals and the AppSession user
 * data. Drink log callbacks and minute ticks redraw the pie, and loading or syncing shows a
 * blinking placeholder pie that the next updatePieView cancels. When the pie animation ends, a new
 * drink log can open an achievement dialog, a goal-reached dialog or pending session checks.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.ScreenTracker;
import com.zalrano.hydrocoach.data.DatabaseQueries;
import com.zalrano.hydrocoach.data.state.AppPreferences;
import com.zalrano.hydrocoach.data.state.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.AchievementState;
import com.zalrano.hydrocoach.share.data.model.DailyTarget;
import com.zalrano.hydrocoach.share.data.model.DayReminderTime;
import com.zalrano.hydrocoach.share.data.model.DrinkLog;
import com.zalrano.hydrocoach.share.data.model.ReminderAccessor;
import com.zalrano.hydrocoach.share.data.model.ReminderTimeAccessor;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.utils.VolumeFormatter;
import com.zalrano.hydrocoach.share.utils.days.DayState;
import com.zalrano.hydrocoach.share.widgets.newhydrationpie.AnimationEndListener;
import com.zalrano.hydrocoach.share.widgets.newhydrationpie.NewHydrationPie;
import com.zalrano.hydrocoach.ui.BaseFragmentV4;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementIds;
import com.zalrano.hydrocoach.ui.components.CheckedView;
import com.zalrano.hydrocoach.util.AppSessionHelper;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;
import com.zalrano.hydrocoach.util.FeedbackDialogs;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.StringUtils;
import com.zalrano.hydrocoach.util.progress.DayProgress;
import com.zalrano.hydrocoach.util.progress.ProgressUtils;
import com.zalrano.hydrocoach.util.protectapp.ProtectAppChecker;
import com.zalrano.hydrocoach.util.protectapp.ProtectAppStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.b_2;

/**
 * Must live inside a DiaryPagerHost parent fragment within a DiaryHostActivity, because
 * onCreateView casts both and any other host throws ClassCastException. The drink log and
 * minute-tick callbacks check isAdded and parentHost.isDataLoaded before redrawing, so nothing is
 * drawn before the host has its data.
 */
public class DiaryDayPieFragment extends BaseFragmentV4
        implements View.OnClickListener, AnimationEndListener, DiaryDataListener {

    private static final String TAG = LogUtil.makeLogTag(DiaryDayPieFragment.class);

    /**
     * Filled lazily the first time a today page loads and reused by onClick for
     * ProtectAppChecker.openSettings; a null result keeps the warning hidden and is requested
     * again on the next load.
     */
    ProtectAppStatus protectAppStatus = null;

    /**
     * Copied from the host in onCreateView and passed to DiaryFragment.canOpenDay in onClick.
     */
    private int dayIndex;
    private DayState dayState;
    private DiaryPagerHost parentHost;
    private DiaryHostActivity activityHost;
    private VolumeFormatter amountFormatter;

    private NewHydrationPie pie;
    private TextView drinkLogsButton;

    private View reminderTimeLayout;
    private View separator1;
    private View separator2;
    private TextView reminderTypeButton;
    private TextView timeFromButton;
    private TextView timeToButton;

    private View protectAppLayout;
    private View protectAppText;
    private View protectAppClose;

    private ViewGroup pieContent;
    private ViewGroup pieContentDots;
    private View pieContentPage1;
    private View pieContentPage2;
    private View pieContentPage3;

    private CheckedView dot1;
    private CheckedView dot2;
    private CheckedView dot3;
    private TextView page1Title;
    private TextView page1Subtitle;
    private View page1Drops;
    private ImageView drop1;
    private ImageView drop2;
    private ImageView drop3;
    private ImageView drop4;
    private ImageView drop5;
    private TextView page2Text;
    private TextView page3Text;

    /**
     * Visible caption page, 0 to 2. Each click on the caption advances it as 0 to 1 to 2 and back
     * to 0, and showPieContentPage persists it so other day pages reopen on the same page.
     */
    private int pieContentPageIndex = 0;

    /**
     * Taken from the loaded profile or, if the user data is not loaded yet, from the cached
     * profile; used for the formatter, the target sum, drink log amounts and the pie.
     */
    private Integer unit = null;
    private boolean isTablet = false;

    /**
     * Set by playGoalPulse and cleared by resetAnimationState, so a second pulse request while the
     * blink runs returns at once.
     */
    private boolean goalAnimationRunning = false;

    /**
     * Takes no arguments, because the day, target and drink logs are all read from the parent
     * host.
     */
    public static DiaryDayPieFragment newInstance() {
        return new DiaryDayPieFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below must finish before the data setup, because later code assumes
        // every field is bound.
        View v = inflater.inflate(R.layout.fragment_diary_day_pie, container, false);

        // Both casts fail with ClassCastException if the fragment is hosted elsewhere.
        activityHost = (DiaryHostActivity) getActivity();
        parentHost = (DiaryPagerHost) getParentFragment();

        drinkLogsButton = (TextView) v.findViewById(R.id.drink_logs_button);
        pie = (NewHydrationPie) v.findViewById(R.id.pie);

        View topBarsLayout = v.findViewById(R.id.top_bars_layout);
        reminderTimeLayout = topBarsLayout.findViewById(R.id.reminder_time_layout);
        timeFromButton = (TextView) reminderTimeLayout.findViewById(R.id.button_from);
        timeToButton = (TextView) reminderTimeLayout.findViewById(R.id.button_to);
        separator1 = reminderTimeLayout.findViewById(R.id.reminding_time_separator_1);
        separator2 = reminderTimeLayout.findViewById(R.id.reminding_time_separator_2);
        reminderTypeButton = (TextView) reminderTimeLayout.findViewById(R.id.button_reminder_type);

        protectAppLayout = topBarsLayout.findViewById(R.id.protect_app_layout);
        protectAppText = protectAppLayout.findViewById(R.id.protect_app_text);
        protectAppClose = protectAppLayout.findViewById(R.id.protect_app_close);

        pieContent = (ViewGroup) v.findViewById(R.id.pie_content);
        pieContentDots = (ViewGroup) pieContent.findViewById(R.id.pie_content_dots);
        pieContentPage1 = pieContent.findViewById(R.id.pie_content_page_1);
        pieContentPage2 = pieContent.findViewById(R.id.pie_content_page_2);
        pieContentPage3 = pieContent.findViewById(R.id.pie_content_page_3);

        dot1 = (CheckedView) pieContentDots.findViewById(R.id.pie_content_dot_1);
        dot2 = (CheckedView) pieContentDots.findViewById(R.id.pie_content_dot_2);
        dot3 = (CheckedView) pieContentDots.findViewById(R.id.pie_content_dot_3);

        page1Title = (TextView) pieContentPage1.findViewById(R.id.pie_content_page_1_title);
        page1Subtitle = (TextView) pieContentPage1.findViewById(R.id.pie_content_page_1_subtitle);
        page2Text = (TextView) pieContentPage2.findViewById(R.id.pie_content_page_2_text);
        page3Text = (TextView) pieContentPage3.findViewById(R.id.pie_content_page_3_text);

        page1Drops = pieContentPage1.findViewById(R.id.pie_content_page_1_drops);
        drop1 = (ImageView) page1Drops.findViewById(R.id.drop_1);
        drop2 = (ImageView) page1Drops.findViewById(R.id.drop_2);
        drop3 = (ImageView) page1Drops.findViewById(R.id.drop_3);
        drop4 = (ImageView) page1Drops.findViewById(R.id.drop_4);
        drop5 = (ImageView) page1Drops.findViewById(R.id.drop_5);

        isTablet = DeviceUtils.isTablet(getContext());

        // Read once per view creation; dayState is null-checked here only for the pie's loading
        // flag.
        dayState = parentHost.getDayState();
        dayIndex = parentHost.getDayIndex();
        // Prefers the live profile; before it loads, the cached profile gives the unit so amounts
        // can still be formatted.
        if (AppSession.isUserDataLoaded()) {
            unit = UnitAccessor.getUnitSafely(AppSession.getUserData().getProfile());
        } else if (unit == null) {
            unit = UnitAccessor.getUnitSafely(AppSession.getCachedData().getProfile());
        }
        amountFormatter = VolumeFormatter.forUnit(unit);
        // Only today's pie shows the daily target while its data is still loading.
        pie.setShowDailyTargetWhileLoading(dayState != null && dayState.isToday());

        drinkLogsButton.setOnClickListener(this);
        pieContent.setOnClickListener(this);
        reminderTypeButton.setOnClickListener(this);
        timeFromButton.setOnClickListener(this);
        timeToButton.setOnClickListener(this);

        // In tablet landscape the drink logs are shown beside the pie, so the count button is
        // hidden and a DiaryDayDrinkLogsFragment is added through a child fragment transaction
        // under the drink_logs_placeholder id with tag "landscape-drinks"; onDataLoaded later
        // finds it by that tag.
        if (isTablet) {
            if (DeviceUtils.isLandscape(getContext())) {
                drinkLogsButton.setVisibility(View.GONE);

                FragmentTransaction fragmentTransaction =
                        getChildFragmentManager().a();
                fragmentTransaction.b(
                        R.id.drink_logs_placeholder,
                        DiaryDayDrinkLogsFragment.newInstance(),
                        "landscape-drinks");
                fragmentTransaction.g();
            }
        }

        // Tells the pager controller which day this page shows, if the controller exists yet.
        if (parentHost != null) {
            DiaryPagerController pagerController = parentHost.getPagerController();
            if (pagerController != null)
                pagerController.setDayState(dayState);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause cancels any blink, so resuming during a sync with loaded user data restarts the
        // placeholder pulse; playGoalPulse applies its own further guards.
        if (isAdded() && pie != null && pieContentPage1 != null) {
            if (AppSession.isUserDataLoaded() && AppSession.isSyncing())
                playGoalPulse();
        }
    }

    /**
     * Writes the index to the AppPreferences field and to shared preferences, so onDataLoaded can
     * use the field without reading preferences again. Exactly one page is shown and its dot
     * checked; a value outside 0 to 2 hides every page and unchecks every dot.
     */
    private void showPieContentPage(int page) {
        pieContentPageIndex = page;
        AppPreferences.getInstance(getContext()).currentDiaryPieContentPageIndex = Integer.valueOf(page);
        AppPreferences.getInstance(getContext()).prefs.edit().putInt("currentDiaryPieContentPageIndex", page).apply();
        pieContentPage1.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        pieContentPage2.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        pieContentPage3.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        dot1.setChecked(page == 0);
        dot2.setChecked(page == 1);
        dot3.setChecked(page == 2);
        pieContentDots.setVisibility(View.VISIBLE);
    }

    /**
     * Removes listeners and clickability as well as hiding the layout, so the hidden bar cannot
     * react to taps.
     */
    final void hideProtectAppWarning() {
        protectAppText.setOnClickListener(null);
        protectAppText.setClickable(false);
        protectAppClose.setOnClickListener(null);
        protectAppClose.setClickable(false);
        protectAppLayout.setVisibility(View.GONE);
    }

    /**
     * Recomputes everything drawn for the day and hands it to the pie. For today the values come
     * from the session's DayProgress; for other days they are derived from the daily target sum
     * and the consumed amount, with today state -1, a hemisphere share of 0 and a fixed snap
     * timestamp.
     */
    private void updatePieView(boolean animated) {
        DayProgress dayProgressPeriod = null;
        if (dayState.isToday())
            dayProgressPeriod = AppSession.getUserData().getDayProgress();
        long now = System.currentTimeMillis();

        // Without DayProgress, a target of 2000 and consumed 1500 give dailyGoal, dayProgressGoal
        // and todayGoal all 2000, with percentage, band and band color worked out by ProgressUtils
        // from 1500 and 2000.
        long dailyGoal = DailyTarget.getSumAmountSafely(parentHost.getDailyTarget(), unit);
        long dayProgressGoal = dayProgressPeriod == null ? dailyGoal : dayProgressPeriod.getTargetAmount();
        long todayGoal = dayProgressPeriod == null ? dailyGoal : dayProgressPeriod.getTargetAmountUntilNow();
        long consumed = parentHost.getConsumedAmount();
        int percentage = dayProgressPeriod == null
                ? ProgressUtils.getPercentage(consumed, dailyGoal)
                : dayProgressPeriod.getPercentage();
        int percentageBand = dayProgressPeriod == null
                ? ProgressUtils.getBand(percentage)
                : dayProgressPeriod.getPercentageBand();
        int bandColor = dayProgressPeriod == null
                ? ProgressUtils.getBandColor(percentageBand)
                : dayProgressPeriod.getPercentageBandColor();
        int todayColor = dayProgressPeriod == null
                ? -1
                : dayProgressPeriod.getTodayState();
        // Reminders count as off when disabled in the settings, or, for today only, when the
        // reminding times mark this date as off.
        boolean reminderOff = !ReminderAccessor.getUseReminderSafely(AppSession.getUserData().getReminderSettings());
        if (!reminderOff)
            reminderOff = dayState.isToday() && ReminderTimeAccessor.isReminderOffByTime(
                    AppSession.getUserData().getRemindingTimes(), dayState.getDate());
        // The pie pulses only for today, with reminders on, inside the day's active period at this
        // moment, and while still under the target.
        boolean pulse = dayState.isToday() && !reminderOff && dayState.isActiveAt(now) && consumed < dailyGoal;
        double oneHemispherePercentage = dayProgressPeriod == null
                ? 0
                : dayProgressPeriod.getOneHemispherePercentage();
        long snapTimestamp = dayProgressPeriod == null
                ? -5364666000000L
                : dayProgressPeriod.getNextReminderTime();

        // Stops any placeholder blink before real data is drawn, so the pulse lasts until the
        // first real update.
        resetAnimationState();
        // The drink logs are keyed by drink log key, as onAnimationEnd looks entries up by key; an
        // empty or null collection clears the count text.
        if (parentHost.getDrinkLogs() != null && parentHost.getDrinkLogs().size() != 0)
            drinkLogsButton.setText(String.format(Locale.getDefault(), "%d", parentHost.getDrinkLogs().size()));
        else
            drinkLogsButton.setText(null);

        // The same test, today, started or ended, and still under target, recurs three times below
        // and selects the in-progress layout: dots raised by the extra-space dimension,
        // amount-only title with a remaining-amount line, hidden drops and the today-state mascot.
        if (dayState.isToday() && (dayState.hasStarted() || dayState.hasEndedAt(System.currentTimeMillis())) && consumed < dailyGoal)
            pieContentDots.setTranslationY(-getResources().getDimensionPixelSize(R.dimen.pie_content_dots_extra_space));
        else
            pieContentDots.setTranslationY(0f);

        String consumedString = amountFormatter.format(consumed);
        String goalString = amountFormatter.format(dailyGoal);
        if (dayState.isToday() && (dayState.hasStarted() || dayState.hasEndedAt(System.currentTimeMillis())) && consumed < dailyGoal) {
            page1Title.setText(getString(R.string.diary_pie_content_page_1_title, consumedString));
            // Once the day has ended, only the goal line is shown; otherwise a second line adds
            // todayGoal minus consumed and the next reminder time, e.g. todayGoal 1200 and
            // consumed 900 give 300 in the user's unit.
            if (dayState.hasEndedAt(System.currentTimeMillis()))
                page1Subtitle.setText(getString(R.string.diary_pie_content_page_1_subtitle_past, goalString));
            else
                page1Subtitle.setText(String.format("%s\n%s",
                        getString(R.string.diary_pie_content_page_1_subtitle_past, goalString),
                        getString(R.string.diary_pie_content_page_1_subtitle_today,
                                amountFormatter.format(todayGoal - consumed),
                                StringUtils.formatTime(snapTimestamp, DateFormat.is24HourFormat(getContext())))));
            page1Drops.setVisibility(View.INVISIBLE);
        } else {
            page1Title.setText(consumedString);
            page1Subtitle.setText(getString(R.string.diary_pie_content_page_1_subtitle_past, goalString));
            // Drops fill at thresholds above 0, 25, 50, 75 and 100 percent; at 60 percent drops 1
            // to 3 take the first color and drops 4 and 5 the second.
            drop1.setColorFilter(percentage > 0 ? -16746753 : -1315086);
            drop2.setColorFilter(percentage >= 25 ? -16746753 : -1315086);
            drop3.setColorFilter(percentage >= 50 ? -16746753 : -1315086);
            drop4.setColorFilter(percentage >= 75 ? -16746753 : -1315086);
            drop5.setColorFilter(percentage >= 100 ? -16746753 : -1315086);
            page1Drops.setVisibility(View.VISIBLE);
        }

        // Starts as the good mascot so any state or band not matched below keeps it.
        int successDrawable = R.drawable.mascot_good;
        int successTexts;
        int successColor;
        if (dayState.isToday() && (dayState.hasStarted() || dayState.hasEndedAt(System.currentTimeMillis())) && consumed < dailyGoal) {
            // todayColor is the DayProgress today state: 10, 30 and 40 or 50 each pick a mascot
            // and text, and any other value keeps the good mascot with the on-schedule text.
            switch (todayColor) {
                case 10:
                    successDrawable = R.drawable.mascot_first_interval;
                    break;
                case 30:
                    successDrawable = R.drawable.mascot_one_interval_passed;
                    break;
                case 40:
                case 50:
                    successDrawable = R.drawable.mascot_more_than_one_interval_passed;
                    break;
            }
            successTexts = todayColor == 10
                    ? R.string.today_success_first
                    : todayColor == 30
                    ? R.string.today_success_one_interval_passed
                    : todayColor == 40
                    || todayColor == 50
                    ? R.string.today_success_more_than_one_interval_passed
                    : R.string.today_success_on_schedule;
            successColor = ProgressUtils.getTodayStateColor(todayColor);
        } else {
            // For days outside the in-progress case the percentage band decides: 20 okay, 30 bad,
            // 40 overflow, anything else good.
            switch (percentageBand) {
                case 20:
                    successDrawable = R.drawable.mascot_okay;
                    break;
                case 30:
                    successDrawable = R.drawable.mascot_bad;
                    break;
                case 40:
                    successDrawable = R.drawable.mascot_overflow;
                    break;
            }
            successTexts = percentageBand == 20
                    ? R.string.day_success_okay
                    : percentageBand == 30
                    ? R.string.day_success_bad
                    : percentageBand == 40
                    ? R.string.day_success_overflow
                    : R.string.day_success_good;
            successColor = ProgressUtils.getBandColor(percentageBand);
        }

        page2Text.setText(successTexts);
        page2Text.setCompoundDrawablesWithIntrinsicBounds(0, successDrawable, 0, 0);
        page2Text.setTextColor(successColor);

        // Made clickable again because playGoalPulse disables it during the blink. The listener is
        // attached before setData so this update's animation end reaches onAnimationEnd, and the
        // drink log values are passed as a new ArrayList.
        pieContent.setClickable(true);
        pie.setOnAnimationEndListener(this);
        pie.setData(unit, dailyGoal, dayProgressGoal, todayGoal, oneHemispherePercentage,
                parentHost.getConsumedAmount(), new ArrayList<>(parentHost.getDrinkLogs().values()),
                bandColor, animated, pulse);
    }

    /**
     * Redraws only for background changes not raised from onResume; the screen is tracked on every
     * call.
     */
    @Override
    public final void onDataChanged(boolean calledFromOnResume, boolean isBackground, boolean calledFromSync) {
        if (!calledFromOnResume && isBackground) {
            updatePieView(true);
        }

        ScreenTracker.trackScreen(getActivity(), "DiaryDayPieFragment");
    }

    /**
     * A callback arriving after the view is gone is ignored.
     */
    @Override
    public final void onLoadingChanged(boolean initialUiRefreshIgnored) {
        if (!isAdded() || pie == null) {
            return;
        }

        ScreenTracker.trackScreen(getActivity(), "DiaryDayPieFragment");

        // An ignored initial refresh resets the pie and stops any blink; otherwise the placeholder
        // pulse is requested, subject to playGoalPulse's guards.
        if (initialUiRefreshIgnored) {
            pie.reset();
            resetAnimationState();
            return;
        }

        playGoalPulse();
    }

    @Override
    public final void onDataCleared() {
        if (pie != null) {
            pie.reset();
        }
    }

    @Override
    public final void onDataCancelled() {
        if (pie != null) {
            pie.reset();
        }
    }

    /**
     * Runs when the day's data is available: fits the tip text, picks the tip, restores the
     * caption page, fills the reminder bar, decides the warning bar, draws the pie and refreshes
     * the landscape drink list, in that order.
     */
    @Override
    public final void onDataLoaded() {
        // Above 1.1 the tip size is scaled so it grows at most by 1.1; with font scale 1.3, 16 /
        // 1.3 * 1.1 is about 13.54, rounded to 14 sp.
        float fontScale = getResources().getConfiguration().fontScale;
        if (fontScale > 1.1f)
            page3Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(16.0f / fontScale * Math.min(1.1, fontScale)));

        // one of 22 reminder tips, picked by the day of the year
        org.joda.time.a.a_2 date = dayState.getDate();
        // The remainder maps to cases 1 to 21 for the matching tip; 0 and any other value fall to
        // the default tip 0.
        int tipIndex = date.d().v().a(date.c()) % 22;
        String tip;
        switch (tipIndex) {
            case 1:
                tip = getString(R.string.reminder_tip_text_1);
                break;
            case 2:
                tip = getString(R.string.reminder_tip_text_2);
                break;
            case 3:
                tip = getString(R.string.reminder_tip_text_3);
                break;
            case 4:
                tip = getString(R.string.reminder_tip_text_4);
                break;
            case 5:
                tip = getString(R.string.reminder_tip_text_5);
                break;
            case 6:
                tip = getString(R.string.reminder_tip_text_6);
                break;
            case 7:
                tip = getString(R.string.reminder_tip_text_7);
                break;
            case 8:
                tip = getString(R.string.reminder_tip_text_8);
                break;
            case 9:
                tip = getString(R.string.reminder_tip_text_9);
                break;
            case 10:
                tip = getString(R.string.reminder_tip_text_10);
                break;
            case 11:
                tip = getString(R.string.reminder_tip_text_11);
                break;
            case 12:
                tip = getString(R.string.reminder_tip_text_12);
                break;
            case 13:
                tip = getString(R.string.reminder_tip_text_13);
                break;
            case 14:
                tip = getString(R.string.reminder_tip_text_14);
                break;
            case 15:
                tip = getString(R.string.reminder_tip_text_15);
                break;
            case 16:
                tip = getString(R.string.reminder_tip_text_16);
                break;
            case 17:
                tip = getString(R.string.reminder_tip_text_17);
                break;
            case 18:
                tip = getString(R.string.reminder_tip_text_18);
                break;
            case 19:
                tip = getString(R.string.reminder_tip_text_19);
                break;
            case 20:
                tip = getString(R.string.reminder_tip_text_20);
                break;
            case 21:
                tip = getString(R.string.reminder_tip_text_21);
                break;
            default:
                tip = getString(R.string.reminder_tip_text_0);
                break;
        }
        page3Text.setText(tip);

        // Reads the saved page from shared preferences only when the field is still null,
        // defaulting to the first page.
        AppPreferences pagePreferences = AppPreferences.getInstance(getContext());
        if (pagePreferences.currentDiaryPieContentPageIndex == null) {
            pagePreferences.currentDiaryPieContentPageIndex =
                    pagePreferences.prefs.getInt("currentDiaryPieContentPageIndex", 0);
        }
        showPieContentPage(
                pagePreferences.currentDiaryPieContentPageIndex.intValue());

        // Any off state shows only the type button with the reason text, the settings-off text
        // winning over the list-off text; times and separators are hidden.
        boolean disabledInPreferences =
                !ReminderAccessor.getUseReminderSafely(AppSession.getUserData().getReminderSettings());
        boolean disabledInList =
                ReminderTimeAccessor.isReminderOffByTime(AppSession.getUserData().getRemindingTimes(), dayState.getDate());
        if (disabledInPreferences || disabledInList) {
            reminderTypeButton.setText(disabledInPreferences
                    ? R.string.preference_notification_reminder_off
                    : R.string.widget_reminder_off_description);
            reminderTypeButton.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            timeFromButton.setVisibility(View.GONE);
            timeToButton.setVisibility(View.GONE);
        } else {
            // With reminders on, the start and end times for this date are shown in the device's
            // 12 or 24 hour format.
            DayReminderTime dayReminderTime =
                    ReminderTimeAccessor.getRemindingTimeOfDaySafely(AppSession.getUserData().getRemindingTimes(), dayState.getDate());
            timeFromButton.setText(
                    StringUtils.formatTime(
                            DayReminderTime.getStartTimeOfDaySafely(dayReminderTime, dayState.getDate()),
                            DateFormat.is24HourFormat(getContext())));
            timeToButton.setText(
                    StringUtils.formatTime(
                            DayReminderTime.getEndTimeOfDaySafely(dayReminderTime, dayState.getDate()),
                            DateFormat.is24HourFormat(getContext())));
            // Only today shows the type button: reminder type 1 shows the amount per reminder, any
            // other type the reminder interval.
            if (dayState.isToday()) {
                if (ReminderTimeAccessor.getReminderTypeSafely(AppSession.getUserData().getRemindingTimes()) == 1) {
                    reminderTypeButton.setText(amountFormatter.format(AppSession.getUserData().getAmountPerReminder()));
                } else {
                    reminderTypeButton.setText(StringUtils.formatInterval(
                            ReminderTimeAccessor.getIntervalMillisSafely(AppSession.getUserData().getRemindingTimes())));
                }
                reminderTypeButton.setVisibility(View.VISIBLE);
                separator1.setVisibility(View.VISIBLE);
            } else {
                reminderTypeButton.setVisibility(View.GONE);
                separator1.setVisibility(View.GONE);
            }
            timeFromButton.setVisibility(View.VISIBLE);
            timeToButton.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
        }
        reminderTimeLayout.setVisibility(View.VISIBLE);
        // The warning is considered only after the first day of use and only on today's page; with
        // one day or fewer the bar's visibility is left untouched.
        int daysInUse = AppPreferences.getInstance(getContext()).getDaysInUse();
        if (daysInUse > 1) {
            if (!dayState.isToday()) {
                hideProtectAppWarning();
            } else {
                if (protectAppStatus == null) {
                    protectAppStatus = ProtectAppChecker.getStatus(getContext());
                }
                if (protectAppStatus == null) {
                    hideProtectAppWarning();
                } else {
                    boolean showProtectAppWarning = true;

                    AppPreferences interactedPreferences = AppPreferences.getInstance(getContext());
                    // The last interaction is stored as a day key string, so the warning stays
                    // hidden for the rest of any day on which it was opened or closed.
                    if (interactedPreferences.protectAppWarningLastInteracted == null) {
                        interactedPreferences.protectAppWarningLastInteracted = interactedPreferences.prefs
                                .getString("protectAppWarningLastInteractedInDiaryDayPie", null);
                    }
                    String whenInteractedLastTime =
                            interactedPreferences.protectAppWarningLastInteracted;
                    boolean hasValidInteractedDate = !TextUtils.isEmpty(whenInteractedLastTime);
                    boolean interactedToday =
                            hasValidInteractedDate
                                    && DatabaseQueries.getDayKey(System.currentTimeMillis()).equals(whenInteractedLastTime);
                    if (interactedToday) {
                        showProtectAppWarning = false;
                    } else {
                        AppPreferences neverAgainPreferences = AppPreferences.getInstance(getContext());
                        if (neverAgainPreferences.protectAppWarningShowNeverAgain == null) {
                            neverAgainPreferences.protectAppWarningShowNeverAgain = neverAgainPreferences.prefs
                                    .getBoolean("protectAppWarningShowNeverAgainInDiaryDayPie", false);
                        }
                        boolean interactedNever =
                                neverAgainPreferences.protectAppWarningShowNeverAgain;
                        if (interactedNever) {
                            showProtectAppWarning = false;
                        } else {
                            int closeCount = AppPreferences.getInstance(getContext()).getProtectAppWarningCloseCount();
                            int openCount = AppPreferences.getInstance(getContext()).getProtectAppWarningOpenCount();
                            // More than three combined opens and closes hide it for good, e.g. 2
                            // closes and 2 opens give 4 and the bar stays hidden.
                            if (closeCount + openCount > 3) {
                                showProtectAppWarning = false;
                            }
                        }
                    }

                    if (showProtectAppWarning) {
                        protectAppLayout.setVisibility(View.VISIBLE);

                        protectAppText.setClickable(true);
                        protectAppText.setOnClickListener(this);
                        protectAppClose.setClickable(true);
                        protectAppClose.setOnClickListener(this);
                    } else {
                        hideProtectAppWarning();
                    }
                }
            }
        }

        // Drawn after the bars so that a blink started later by playGoalPulse picks up the final
        // visibility of the time buttons and separators.
        updatePieView(true);

        // Refreshes the side drink list in tablet landscape, found by the tag set in onCreateView.
        if (isTablet && DeviceUtils.isLandscape(getContext())) {
            Fragment f = getChildFragmentManager().a("landscape-drinks");
            if (f != null && f instanceof DiaryDayDrinkLogsFragment) {
                ((DiaryDayDrinkLogsFragment) f).showListOrEmpty(false);
            }
        }
    }

    @Override
    public final void onDrinkLogAdded(DrinkLog log) {
        // Each drink log add, remove or move redraws with animation once the view is attached and
        // the host's data is loaded.
        if (isAdded() && parentHost.isDataLoaded()) {
            updatePieView(true);
        }
    }

    @Override
    public final void onDrinkLogChanged(DrinkLog update, DrinkLog old) {
        if (isAdded() && parentHost.isDataLoaded()) {
            // Edits that differ only in partner connection leave the pie unchanged, so no redraw
            // is done.
            if (!update.isSameExceptPartnerConnection(old, unit)) {
                updatePieView(true);
            }
        }
    }

    @Override
    public final void onDrinkLogRemoved(DrinkLog log) {
        if (isAdded() && parentHost.isDataLoaded()) {
            updatePieView(true);
        }
    }

    @Override
    public final void onDrinkLogMoved(DrinkLog log) {
        if (isAdded() && parentHost.isDataLoaded()) {
            updatePieView(true);
        }
    }

    /**
     * Day changes need no work here; the other empty callbacks below likewise leave the view as
     * is.
     */
    @Override
    public final void onDayChanged() {
    }

    @Override
    public final void onMinuteTick() {
        // Redraws without animation so today's progress, pulse and next-reminder text follow the
        // clock.
        if (dayState.isToday() && isAdded() && parentHost.isDataLoaded()) {
            updatePieView(false);
        }
    }

    @Override
    public final void onSyncStarted() {
    }

    @Override
    public final void onSyncFinished() {
    }

    @Override
    public final void onUnitChanged() {
    }

    /**
     * Reports that this page does not handle back presses itself.
     */
    @Override
    public final boolean handlesBackPress() {
        return false;
    }

    @Override
    public final void onDrinkLogKeyChanged(String s, boolean didNoteReallyChange) {
    }

    @Override
    public final void onDrinkLogsRemoved(List<String> drinkLogKeys) {
    }

    @Override
    public final void onTargetChanged() {
    }

    /**
     * Decides what follows a pie animation for a newly added drink log: an achievement popup, a
     * goal-reached dialog, or pending session checks.
     */
    @Override
    public final void onAnimationEnd() {
        // Stops when detached, not loaded, without a new drink log, or when the activity is
        // missing or finishing, so no dialog is opened over a dying screen.
        if (!isAdded() || !parentHost.isDataLoaded() || !AppSession.hasNewDrinkLog() || getContext() == null || getActivity() == null
                || getActivity().isFinishing()) {
            return;
        }

        String drinkLogKey = AppSession.getNewDrinkLogKey(true);

        if (TextUtils.isEmpty(drinkLogKey)) {
            return;
        }

        // An achievement is pending when popups are enabled and the total of reached goals exceeds
        // the last shown total; it is special when the total equals one of
        // AchievementIds.GOAL_COUNTS, e.g. total 10 with 10 in that list and 9 last shown.
        boolean achievementPopupEnabled =
                AchievementState.getAchievementsPopupEnabledSafely(AppSession.getCachedData().getAchievements());
        int achievementGoalCount =
                AchievementState.getTotalGoalsReachedForAchievementSafely(AppSession.getCachedData().getAchievements());
        int lastShownAchievementGoalCount =
                AchievementState.getLastShownGoalsReachedForAchievementSafely(AppSession.getCachedData().getAchievements());
        boolean achievementDataAvailable = achievementPopupEnabled
                && achievementGoalCount > lastShownAchievementGoalCount;
        boolean specialAchievementReached = false;
        if (achievementDataAvailable) {
            specialAchievementReached = false;
            for (int goalCount : AchievementIds.GOAL_COUNTS) {
                if (achievementGoalCount == goalCount) {
                    specialAchievementReached = true;
                    break;
                }
            }
        }
        // the goal counts as just reached when the new drink log pushed the amount over the target
        boolean goalReached = false;
        // With target 2000, consumed 2100 and a new log worth 250, 2100 - 250 = 1850 is below
        // 2000, so the goal counts as just reached; a log worth 50 leaves 2050 and does not.
        if (!specialAchievementReached) {
            long consumed = parentHost.getConsumedAmount();
            long dailyGoal = DailyTarget.getSumAmountSafely(parentHost.getDailyTarget(), unit);
            goalReached = consumed >= dailyGoal
                    && consumed - DrinkLog.getAmountWithFactorOrFallback(
                    (DrinkLog) parentHost.getDrinkLogs().get(drinkLogKey), unit, 0) < dailyGoal;
        }

        // count manual drink inputs for today and in total
        AppPreferences preferences = AppPreferences.getInstance(getContext());
        // When the stored last-day timestamp and now fail the comparison, now is stored and
        // today's count restarts at 0 before being incremented.
        long now = System.currentTimeMillis();
        if (!new b_2(preferences.prefs.getLong("localManualDrinkInputLastDay", -5364666000000L)).C_()
                .c(new b_2(now).C_())) {
            preferences.prefs.edit().putLong("localManualDrinkInputLastDay", now).apply();
            preferences.setLocalManualDrinkInputTodayCount(0);
        }
        if (preferences.localManualDrinkInputTodayCount == null) {
            preferences.localManualDrinkInputTodayCount =
                    preferences.prefs.getInt("localManualDrinkInputTodayCount", 0);
        }
        // Both the today count and the total count are kept in the AppPreferences field and in
        // shared preferences.
        preferences.setLocalManualDrinkInputTodayCount(preferences.localManualDrinkInputTodayCount.intValue() + 1);
        int manualDrinkInputCount = preferences.getLocalManualDrinkInputCount() + 1;
        preferences.localManualDrinkInputCount = manualDrinkInputCount;
        preferences.prefs.edit().putInt("localManualDrinkInputCount", manualDrinkInputCount).apply();

        // A special achievement wins over a reached goal.
        if (specialAchievementReached) {
            if (getActivity() == null)
                return;

            AchievementState achievementState = AppSession.getUserData().getAchievements() == null
                    ? new AchievementState()
                    : AppSession.getUserData().getAchievements();
            // Storing the shown total makes the greater-than test above false for this count, so
            // the same popup does not reappear; the achievements are then written to the database
            // reference.
            achievementState.setLastShownGoalsReachedForAchievement(achievementGoalCount);
            AppSession.getUserData().setAchievements(achievementState);

            DatabaseQueries.getAchievementsReference().setValue(AppSession.getUserData().getAchievements());

            AnalyticsTracker analytics = AnalyticsTracker.getInstance(getContext());
            Context context = getContext();
            String id = AchievementIds.getAchievementId(achievementGoalCount);
            Bundle bundle = new Bundle();
            bundle.putString("achievement_id", id);
            AnalyticsTracker.addAchievementParams(context, bundle);
            analytics.logEvent("achievement_popup_shown", bundle);

            // Request code 1101 routes the dialog's result to onActivityResult, which then offers
            // the feedback prompt.
            startActivityForResult(AchievementDialogActivity.newIntent(getContext(), achievementGoalCount), 1101);
        } else if (goalReached) {
            if (getFragmentManager() == null)
                return;

            AnalyticsTracker analytics = AnalyticsTracker.getInstance(getContext());
            Context context = getContext();
            AppPreferences launchPreferences = AppPreferences.getInstance(context);
            // The launch count is kept in the AppPreferences field and in shared preferences
            // before the analytics event is logged.
            int goalReachedLaunchCount = launchPreferences.getGoalReachedLaunchCount() + 1;
            launchPreferences.goalReachedLaunchCount = goalReachedLaunchCount;
            launchPreferences.prefs.edit().putInt("goalReachedLaunchCount", goalReachedLaunchCount).apply();
            Bundle bundle = new Bundle();
            AnalyticsTracker.addGoalReachedParams(context, bundle);
            analytics.logEvent("launch_goal_reached", bundle);

            ExtendedDialogFragment frag =
                    GoalReachedDialog.newInstance();
            // This fragment is set as the dialog's target so the dialog can reach it.
            frag.setTargetFragment(this, 0);
            frag.showSafely(getFragmentManager(), "goal-reached-frag");
        } else {
            AppSession.getUserData();
            AppSessionHelper.runPendingChecks();
        }
    }

    /**
     * Offers the rating or feedback dialog at most while fewer than two have been shown, and only
     * if the user has not given feedback, rated or declined. The first time it shows at once;
     * later it needs three more days of use, e.g. 10 days now and 8 at the last dialog give 2 and
     * nothing is shown. Pending session checks run in every case.
     */
    final void showFeedbackDialogIfNeeded() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int launchCount = AppPreferences.getInstance(activity).getFeedbackDialogCount();
            if (launchCount < 2) {
                if (!AppPreferences.getInstance(activity).hasGivenFeedback()
                        && !AppPreferences.getInstance(activity).hasRated()
                        && !AppPreferences.getInstance(activity).hasDeclinedFeedback()) {
                    AppPreferences preferences = AppPreferences.getInstance(activity);
                    if (preferences.daysInUseAtLastFeedbackDialogs == null) {
                        preferences.daysInUseAtLastFeedbackDialogs =
                                preferences.prefs.getInt("daysInUseAtLastFeedbackDialogs", 0);
                    }
                    int daysInUseAtLastTime = preferences.daysInUseAtLastFeedbackDialogs;
                    int daysInUse = AppPreferences.getInstance(activity).getDaysInUse() - daysInUseAtLastTime;
                    if (launchCount == 0 || daysInUse >= 3) {
                        if (AppPreferences.getInstance(activity).shouldShowRatingDialog())
                            FeedbackDialogs.showRatingDialog(activity);
                        else
                            FeedbackDialogs.showFeedbackDialog(activity);
                    }
                }
            }
        }

        AppSession.getUserData();
        AppSessionHelper.runPendingChecks();
    }

    /**
     * Shows a blinking placeholder pie while data loads or syncs, only on the page the pager
     * currently shows and only when the host's scroll state is 1.
     */
    private void playGoalPulse() {
        if (goalAnimationRunning) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (pie == null || pieContentPage1 == null) {
            return;
        }

        if (parentHost != null && parentHost.getScrollState() != 1) {
            return;
        }

        if (parentHost != null && parentHost.getPagerController() != null && parentHost.getPagerController().getViewPager() != null) {
            if (parentHost.getDayIndex() != parentHost.getPagerController().getViewPager().getCurrentItem()) {
                return;
            }
        }

        goalAnimationRunning = true;
        pieContent.setClickable(false);

        // Fixed placeholder data with no drink logs and no animation, so no animation end reaches
        // onAnimationEnd.
        pie.setData(1,
                2000L,
                0L,
                0L,
                0.0,
                0L,
                null,
                -16711936,
                false,
                false);

        // Hides every caption page and unchecks every dot while the dots stay visible and blink.
        pieContentPage1.setVisibility(View.GONE);
        pieContentPage2.setVisibility(View.GONE);
        pieContentPage3.setVisibility(View.GONE);
        dot1.setChecked(false);
        dot2.setChecked(false);
        dot3.setChecked(false);
        pieContentDots.setVisibility(View.VISIBLE);

        // Blank texts keep the bar's buttons sized while their values are unknown.
        String dots = "         ";
        timeFromButton.setText(dots);
        timeToButton.setText(dots);
        reminderTypeButton.setText("   ");

        startBlinkAnimation();
    }

    /**
     * Clears the flag before the views, so a later playGoalPulse can start again.
     */
    private void resetAnimationState() {
        goalAnimationRunning = false;
        clearAnimations();
    }

    /**
     * One shared instance, created on first blink and reused, so every blinking view stays in
     * phase.
     */
    Animation blinkAnimation = null;

    /**
     * Alpha goes from 1.0 to 0.2 over 750 ms after a 100 ms offset and back again, repeating until
     * cancelled; views not currently VISIBLE are skipped.
     */
    private void startBlinkAnimation() {
        if (blinkAnimation == null) {
            blinkAnimation = new AlphaAnimation(1.0f, 0.2f);
            blinkAnimation.setDuration(750);
            blinkAnimation.setStartOffset(100);
            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
        }

        pie.startAnimation(blinkAnimation);
        pieContentDots.startAnimation(blinkAnimation);
        if (timeFromButton.getVisibility() == View.VISIBLE)
            timeFromButton.startAnimation(blinkAnimation);
        if (timeToButton.getVisibility() == View.VISIBLE)
            timeToButton.startAnimation(blinkAnimation);
        if (reminderTypeButton.getVisibility() == View.VISIBLE)
            reminderTypeButton.startAnimation(blinkAnimation);
        if (separator1.getVisibility() == View.VISIBLE)
            separator1.startAnimation(blinkAnimation);
        if (separator2.getVisibility() == View.VISIBLE)
            separator2.startAnimation(blinkAnimation);
    }

    /**
     * Each view is null-checked because the fields are unset before onCreateView, and alpha is
     * reset to 1.0 so no view is left dimmed.
     */
    private void clearAnimations() {
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

        if (pie != null) {
            pie.clearAnimation();
            pie.setAlpha(1.0f);
        }

        if (pieContentDots != null) {
            pieContentDots.clearAnimation();
            pieContentDots.setAlpha(1.0f);
        }

        if (timeFromButton != null) {
            timeFromButton.clearAnimation();
            timeFromButton.setAlpha(1.0f);
        }

        if (timeToButton != null) {
            timeToButton.clearAnimation();
            timeToButton.setAlpha(1.0f);
        }

        if (reminderTypeButton != null) {
            reminderTypeButton.clearAnimation();
            reminderTypeButton.setAlpha(1.0f);
        }

        if (separator1 != null) {
            separator1.clearAnimation();
            separator1.setAlpha(1.0f);
        }

        if (separator2 != null) {
            separator2.clearAnimation();
            separator2.setAlpha(1.0f);
        }
    }

    /**
     * Detaches the end listener first so a reset animation cannot reach onAnimationEnd after the
     * pause.
     */
    @Override
    public void onPause() {
        if (pie != null) {
            pie.onAnimationEndListener = null;
            pie.resetAnimation();
        }
        resetAnimationState();
        super.onPause();
    }

    /**
     * Ignores clicks until the host's data is loaded, and also when DiaryFragment.canOpenDay
     * returns true for this day.
     */
    @Override
    public void onClick(View v) {
        if (!parentHost.isDataLoaded())
            return;

        int id = v.getId();

        boolean alreadyGoneInTheFuture = DiaryFragment.canOpenDay(
                getContext(), AppSession.getUserData(), dayIndex, dayState.getDate());
        if (alreadyGoneInTheFuture)
            return;

        // The counts are read before this close is recorded; if neither the close nor the open
        // count was above zero, the bar is just hidden without a dialog.
        if (id == R.id.protect_app_close) {
            int closeCount = AppPreferences.getInstance(v.getContext()).getProtectAppWarningCloseCount();
            int openCount = AppPreferences.getInstance(v.getContext()).getProtectAppWarningOpenCount();
            AppPreferences.getInstance(v.getContext()).markProtectAppWarningInteracted();
            AppPreferences preferences = AppPreferences.getInstance(v.getContext());
            int newCloseCount = preferences.getProtectAppWarningCloseCount() + 1;
            preferences.protectAppWarningCloseCount = newCloseCount;
            preferences.prefs.edit().putInt("ProtectAppWarningCloseCountInDiaryDayPie", newCloseCount).apply();

            if (closeCount <= 0 && openCount <= 0) {
                hideProtectAppWarning();
                return;
            }

            // Later closes ask in a non-cancelable dialog with never-again, snooze and start
            // buttons, each listener given this fragment.
            new AlertDialog.Builder(v.getContext())
                    .setCancelable(false)
                    .setTitle(R.string.dialog_title_info)
                    .setMessage(R.string.activate_reminder_warning)
                    .setNegativeButton(R.string.dialog_rating_button_never, new NeverAgainClickListener(this))
                    .setNeutralButton(R.string.notification_drink_popup_button_snooze, new SnoozeClickListener(this))
                    .setPositiveButton(R.string.register_first_button_start, new StartClickListener(this))
                    .create()
                    .show();
        } else if (id == R.id.protect_app_text) {
            // Records the interaction and open count, then opens the protection settings for the
            // cached status.
            AppPreferences.getInstance(v.getContext()).markProtectAppWarningInteracted();
            AppPreferences preferences = AppPreferences.getInstance(v.getContext());
            int newOpenCount = preferences.getProtectAppWarningOpenCount() + 1;
            preferences.protectAppWarningOpenCount = newOpenCount;
            preferences.prefs.edit().putInt("ProtectAppWarningOpenCountInDiaryDayPie", newOpenCount).apply();

            ProtectAppChecker.openSettings(v.getContext(), protectAppStatus, new ProtectAppCallback(this));
        } else if (id == R.id.drink_logs_button) {
            // Moves the host to page 2 with animation.
            parentHost.showPage(2, true);
        } else if (id == R.id.pie_content) {
            pieContentPageIndex = pieContentPageIndex < 2 ? pieContentPageIndex + 1 : 0;
            showPieContentPage(pieContentPageIndex);
        } else if (id == R.id.button_from) {
            // When the reminding times are not all the same and on, a single time cannot be edited
            // here, so the reminding-times screen opens for this date.
            if (!ReminderTimeAccessor.areAllRemindingTimesSameAndNotOff(AppSession.getUserData().getRemindingTimes())) {
                startActivity(RemindingTimesActivity.newIntent(getContext(), 83, dayState.getDate().m()));
            } else {
                int hours = 9;
                int minutesFromMillis = 0;
                DayReminderTime dayTimes = ReminderTimeAccessor.getRemindingTimeOfDaySafely(AppSession.getUserData().getRemindingTimes(), dayState.getDate());
                int fromMillis = DayReminderTime.getStartMillisOfDayOrDefault(dayTimes);

                if (fromMillis != -99) {
                    // The start time defaults to 9:00 when the stored value is -99; otherwise
                    // 30600000 ms gives hours 8 and minutes 510 - 480 = 30.
                    hours = (int) (fromMillis / 3600000f);
                    minutesFromMillis = (int) (fromMillis / 60000f - (hours * 60f));
                }

                if (activityHost != null)
                    activityHost.showStartTimePicker(dayState.getDate().m(), hours, minutesFromMillis);
            }
        } else if (id == R.id.button_to) {
            if (!ReminderTimeAccessor.areAllRemindingTimesSameAndNotOff(AppSession.getUserData().getRemindingTimes())) {
                startActivity(RemindingTimesActivity.newIntent(getContext(), 83, dayState.getDate().m()));
            } else {
                // Same as the start button, with a 21:00 default for the end time.
                int hours = 21;
                int minutesToMillis = 0;
                DayReminderTime dayTimes = ReminderTimeAccessor.getRemindingTimeOfDaySafely(AppSession.getUserData().getRemindingTimes(), dayState.getDate());
                int toMillis = DayReminderTime.getEndMillisOfDayOrDefault(dayTimes);

                if (toMillis != -99) {
                    hours = (int) (toMillis / 3600000f);
                    minutesToMillis = (int) (toMillis / 60000f - (hours * 60f));
                }

                if (activityHost != null)
                    activityHost.showEndTimePicker(dayState.getDate().m(), hours, minutesToMillis);
            }
        } else if (id == R.id.button_reminder_type) {
            // Settings-off or on-by-list opens the reminder type screen; only list-off with
            // settings on opens the reminding-times screen.
            boolean disabledInPreferences =
                    !ReminderAccessor.getUseReminderSafely(AppSession.getUserData().getReminderSettings());
            boolean disabledInList =
                    ReminderTimeAccessor.isReminderOffByTime(AppSession.getUserData().getRemindingTimes(), dayState.getDate());
            if (disabledInPreferences || !disabledInList)
                startActivity(ReminderTypeActivity.newIntent(getContext(), 83));
            else
                startActivity(RemindingTimesActivity.newIntent(getContext(), 83));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the achievement dialog's request code leads on to the feedback prompt; other
        // results go to the base class.
        if (requestCode == 1101) {
            showFeedbackDialogIfNeeded();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
