/*
 * Shows one diary day: a hydration pie with the remaining amount and a balance percentage, a drink
 * log list filled by a loader, and a daily target panel above the content where weight, lifestyle
 * and weather amounts add up to the target. onCreateView builds either an interactive layout or,
 * for the last diary day, a disabled one with a dark overlay. Dialogs and activities are started
 * with request codes and report back through onActivityResult. Each handler edits the shared
 * targetData, re-sums the target and saves it. Scroll callbacks drive toolbar effects, start the
 * list loader lazily and compare target snapshots taken when a scroll starts.
 */
package com.zalrano.hydrocoach.ui;

import a.a.a.c_2;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.hydrocoach.adapter.DrinkLogAdapter;
import com.zalrano.hydrocoach.adapter.DrinkLogQuery;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.DrinkLogUris;
import com.zalrano.hydrocoach.settings.AccountPreferences;
import com.zalrano.hydrocoach.settings.AppPreferences;
import com.zalrano.hydrocoach.share.data.VolumeFormatter;
import com.zalrano.hydrocoach.share.data.day.DiaryDay;
import com.zalrano.hydrocoach.share.data.theme.ThemeData;
import com.zalrano.hydrocoach.share.data.theme.ThemeIconFactory;
import com.zalrano.hydrocoach.share.data.theme.ThemeRepository;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.PieAnimationRunnable;
import com.zalrano.hydrocoach.sync.SyncExtras;
import com.zalrano.hydrocoach.ui.dailytarget.LifestyleChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.ProfileActivity;
import com.zalrano.hydrocoach.ui.dailytarget.RemindingTimesActivity;
import com.zalrano.hydrocoach.ui.dailytarget.VolumeChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeatherChooserDialog;
import com.zalrano.hydrocoach.ui.dailytarget.WeightChooserDialog;
import com.zalrano.hydrocoach.util.AnalyticsTracker;
import com.zalrano.hydrocoach.util.AppPrefsUtils;
import com.zalrano.hydrocoach.util.DateFormatUtils;
import com.zalrano.hydrocoach.util.DialogLauncher;
import com.zalrano.hydrocoach.util.DiaryScrollListener;
import com.zalrano.hydrocoach.util.DiaryScrollView;
import com.zalrano.hydrocoach.util.DisplayUtils;
import com.zalrano.hydrocoach.util.LogHelper;
import com.zalrano.hydrocoach.util.TemperatureUtils;
import com.zalrano.hydrocoach.util.TimerServiceUtils;
import com.zalrano.hydrocoach.util.WeatherUpdateScheduler;
import com.zalrano.hydrocoach.util.day.DiaryDayUtils;
import com.zalrano.hydrocoach.util.intake.IntakeUtils;
import com.zalrano.hydrocoach.util.target.DailyTargetData;
import com.zalrano.hydrocoach.util.target.DailyTargetProvider;
import com.zalrano.hydrocoach.util.target.DailyTargetUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;

/**
 * The fragment receives refresh calls through DiaryRefreshListener and scroll events from
 * DiaryScrollView. It also passes itself to the loader manager in startLoader and reloadData, so
 * onCreateLoader, onLoadFinished and onLoaderReset are called back with loaderId.
 */
public class DiaryDayFragment extends Fragment implements android.support.v4.app.bx, DiaryRefreshListener, DiaryScrollListener
{
    private static final String logTag = LogHelper.makeLogTag(DiaryDayFragment.class.getSimpleName());
    /**
     * Rebuilt in onCreateView from the "day" argument, so it stays null until the view is created.
     */
    DiaryDay diaryDay = null;
    /**
     * On wide layouts the social footer stays visible and scrolling does not trigger the list
     * loader.
     */
    boolean isWideLayout;
    /**
     * Only queried when isWideLayout is true, so it stays false on phone layouts.
     */
    private boolean isSocialShown;
    /**
     * Unit type from the app preferences. Every volume label and every target calculation in this
     * fragment uses it.
     */
    int unitType;
    /**
     * Looked up lazily in updatePie the first time the smiley is needed, so several null checks
     * guard it before then.
     */
    private ImageView smileImage = null;
    /**
     * Inflated from emptyListView at most once. Later empty results toggle the stub instead,
     * because a ViewStub forwards visibility changes to its inflated view.
     */
    private View emptyLogView = null;
    /**
     * At most one timer runs, because startCountdown cancels the old one before starting a new
     * one. It is also cancelled when the view is destroyed.
     */
    private CountDownTimer countdownTimer = null;
    /**
     * Guards startLoader so that the loader for loaderId is handed to the loader manager only
     * once. reloadData clears it if restarting throws.
     */
    private boolean loaderStarted = false;
    /**
     * Chooses the lock-screen branch in onCreateView. Every interactive path, such as updatePie
     * and onScrollChanged, requires it to be false.
     */
    private boolean isLocked;
    /**
     * True only when the day has reminders but DiaryDayUtils reports them as switched off. The
     * balance then shows a placeholder, and a reminder-off detail takes the place of the
     * countdown.
     */
    private boolean reminderOff = false;
    boolean pieLearnerShown = false;
    /**
     * While true, onResume restarts the countdown and redraws the pie. After a log is added on a
     * day with reminders it is set to false, so the next onResume skips the redraw once and sets
     * it back to true.
     */
    private boolean skipResumeRefresh = true;
    private boolean remindersEnabled;

    /**
     * Custom scroll view that reports scroll changes to this fragment. It can be locked with
     * setScrollingEnabled.
     */
    DiaryScrollView scroller;
    private HydrationPie hydrationPie;
    private TextView remainingAmountText;
    private TextView dailyTargetText;
    private TextView balanceText;
    private View targetPieDetail;
    TextView sumIntakeTitle;
    private EnhancedListView drinkLogList;
    private ViewStub emptyListView;
    /**
     * Parent pager fragment, found by the tag "diary". It is told about scroll progress, child
     * scrolls and the pie learner. Scroll callbacks check it for null.
     */
    DiaryPagerFragment diaryFragment;
    DrinkLogAdapter drinkLogAdapter;
    /**
     * Index of the day, used as the loader id. Index 0 also hides the previous-day button.
     */
    int loaderId;
    /**
     * The last diary day gets the read-only layout: no target panel, no list and no countdown.
     */
    private boolean isLastDay;

    /**
     * Set only on platforms with elevation support. While it is null, onScrollChanged leaves the
     * toolbar elevation alone.
     */
    private ActionBar actionBar = null;

    View targetSetupView;
    View targetBackground;
    View targetToolbarExtension;
    private View targetDropShadow;
    ViewGroup diaryContent;
    /**
     * Scroller height as measured in applyScrollLayout. The target panel fills this height above
     * the content, so once scrollY reaches scrollHeight the panel is fully scrolled away.
     */
    int scrollHeight = 0;
    private int toolbarElevation = 0;
    /**
     * Height in pixels of the toolbar extension. onScrollChanged uses 30% and 20% of it as fade
     * thresholds.
     */
    private int toolbarExtensionHeight = 0;
    /**
     * Holds the weight, lifestyle and weather amounts with their custom flags. It is only loaded
     * for interactive days, so the target setup methods assume it is not null.
     */
    DailyTargetData targetData;
    /**
     * Snapshot of the settings update timestamp. onActivityResult compares it with the stored
     * preference to spot theme or setting changes, and updateTargetIcon refreshes it.
     */
    private long lastUpdateStamp;
    /**
     * Preference values captured when the view was created or the profile returned. updateWeight
     * uses these rather than reading the preferences again.
     */
    private int savedLifestyle;
    private boolean savedWeightSet;
    private boolean savedWeightAuto;
    private ImageView targetActionIcon = null;

    /**
     * Target and timestamp as they were when the last scroll started. They are compared with the
     * current values once a pending check reaches the bottom of the panel.
     */
    private int lastTarget;
    private long lastTimestamp;

    /**
     * Starts as the stored log count and is then replaced by the cursor count in onLoadFinished.
     * It decides the list height, whether the list is shown and whether a load is worth starting.
     */
    private int drinkLogCount;
    /**
     * Current total target shown in the panel and used as the pie maximum. setDailyTarget rewrites
     * it whenever the target is re-summed.
     */
    private int dailyTarget;

    /**
     * Set when the reminding times change. It makes the next scroll check post a
     * TargetChangedRunnable even if the target and timestamp are unchanged.
     */
    boolean needsReload = false;

    /**
     * Attached to the scroller's ViewTreeObserver in onCreateView for interactive days.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new DiaryLayoutListener(this);

    boolean scrollActive = false;
    /**
     * Cleared only in onScrollChanged. While true, the next scroll position at or below
     * scrollHeight compares the snapshots taken when scrolling started.
     */
    boolean pendingScrollCheck = false;

    /**
     * Puts only the day's a_3 value into the arguments, under "day". onCreateView rebuilds the
     * DiaryDay from it, so the fragment can be recreated from its arguments alone.
     */
    public static DiaryDayFragment newInstance(DiaryDay diaryDay)
    {
        DiaryDayFragment fragment = new DiaryDayFragment();
        Bundle args = new Bundle();
        args.putLong("day", diaryDay.getDay().a_3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so state arrives
     * through setArguments rather than constructor parameters.
     */
    public DiaryDayFragment()
    {
    }

    @Override
    public void onLoadFinished(android.support.v4.content.p loader, Object data)
    {
        Cursor cursor = (Cursor) data;
        // Results that arrive after the fragment has left its activity are dropped, since
        // resources and views need a host.
        if (getActivity() != null)
        {
            drinkLogCount = cursor.getCount();
            if (drinkLogCount == 0)
            {
                // The first empty result inflates the stub and attaches a click listener. Later
                // empty results only make the stub visible again, because a stub can be inflated
                // only once.
                if (emptyLogView == null)
                {
                    emptyLogView = emptyListView.inflate().findViewById(R.id.layoutEmptyDrinkLogList);
                    if (emptyLogView != null)
                    {
                        emptyLogView.setOnClickListener(new LoadedEmptyLogClickListener(this));
                    }
                }
                else
                {
                    emptyListView.setVisibility(View.VISIBLE);
                }
                // An empty day shows only the empty-state view, so the list is hidden.
                drinkLogList.setVisibility(View.GONE);
            }
            else
            {
                emptyListView.setVisibility(View.GONE);
                drinkLogList.setVisibility(View.VISIBLE);
                // Height is set explicitly so that every row fits inside the outer scroller
                // without the list scrolling on its own. For example, 3 rows at 60 px with an 80
                // px footer and 8 px top space give 3*60 + 80 + 8 = 268 px.
                drinkLogList.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.drink_log_item_height) * drinkLogCount) + (int) getResources().getDimension(R.dimen.drink_log_footer_height) + (int) getResources().getDimension(R.dimen.drink_log_space_top)));
                // The adapter exists only when onCreateView took the interactive branch. A missing
                // adapter is logged and tracked as a crash event instead of throwing.
                if (drinkLogAdapter == null)
                {
                    LogHelper.logError(logTag, "onLoadFinished() -> mDrinkLogAdapter == null");
                    AnalyticsTracker.getInstance(getActivity()).trackEvent(logTag, "crash", "onLoadFinished() -> mDrinkLogAdapter == null");
                }
                else
                {
                    // The adapter takes over the new cursor. onLoaderReset later swaps in null, so
                    // the adapter never holds a closed cursor.
                    drinkLogAdapter.swapCursor(cursor);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments must contain "day", so instances should come from newInstance.
        diaryDay = DiaryDayUtils.getDiaryDay(
                getActivity(),
                new c_2(getArguments().getLong("day")));

        View root = inflater.inflate(R.layout.fragment_diary_day, container, false);

        isWideLayout = DisplayUtils.isWideLayout((Context) getActivity());
        isSocialShown = false;
        if (isWideLayout)
        {
            // The social flag depends on the wide layout; on phones it stays false.
            isSocialShown = DisplayUtils.isSocialShown((Context) getActivity());
        }

        unitType = AppPreferences.getInstance(getActivity()).getUnitType();

        // May be null if no fragment carries the "diary" tag. The scroll callbacks check for that,
        // but onActivityResult's learner path calls it directly.
        diaryFragment = (DiaryPagerFragment) getFragmentManager().a("diary");
        scroller = (DiaryScrollView) root.findViewById(R.id.scroller);
        hydrationPie = (HydrationPie) root.findViewById(R.id.hydrationPie);
        remainingAmountText = (TextView) root.findViewById(R.id.txtRemainingAmount);
        dailyTargetText = (TextView) root.findViewById(R.id.txtDailyTargetAmount);
        balanceText = (TextView) root.findViewById(R.id.txtBalance);
        sumIntakeTitle = (TextView) root.findViewById(R.id.txtSumIntakeTitle);
        drinkLogList = (EnhancedListView) root.findViewById(R.id.drinkLogList);
        emptyListView = (ViewStub) root.findViewById(R.id.emptyListView);
        targetPieDetail = root.findViewById(R.id.targetTodayPieDetail);

        isLastDay = diaryDay.isLastDay();
        remindersEnabled = diaryDay.hasReminders();
        AppPreferences.getInstance(getActivity());
        isLocked = false;

        // Example: a day with reminders, while areRemindersOn returns false, gives true. A day
        // without reminders always gives false.
        reminderOff = !DiaryDayUtils.areRemindersOn(getActivity(), diaryDay) && remindersEnabled;

        // The same index is used to register the loader and to hide the previous-day button on the
        // first day.
        loaderId = DiaryDayUtils.getDayIndex(diaryDay);
        // Counted before any loader runs, so list sizing here and the load decision in
        // onActivityCreated have a value to work with.
        drinkLogCount = IntakeUtils.getDrinkLogCount(getActivity(), diaryDay);

        if (!isLastDay && !isLocked)
        {
            // Interactive days keep the whole target breakdown. The profile preferences are
            // captured at the same time for later weight recalculation.
            targetData = DailyTargetProvider.getInstance().getTarget(getActivity(), diaryDay);
            dailyTarget = targetData.total;

            savedLifestyle = AppPreferences.getInstance(getActivity()).getLifestyle();
            savedWeightSet = AppPreferences.getInstance(getActivity()).isWeightSet();
            savedWeightAuto = AppPreferences.getInstance(getActivity()).isWeightAuto();
            lastUpdateStamp = AppPreferences.getInstance(getActivity()).getLastUpdateTimestamp();

            // Snapshots start equal to the live values, so the first scroll check finds no change.
            lastTimestamp = lastUpdateStamp;
            lastTarget = dailyTarget;
        }
        else
        {
            // Days without the setup panel only need the total for the pie and the label.
            dailyTarget = DailyTargetProvider.getInstance().getTarget(getActivity(), diaryDay).total;
        }

        ((TextView) root.findViewById(R.id.txtDay)).setText(DateFormatUtils.formatDay(diaryDay, getActivity()));

        // Diary nav buttons
        if (loaderId == 0)
        {
            // The first day has no earlier day, so its back button is hidden.
            root.findViewById(R.id.btnPrevDay).setVisibility(View.GONE);
        }
        else
        {
            root.findViewById(R.id.btnPrevDay).setOnClickListener(new PrevDayClickListener(this));
        }
        // The last day has no next day, so its forward button is hidden.
        if (diaryDay.isLastDay())
        {
            root.findViewById(R.id.btnNextDay).setVisibility(View.GONE);
        }
        else
        {
            root.findViewById(R.id.btnNextDay).setOnClickListener(new NextDayClickListener(this));
        }

        // Past and current days get the interactive layout. The else branch builds the read-only
        // layout.
        if (!isLocked && !isLastDay)
        {
            // calculate intervals and color
            ArrayList<Interval> intervals = IntakeUtils.getIntervals(getActivity(), diaryDay);
            int totalIntake = IntakeUtils.getTotalIntake(getActivity(), diaryDay);
            // A countdown applies only to a day with reminders whose time span contains the
            // current moment.
            boolean showCountdown = remindersEnabled && diaryDay.isRunning(System.currentTimeMillis());
            int newTarget = dailyTarget;
            // While counting down below the full target, the pie measures against the intermediate
            // target from IntakeUtils.getCurrentTarget. For example, if that returned 1000 for a
            // 2000 target, an intake of 600 is rated as getPercent(600, 1000).
            if (showCountdown && totalIntake < dailyTarget)
            {
                newTarget = IntakeUtils.getCurrentTarget(getActivity(), dailyTarget);
            }

            int percent = IntakeUtils.getPercent(totalIntake, newTarget);

            int intakeStatus;
            // During a countdown the status comes from the intervals compared with the current
            // target. Otherwise it comes from the percentage alone.
            if (showCountdown && totalIntake < dailyTarget)
            {
                intakeStatus = IntakeUtils.getIntakeStatus(intervals, totalIntake, newTarget);
            }
            else
            {
                intakeStatus = IntakeUtils.getStatusForPercent(percent);
            }

            int color = IntakeUtils.getStatusColor(getActivity(), intakeStatus);

            // Header and footer are inflated without a parent and added before setAdapter below.
            // Older ListView versions refuse header views added after an adapter.
            View headerView = inflater.inflate(R.layout.fragment_drink_log_header, null, false);
            View footerView = inflater.inflate(R.layout.fragment_drink_log_footer, null, false);
            View footerItem = footerView.findViewById(R.id.layoutDrinkLogFooter);

            footerItem.setOnClickListener(new DrinkLogFooterClickListener(this));
            drinkLogList.addFooterView(footerView);
            drinkLogList.addHeaderView(headerView);

            drinkLogAdapter = new DrinkLogAdapter(getActivity());
            drinkLogList.setAdapter(drinkLogAdapter);

            // The adapter forwards row actions through this public field rather than a setter.
            drinkLogAdapter.listener = new DrinkLogActionListener(this);

            drinkLogList.setOnItemClickListener(new DrinkLogItemClickListener(this));

            root.findViewById(R.id.layout_detail_daily_target).setOnClickListener(new DailyTargetDetailClickListener(this));
            root.findViewById(R.id.layout_detail_balance).setOnClickListener(new BalanceDetailClickListener(this));

            // The pie starts with the current intake. Its countdown ring is on only while counting
            // down and the reminders are not switched off.
            hydrationPie.setup(intervals, totalIntake, dailyTarget, color, showCountdown && !reminderOff);
            hydrationPie.setOnClickListener(new HydrationPieClickListener(this));

            dailyTargetText.setText(VolumeFormatter.format(dailyTarget, unitType));

            // Uses the same height formula as onLoadFinished, so the first layout already has room
            // for the stored number of rows.
            if (drinkLogCount > 0)
            {
                drinkLogList.setLayoutParams(
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (getResources().getDimension(R.dimen.drink_log_item_height) * drinkLogCount) + (int) getResources().getDimension(R.dimen.drink_log_footer_height) + (int) getResources().getDimension(R.dimen.drink_log_space_top)));
            }
            else
            {
                // First inflation of the empty state. From now on onLoadFinished only toggles the
                // stub.
                emptyLogView = emptyListView.inflate().findViewById(R.id.layoutEmptyDrinkLogList);
                if (emptyLogView != null)
                {
                    emptyLogView.setOnClickListener(new EmptyLogClickListener(this));
                }
                drinkLogList.setVisibility(View.GONE);
            }

            // Social buttons get listeners unless the wide layout shows them elsewhere.
            if (!(isWideLayout && isSocialShown))
            {
                root.findViewById(R.id.btnFooterFacebook).setOnClickListener(new FacebookClickListener(this));
                root.findViewById(R.id.btnFooterGooglePlus).setOnClickListener(new GooglePlusClickListener(this));
                root.findViewById(R.id.btnFooterInstagram).setOnClickListener(new InstagramClickListener(this));
            }

            // Daily target setup container
            targetSetupView = root.findViewById(R.id.daily_target_setup);
            // These panel views are used later by applyScrollLayout and onScrollChanged. They
            // exist only on interactive days.
            targetBackground = root.findViewById(R.id.daily_target_background);
            targetToolbarExtension = root.findViewById(R.id.daily_target_toolbar_extension);
            targetDropShadow = root.findViewById(R.id.daily_target_dropshadow);
            diaryContent = (ViewGroup) root.findViewById(R.id.diary_day_content);

            toolbarExtensionHeight = getResources().getDimensionPixelSize(R.dimen.daily_target_toolbar_extension_height);
            // The drop shadow starts hidden. onScrollChanged sets its alpha from the scroll
            // position.
            targetDropShadow.setAlpha(0f);

            VolumeFormatter.getUnitLabel(unitType).toUpperCase();

            // Basic container
            targetSetupView.findViewById(R.id.daily_target_basics).setOnClickListener(new TargetBasicsClickListener(this));

            // Weather container
            View containerWeather = targetSetupView.findViewById(R.id.daily_target_weather);
            // Each panel row gets a listener for its overflow menu and one for the row itself. The
            // show* calls then fill in the saved amounts and icons from targetData.
            containerWeather.findViewById(R.id.weather_overflow_menu).setOnClickListener(new WeatherOverflowClickListener(this));
            containerWeather.setOnClickListener(new WeatherClickListener(this));
            showWeather(targetData.temperature, targetData.weatherAmount, targetData.isWeatherCustom);

            // LifeStyle container
            View containerLifestyle = targetSetupView.findViewById(R.id.daily_target_lifestyle);
            containerLifestyle.findViewById(R.id.lifestyle_overflow_menu).setOnClickListener(new LifestyleOverflowClickListener(this));
            containerLifestyle.setOnClickListener(new LifestyleClickListener(this));
            showLifestyle(targetData.lifestyle, targetData.lifestyleAmount, targetData.isLifestyleCustom);

            // Weight container
            View containerWeight = targetSetupView.findViewById(R.id.daily_target_weight);
            containerWeight.findViewById(R.id.weight_overflow_menu).setOnClickListener(new WeightOverflowClickListener(this));
            containerWeight.setOnClickListener(new WeightClickListener(this));
            // The source flags decide which weight icon appears when the weight amount is not
            // custom.
            showWeightAmount(targetData.weight, targetData.weightAmount, targetData.isWeightCustom, targetData.isGoogleFit, targetData.isSHealth, targetData.isFitbit);

            // Must follow the three show* calls because it writes into targetSetupView's sum
            // label.
            setDailyTarget(dailyTarget);

            targetActionIcon = (ImageView) targetSetupView.findViewById(R.id.action1);
            // Also stores the current settings timestamp in lastUpdateStamp, which later changes
            // are compared against.
            updateTargetIcon();
            targetActionIcon.setOnClickListener(new ActionThemeClickListener(this));

            ImageView ivActionVolume = (ImageView) targetSetupView.findViewById(R.id.action2);
            boolean isMuted = AppPreferences.getInstance(getActivity()).isMuted();
            // The sound icon shows the current mute preference when the view is built.
            ivActionVolume.setImageResource(isMuted ? R.drawable.ic_menu_sound_off_blue : R.drawable.ic_menu_sound_blue);
            ivActionVolume.setOnClickListener(new ActionSoundClickListener(this));

            targetSetupView.findViewById(R.id.action3).setOnClickListener(new ThirdActionClickListener(this));
            targetSetupView.findViewById(R.id.action4).setOnClickListener(new FourthActionClickListener(this));

            if (DisplayUtils.hasElevation())
            {
                // The cast requires the host activity to be MainActivity on platforms with
                // elevation.
                actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                toolbarElevation = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);
            }

            scroller.setOnScrollChangedListener(this);

            ViewTreeObserver vto = scroller.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on addOnGlobalLayoutListener, so
            // the listener is added only to a live observer.
            if (vto.isAlive())
            {
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        }
        else
        {
            // Removes the happy smiley
            if (smileImage != null)
            {
                // The read-only layout shows neither the smiley nor the pie detail text.
                smileImage.setVisibility(View.GONE);
            }
            targetPieDetail.setVisibility(View.GONE);

            // Create and add a dark overlay on the content
            ViewGroup diaryContainer = (ViewGroup) root.findViewById(R.id.diaryDayContainer);
            View darkOverlay = new View(getActivity());
            darkOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            darkOverlay.setBackgroundColor(getResources().getColor(R.color.basic_black_trans_40));
            diaryContainer.addView(darkOverlay);

            // The page cannot be scrolled and amounts show the no-value symbol, because no intake
            // or balance exists yet.
            scroller.setScrollingEnabled(false);
            remainingAmountText.setText(getString(R.string.no_value_symbol));
            balanceText.setText(getString(R.string.no_value_symbol));
            sumIntakeTitle.setVisibility(View.GONE);
            drinkLogList.setVisibility(View.GONE);

            // The pie gets this day's intervals with zero intake, white and no countdown. It is
            // then disabled so taps do nothing.
            hydrationPie.setup(IntakeUtils.getIntervals(getActivity(), diaryDay), 0.0F, dailyTarget, Color.WHITE, false);
            hydrationPie.setEnabled(false);

            // Hide the countdown text view on top of the pie
            root.findViewById(R.id.txtCountdownInDesc).setVisibility(View.GONE);


            // The lock screen is inflated straight into the container. Otherwise the tomorrow
            // detail stub is inflated and the planned target is shown.
            if (isLocked)
            {
                // is locked
                LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater2.inflate(R.layout.fragment_pro_lock_screen, diaryContainer);

                dailyTargetText.setText(getString(R.string.no_value_symbol));

                Button button = (Button) root.findViewById(R.id.btnPremiumDetails);
                button.setOnClickListener(new PremiumDetailsClickListener(this));
            }
            else
            {
                // is future
                ViewStub vsTomorrowPieDetail = (ViewStub) root.findViewById(R.id.vsTomorrowPieDetail);
                vsTomorrowPieDetail.inflate();
                dailyTargetText.setText(VolumeFormatter.format(dailyTarget, unitType));
            }

            // The social footer and its hashtag are hidden on read-only days.
            if (!(isWideLayout && isSocialShown))
            {
                root.findViewById(R.id.btnFooterFacebook).setVisibility(View.GONE);
                root.findViewById(R.id.btnFooterGooglePlus).setVisibility(View.GONE);
                root.findViewById(R.id.btnFooterInstagram).setVisibility(View.GONE);
                root.findViewById(R.id.hashtagHydroCoach).setVisibility(View.GONE);
            }

            // Remove the social buttons in the phone layout
            if (!isWideLayout)
            {
                root.findViewById(R.id.btnFooterFacebook).setVisibility(View.GONE);
                root.findViewById(R.id.btnFooterGooglePlus).setVisibility(View.GONE);
                root.findViewById(R.id.btnFooterInstagram).setVisibility(View.GONE);
                root.findViewById(R.id.hashtagHydroCoach).setVisibility(View.GONE);
            }


        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only interactive days with stored logs start a load. Posting to a Handler defers it
        // until after the current main-thread message, when the view is fully set up.
        if (drinkLogCount > 0 && !isLocked && !isLastDay)
        {
            new Handler().post(new InitialLoadRunnable(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 23, 24 and 25 come from the chooser dialogs, 29 to 31 from the manual volume
        // dialogs, 26 from the profile and 28 from the reminding times. Other codes fall through
        // without effect.
        switch (requestCode)
        {
            case 1004:
                if (resultCode == Activity.RESULT_OK)
                {
                    // whenever a new log gets added, reload the entries and update the pie
                    if (data != null && data.hasExtra("extra_new_drink_log"))
                    {
                        // With reminders on, reloadData already refreshes the view, so the next
                        // onResume is told to skip its redraw once.
                        skipResumeRefresh = !remindersEnabled;

                        // Reload with a short delay
                        reloadData(300);

                        // The pie learner appears only once, when the first log qualifies, no
                        // intro is running and the layout is not wide.
                        if (!AppPreferences.getInstance(getActivity()).isPieLearnerDone() &&
                                IntakeUtils.shouldShowPieLearner(getActivity()) &&
                                !AppPreferences.getInstance(getActivity()).isIntroRunning() &&
                                !DisplayUtils.isWideLayout((Context) getActivity()))
                        {
                            // show pie click learner
                            pieLearnerShown = true;
                            // Scrolls to scrollHeight, where the content starts and the panel is
                            // hidden, and locks scrolling while the learner covers the screen. The
                            // done flag is stored right away so it is never shown twice.
                            diaryFragment.onPieLearnerShown();
                            scroller.scrollTo(0, scrollHeight);
                            scroller.setScrollingEnabled(false);
                            AppPreferences.getInstance(getActivity()).setPieLearnerDone(true, true);

                            // The stub sits in the activity layout. If it is already gone because
                            // it was inflated, an existing learner layout is hidden.
                            ViewStub vsPieClickLearnerLayout = ((ViewStub) getActivity().findViewById(R.id.vsPieClickLearnerLayout));
                            if (vsPieClickLearnerLayout != null)
                            {
                                vsPieClickLearnerLayout.setOnInflateListener(new PieLearnerInflateListener(this));
                                vsPieClickLearnerLayout.inflate();
                            }
                            else
                            {
                                View diaryPieClickLearnerLayout = getActivity().findViewById(R.id.diaryPieClickLearnerLayout);
                                if (diaryPieClickLearnerLayout != null)
                                {
                                    diaryPieClickLearnerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                // in every case, update the target icon if the settings timestamp changed
                if (lastUpdateStamp != AppPreferences.getInstance(getActivity()).getLastUpdateTimestamp())
                {
                    // Redraws the cup icon, which also refreshes lastUpdateStamp, and posts
                    // ThemeChangedRunnable to the scroller's queue.
                    updateTargetIcon();
                    scroller.post(new ThemeChangedRunnable(this));
                }
                break;

            case 1009:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Reloads the pie, the countdown and the list after a short delay.
                    reloadData(300);
                }
                break;

            case 23:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_weather_temp"))
                    {
                        // Recalculates the weather amount from the new temperature and the current
                        // weight amount. The raw weather details are then saved for this day.
                        setWeatherTarget(data.getIntExtra("extra_key_daily_target_setup_weather_temp", -1));

                        DailyTargetUtils.saveWeather(
                                getActivity(),
                                diaryDay,
                                data.getIntExtra("extra_key_daily_target_setup_weather_temp", -1),
                                data.getIntExtra("extra_key_daily_target_setup_weather_humidity", 0),
                                data.getBooleanExtra("extra_key_daily_target_setup_weather_is_auto", false),
                                data.getStringExtra("extra_key_daily_target_setup_weather_place_name"),
                                (LatLng) data.getParcelableExtra("extra_key_daily_target_setup_weather_coords"),
                                data.getStringExtra("extra_key_daily_target_setup_weather_icon_name"),
                                true);

                        // The three amounts are re-summed first, so the saved target carries the
                        // new total.
                        refreshTargetSum();
                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 24:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_lifestyle"))
                    {
                        // Recalculates the lifestyle amount from the current weight amount. The
                        // app-wide lifestyle preference changes only for days with reminders; the
                        // day always stores its own choice.
                        updateLifestyle(data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1));

                        if (remindersEnabled)
                        {
                            AppPreferences.getInstance(getActivity()).setLifestyle(data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1), true);
                        }
                        // Lifestyle
                        DailyTargetUtils.saveLifestyle(getActivity(), diaryDay, data.getIntExtra("extra_key_daily_target_setup_lifestyle", -1));
                        refreshTargetSum();
                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 25:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_weight"))
                    {
                        // Recalculates the weight amount from the snapshot preferences. The
                        // app-wide weight preference changes only for days with reminders.
                        updateWeight(data.getIntExtra("extra_key_daily_target_setup_weight", -1));

                        if (remindersEnabled)
                        {
                            AppPreferences.getInstance(getActivity()).setWeight(data.getIntExtra("extra_key_daily_target_setup_weight", -1), true);
                        }
                        DailyTargetUtils.saveWeight(getActivity(), diaryDay, data.getIntExtra("extra_key_daily_target_setup_weight", -1));
                        // Lifestyle and weather are shown again with their current amounts, not
                        // recalculated. showLifestyle also recomputes targetData.total from the
                        // new weight amount.
                        showLifestyle(targetData.lifestyle, targetData.lifestyleAmount, targetData.isLifestyleCustom);
                        showWeather(targetData.temperature, targetData.weatherAmount, targetData.isWeatherCustom);
                        refreshTargetSum();
                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 26:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The profile may have changed the lifestyle or weight settings, so the
                    // snapshots used by updateWeight are refreshed first.
                    int newLifestyleId = AppPreferences.getInstance(getActivity()).getLifestyle();
                    boolean newIsWeightSet = AppPreferences.getInstance(getActivity()).isWeightSet();
                    boolean newIsWeightAuto = AppPreferences.getInstance(getActivity()).isWeightAuto();

                    // Reassign new values
                    savedLifestyle = newLifestyleId;
                    savedWeightSet = newIsWeightSet;
                    savedWeightAuto = newIsWeightAuto;

                    // Only an automatic weight is recalculated. The order is weight, then
                    // lifestyle, then weather, because the last two are derived from
                    // targetData.weightAmount.
                    if (!targetData.isWeightCustom)
                    {
                        updateWeight(targetData.weight);
                        updateLifestyle(targetData.lifestyle);
                        setWeatherTarget(targetData.temperature);
                        refreshTargetSum();

                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 27:
                // Unlike the other cases, this does not check the result code. A changed settings
                // timestamp alone redraws the icon and restarts the timer service.
                if (lastUpdateStamp != AppPreferences.getInstance(getActivity()).getLastUpdateTimestamp())
                {
                    updateTargetIcon();
                    getActivity().startService(TimerServiceUtils.createTimerIntent(getActivity(), true, false, false, false, true));
                }
                break;

            case 28:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The next scroll check is forced to refresh the day, and the timer service is
                    // restarted with the new reminding times.
                    needsReload = true;
                    getActivity().startService(TimerServiceUtils.createTimerIntent(getActivity(), true, false, false, false, true));
                }
                break;

            case 29:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_static_ml"))
                    {
                        // On days with reminders, a manual weather amount switches off automatic
                        // weather and cancels its scheduled updates.
                        if (diaryDay.hasReminders())
                        {
                            AppPreferences.getInstance(getActivity()).setWeatherAuto(false);
                            WeatherUpdateScheduler.cancel(getActivity());
                        }
                        showWeather(targetData.temperature, data.getIntExtra("extra_key_daily_target_setup_static_ml", -1), false);
                        refreshTargetSum();

                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 30:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_static_ml"))
                    {
                        // A manual lifestyle amount is marked custom, so the custom icon replaces
                        // the activity-level icon.
                        showLifestyle(targetData.lifestyle, data.getIntExtra("extra_key_daily_target_setup_static_ml", -1), true);
                        refreshTargetSum();

                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

            case 31:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    if (data.hasExtra("extra_key_daily_target_setup_static_ml"))
                    {
                        // A manual weight amount is stored as custom, which also clears the
                        // fitness-source flags. The other two rows are shown again and the total
                        // is re-summed.
                        setWeight(targetData.weight, data.getIntExtra("extra_key_daily_target_setup_static_ml", -1), true);
                        showLifestyle(targetData.lifestyle, targetData.lifestyleAmount, targetData.isLifestyleCustom);
                        showWeather(targetData.temperature, targetData.weatherAmount, targetData.isWeatherCustom);
                        refreshTargetSum();

                        DailyTargetUtils.saveTarget(getActivity(), diaryDay, targetData);
                    }
                }
                break;

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the countdown and redraws the pie without animation, unless the flag asked to
        // skip this resume once.
        if (skipResumeRefresh)
        {
            startCountdown();

            // Updates the pie, but without animation
            updatePie(false, 0);
        }
        else
        {
            skipResumeRefresh = true;
        }
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stops the timer so it no longer ticks against views that are gone.
        cancelCountdown();
    }

    /**
     * Safe to call repeatedly: a null timer is skipped, and the field is cleared after cancelling.
     */
    public final void cancelCountdown()
    {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public final void startLoader()
    {
        // The flag is set before the isAdded check. Later calls return at once whether or not this
        // one reached the loader manager.
        if (!loaderStarted)
        {
            loaderStarted = true;
            if (isAdded())
            {
                getLoaderManager().a(loaderId, this);
            }
        }
    }

    /**
     * Repeats the intake, target and status calculation from onCreateView, so the pie matches the
     * current logs. The animation starts after startDelay milliseconds.
     */
    final void updatePie(boolean animated, long startDelay)
    {
        if (!isLocked && !isLastDay)
        {
            // calculate intervals and color
            ArrayList<Interval> intervals = IntakeUtils.getIntervals(getActivity(), diaryDay);
            int totalIntake = IntakeUtils.getTotalIntake(getActivity(), diaryDay);
            boolean showCountdown = remindersEnabled && diaryDay.isRunning(System.currentTimeMillis());
            int newTarget = dailyTarget;
            if (showCountdown && totalIntake < dailyTarget)
            {
                newTarget = IntakeUtils.getCurrentTarget(getActivity(), dailyTarget);
            }

            int percent = IntakeUtils.getPercent(totalIntake, newTarget);

            int intakeStatus;
            if (showCountdown && totalIntake < dailyTarget)
            {
                intakeStatus = IntakeUtils.getIntakeStatus(intervals, totalIntake, newTarget);
            }
            else
            {
                intakeStatus = IntakeUtils.getStatusForPercent(percent);
            }
            int color = IntakeUtils.getStatusColor(getActivity(), intakeStatus);

            View v = getView();

            if (!isLocked && !isLastDay)
            {
                // calculate remaining amount and format it
                int remainingAmount = IntakeUtils.getRemainingAmount(totalIntake, dailyTarget);
                String s = VolumeFormatter.format(remainingAmount, unitType);
                remainingAmountText.setText(s);

                // With reminders off and the target not yet met, no meaningful balance exists, so
                // the placeholder is shown. txtReminderOff is only touched once the reminder-off
                // stub has left the hierarchy, which happens when it inflates.
                if (reminderOff && totalIntake < dailyTarget)
                {
                    balanceText.setText(getString(R.string.no_value_symbol));
                    if (v.findViewById(R.id.vsReminderOffPieDetail) == null)
                    {
                        v.findViewById(R.id.txtReminderOff).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // For example, a percent of 45 is shown as "45 %".
                    balanceText.setText(String.format("%d %%", percent));
                    if (v.findViewById(R.id.vsReminderOffPieDetail) == null)
                    {
                        v.findViewById(R.id.txtReminderOff).setVisibility(View.GONE);
                    }
                }
                String sumIntakeTitleText = getString(R.string.diary_total_intake) + ": " + VolumeFormatter.format(totalIntake, unitType);
                sumIntakeTitle.setText(sumIntakeTitleText);


                // During a countdown below target, or before the day's reminder window starts, the
                // texts use the neutral light colour. Otherwise they take the status colour.
                if ((showCountdown && totalIntake < dailyTarget) || remindersEnabled && diaryDay.isBeforeStart(System.currentTimeMillis()))
                {
                    // current day and not yet reached the target
                    balanceText.setTextColor(getResources().getColor(R.color.text_light_primary));
                    remainingAmountText.setTextColor(getResources().getColor(R.color.text_light_primary));
                }
                else
                {
                    balanceText.setTextColor(color);
                    remainingAmountText.setTextColor(color);
                }

                // Update the pie values and animate or redraw it
                HydrationPie pie = hydrationPie;
                // The old value is kept so the animation can run from it to the new intake.
                float previousValue = pie.value;
                pie.value = totalIntake;
                pie.maxValue = newTarget;
                pie.color = color;
                // The countdown ring needs reminders, a running day, intake below target and
                // reminders not switched off.
                pie.showCountdown = remindersEnabled && showCountdown && totalIntake < dailyTarget && !reminderOff;
                // View.getHandler returns null while the pie is detached, so no animation is
                // posted then. Without animation, or when the value is unchanged, the pie is
                // redrawn and laid out at once.
                if (animated && previousValue != pie.value)
                {
                    Handler handler = pie.getHandler();
                    if (handler != null)
                    {
                        handler.post(new PieAnimationRunnable(pie, previousValue, startDelay));
                    }
                }
                else
                {
                    pie.invalidate();
                    pie.requestLayout();
                }

                // Hide all detail views first
                View txtCountdown = v.findViewById(R.id.countdown);
                TextView txtHydrationPieDetailDesc = (TextView) v.findViewById(R.id.txtHydrationPieDetailDesc);
                TextView txtCountdownInDesc = (TextView) v.findViewById(R.id.txtCountdownInDesc);
                TextView txtNextTargetAmount = (TextView) v.findViewById(R.id.txtNextTargetAmount);

                // Every detail text is hidden first, so only the branch chosen below decides what
                // is visible.
                txtCountdown.setVisibility(View.GONE);
                txtHydrationPieDetailDesc.setVisibility(View.GONE);
                txtCountdownInDesc.setVisibility(View.GONE);
                txtNextTargetAmount.setVisibility(View.GONE);

                // Countdown case: the next target amount and the time left replace the smiley.
                if (remindersEnabled && showCountdown && totalIntake < dailyTarget && !reminderOff)
                {
                    // is there a count down?
                    targetPieDetail.setVisibility(View.VISIBLE);
                    if (smileImage != null)
                    {
                        smileImage.setVisibility(View.GONE);
                    }

                    txtNextTargetAmount.setVisibility(View.VISIBLE);
                    txtCountdown.setVisibility(View.VISIBLE);
                    txtCountdownInDesc.setVisibility(View.VISIBLE);

                    // The next intervals give the amount due at the next reminder, shown in the
                    // status colour.
                    ArrayList<Interval> nextIntervals = IntakeUtils.getNextIntervals(getActivity(), diaryDay);
                    txtNextTargetAmount.setText(VolumeFormatter.format(IntakeUtils.getNextTargetAmount(getActivity(), diaryDay, nextIntervals), unitType));

                    txtNextTargetAmount.setTextColor(color);
                }
                else if (reminderOff && totalIntake < dailyTarget)
                {
                    // is the reminder turned off?
                    targetPieDetail.setVisibility(View.GONE);
                    if (smileImage != null)
                    {
                        smileImage.setVisibility(View.GONE);
                    }

                    ViewStub viewStub = (ViewStub) v.findViewById(R.id.vsReminderOffPieDetail);
                    if (viewStub != null)
                    {
                        viewStub.inflate();
                    }

                }
                else if (remindersEnabled && diaryDay.isBeforeStart(System.currentTimeMillis()) && totalIntake < newTarget)
                {
                    // day has not started yet and the target is not reached
                    targetPieDetail.setVisibility(View.VISIBLE);
                    if (smileImage != null)
                    {
                        smileImage.setVisibility(View.GONE);
                    }

                    txtHydrationPieDetailDesc.setVisibility(View.VISIBLE);
                    txtHydrationPieDetailDesc.setGravity(Gravity.CENTER);
                    txtCountdown.setVisibility(View.VISIBLE);
                    txtHydrationPieDetailDesc.setText(getString(R.string.diary_pie_countdown_day_start));
                }
                else
                {
                    // no countdown, show the smile instead
                    targetPieDetail.setVisibility(View.GONE);
                    if (smileImage == null)
                    {
                        smileImage = (ImageView) getView().findViewById(R.id.imgHydrationSmile);
                    }
                    AnimatedSmileAsyncTask animatedSmileAsyncTask = new AnimatedSmileAsyncTask(this);
                    animatedSmileAsyncTask.execute(intakeStatus, smileImage, getActivity());
                }
            }
        }
    }

    /**
     * Redraws the pie with animation, restarts the countdown and then reloads the drink list.
     * Nothing runs while the fragment has no activity.
     */
    private void reloadData(long delay)
    {
        if (getActivity() != null)
        {
            updatePie(true, delay);
            startCountdown();

            // A loader that was already started is passed to the loader manager again with
            // loaderId. If that throws NullPointerException, the flag is cleared and the loader is
            // started from scratch.
            if (loaderStarted)
            {
                try
                {
                    if (isAdded())
                    {
                        getLoaderManager().b(loaderId, this);
                    }
                }
                catch (NullPointerException e)
                {
                    loaderStarted = false;
                    startLoader();
                }
            }
            else
            {
                startLoader();
            }

            // Restart timers
            Context context = getActivity();
            try
            {
                if (null == context)
                {
                    context = getActivity().getApplicationContext();
                }
                Intent serviceIntent = TimerServiceUtils.createTimerIntent(getActivity(), true, false, false, false, true);
                context.startService(serviceIntent);
            }
            catch (Exception e)
            {
                FirebaseCrash.logcat(Log.ERROR, logTag, "error starting timers");
                FirebaseCrash.logcat(Log.ERROR, logTag, e.getMessage());
                FirebaseCrash.report(e);
            }
        }
    }

    /**
     * Counts down to the end of the day's reminder time. For example, an end time of 22:00 at
     * 21:30 gives 1,800,000 ms. It only runs if the end time falls within this day.
     */
    final void startCountdown()
    {
        // check if this day has a countdown and if it is still active
        if (diaryDay.hasReminders())
        {
            long enbDayTime = IntakeUtils.getEndOfDayTime(getActivity());
            if (diaryDay.contains(enbDayTime))
            {
                // Any running timer is cancelled first, so repeated calls never leave two timers
                // writing to txtCountdown.
                if (countdownTimer != null)
                {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                // Needs a created view, since getView is used without a null check.
                View view = getView();
                TextView txtCountdown = (TextView) view.findViewById(R.id.txtCountdown);
                long millisInFuture = enbDayTime - System.currentTimeMillis();
                countdownTimer = new DayCountdownTimer(this, millisInFuture, txtCountdown).start();
            }
        }
    }

    @Override
    public final void onRefresh()
    {
        if (getActivity() != null)
        {
            // An external refresh reloads at once, with no animation delay.
            reloadData(0);
        }
    }

    @Override
    public android.support.v4.content.p<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Only this fragment's own loader id is answered. The query keeps rows whose is_deleted is
        // "0" and sorts them by intake time, oldest first. Any other id gets null.
        if (id == loaderId && !isLocked)
        {
            // Now create and return a CursorLoader that will take care of
            // creating a Cursor for the data being displayed.
            return new android.support.v4.content.h(
                    getActivity(), DrinkLogUris.forDay(diaryDay),
                    DrinkLogQuery.PROJECTION,
                    "is_deleted=?",
                    new String[]{"0"},
                    "intake_date_time ASC");
        }
        return null;
    }


    @Override
    public void onLoaderReset(android.support.v4.content.p cursorLoader)
    {
        // The adapter lets go of the cursor that is about to close.
        if (getActivity() != null && drinkLogAdapter != null)
        {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed.  We need to make sure we are no
            // longer using it.
            drinkLogAdapter.swapCursor(null);
        }
    }

    @Override
    public final void onScrollChanged(int scrollY)
    {
        // Tell the parent fragment about the scroll progress
        float headerAlpha1 = Math.min(Math.max(DisplayUtils.getProgress(scrollY, 0, scrollHeight), 0), 1);
        // Each fade has its own range, clamped to 0..1. With a 200 px extension, the elevation
        // fade starts at 60 px and ends at scrollHeight, and the shadow fade runs from 0 to 40 px.
        float headerAlpha2 = Math.min(Math.max(DisplayUtils.getProgress(scrollY, (int) (toolbarExtensionHeight * 0.3f), scrollHeight), 0), 1);
        float headerAlpha3 = Math.min(Math.max(DisplayUtils.getProgress(scrollY, 0, (int) (toolbarExtensionHeight * 0.2f)), 0), 1);

        if (diaryFragment != null)
        {
            // The parent gets the inverse progress, which is 1 at the top and 0 once the panel is
            // scrolled away.
            diaryFragment.onScrollProgress(1 - headerAlpha1);
        }

        if (actionBar != null)
        {
            actionBar.setElevation(headerAlpha2 * toolbarElevation);
        }

        targetDropShadow.setAlpha(1 - headerAlpha3);
        // Parallax: the toolbar extension and its shadow move at 80% of the scroll distance. For
        // example, scrollY 100 moves them up 80 px.
        targetToolbarExtension.setTranslationY(scrollY * -0.8f);
        targetDropShadow.setTranslationY(scrollY * -0.8f);

        // Load the list as soon as it comes into view
        if (!isWideLayout && !isLocked && !isLastDay && !loaderStarted && drinkLogCount > 0)
        {
            Rect scrollBounds = new Rect();
            if (scroller != null && drinkLogList != null)
            {
                scroller.getHitRect(scrollBounds);
                if (drinkLogList.getLocalVisibleRect(scrollBounds))
                {
                    startLoader();
                }
            }
        }

        // Do a check whether anything has changed which needs a repaint and refresh
        if (pendingScrollCheck && scrollY >= scrollHeight)
        {
            // The check runs once per pending request, when the panel has been scrolled fully out
            // of view.
            pendingScrollCheck = false;

            boolean targetChanged = lastTarget != dailyTarget;
            boolean timestampChanged = lastTimestamp != lastUpdateStamp;

            if (targetChanged || timestampChanged || needsReload)
            {
                // Posts which of the two values changed. The snapshots are then reset so the same
                // change is not reported again.
                scroller.post(new TargetChangedRunnable(this, targetChanged, timestampChanged));

                lastTarget = dailyTarget;
                lastTimestamp = lastUpdateStamp;
            }
        }
    }

    @Override
    public final void onScrollStarted()
    {
        // Marks a scroll in progress and snapshots the target and timestamp, so changes made in
        // the panel can be spotted afterwards.
        scrollActive = true;

        // Save target reference to compare after the scroll
        lastTarget = dailyTarget;
        lastTimestamp = lastUpdateStamp;

        if (diaryFragment != null)
        {
            diaryFragment.onChildScrollStarted();
        }
        scroller.post(new ScrollStartRunnable(this));
    }

    @Override
    public final void onScrollEnded()
    {
        // The previous flag is handed to ScrollEndRunnable so it can tell whether a started scroll
        // is ending.
        boolean wasActive = scrollActive;
        scrollActive = false;

        if (diaryFragment != null)
        {
            diaryFragment.onChildScrollEnded();
        }
        scroller.post(new ScrollEndRunnable(this, wasActive));
    }

    /**
     * For example, weight 1800 + lifestyle 300 + weather 200 = 2300, which becomes the new
     * dailyTarget.
     */
    private void refreshTargetSum()
    {
        int sum = targetData.weightAmount + targetData.lifestyleAmount + targetData.weatherAmount;
        setDailyTarget(sum);
    }

    /**
     * Updates only the field and the panel's sum label. The pie and the header target text are
     * refreshed elsewhere, in refreshDay or updatePie. targetSetupView must exist.
     */
    private void setDailyTarget(int dailyTarget)
    {
        this.dailyTarget = dailyTarget;
        TextView sumText = (TextView) targetSetupView.findViewById(R.id.sum);
        sumText.setText(VolumeFormatter.formatWithUnit(dailyTarget, unitType, true));
    }

    private void updateTargetIcon()
    {
        // Taking the timestamp here means a later comparison only fires for changes made after
        // this redraw.
        lastUpdateStamp = AppPreferences.getInstance(getActivity()).getLastUpdateTimestamp();
        // The theme is chosen by cup theme, unit and cup volume. Its level range then sets how
        // full the icon looks for the cup's capacity and volume.
        ThemeData themeData = ThemeRepository.getInstance().getTheme(
                AppPreferences.getInstance(getActivity()).getCupTheme(),
                Integer.valueOf(unitType),
                Integer.valueOf(AppPreferences.getInstance(getActivity()).getCupVolume(unitType))
        );

        if (targetSetupView != null)
        {
            if (targetActionIcon == null)
            {
                targetActionIcon = (ImageView) targetSetupView.findViewById(R.id.action1);
            }
            Drawable themeIcon = ThemeIconFactory.createIcon(
                    getActivity(),
                    unitType,
                    AppPreferences.getInstance(getActivity()).getCupColor(),
                    themeData.iconType,
                    AppPreferences.getInstance(getActivity()).getCupCapacity(unitType),
                    AppPreferences.getInstance(getActivity()).getCupVolume(unitType),
                    false,
                    AppPreferences.getInstance(getActivity()).isCupFilled()
            );
            targetActionIcon.setImageDrawable(themeIcon);
            int level = ThemeIconFactory.getLevel(
                    themeData.levelStart,
                    themeData.levelEnd,
                    AppPreferences.getInstance(getActivity()).getCupCapacity(unitType),
                    AppPreferences.getInstance(getActivity()).getCupVolume(unitType)
            );
            targetActionIcon.setImageLevel(level);
        }
    }

    private int setWeatherTarget(int weatherTemp)
    {
        // The weather amount depends on the current weight amount, so weight must already be up to
        // date. The result is stored as not custom.
        int weatherAmount = DailyTargetUtils.calculateWeatherAmount(targetData.weightAmount, weatherTemp, unitType);

        showWeather(weatherTemp, weatherAmount, false);
        return weatherAmount;
    }

    /**
     * Writes the temperature, amount and custom flag into targetData before touching any views, so
     * the data is updated even when the panel is absent.
     */
    private void showWeather(int weatherTemp, int weatherAmount, boolean isCustom)
    {
        // Update the internal reference and the UI
        targetData.temperature = weatherTemp;
        targetData.setWeatherAmount(weatherAmount);
        targetData.isWeatherCustom = isCustom;

        if (targetSetupView != null)
        {
            TextView weatherAmountText = (TextView) targetSetupView.findViewById(R.id.weather_amount);
            weatherAmountText.setText(VolumeFormatter.formatWithUnit(weatherAmount, unitType, true));

            if (isCustom)
            {
                ((ImageView) targetSetupView.findViewById(R.id.weather_icon)).setImageResource(R.drawable.ic_target_weather_custom);
            }
            else
            {
                // Temperature categories 0, 20, 30 and 40 map to cold, not set, warm and hot. Any
                // other category leaves the previous icon in place.
                switch (TemperatureUtils.getCategory(weatherTemp))
                {
                    case 0:
                        ((ImageView) targetSetupView.findViewById(R.id.weather_icon)).setImageResource(R.drawable.ic_target_weather_cold);
                        break;
                    case 30:
                        ((ImageView) targetSetupView.findViewById(R.id.weather_icon)).setImageResource(R.drawable.ic_target_weather_warm);
                        break;
                    case 40:
                        ((ImageView) targetSetupView.findViewById(R.id.weather_icon)).setImageResource(R.drawable.ic_target_weather_hot);
                        break;
                    case 20:
                        ((ImageView) targetSetupView.findViewById(R.id.weather_icon)).setImageResource(R.drawable.ic_target_weather_not_set);
                        break;
                }
            }
        }
    }

    private int updateWeight(int weight)
    {
        // Uses the profile snapshots rather than reading the preferences again; the profile case
        // refreshes them before calling this.
        int weightAmount = DailyTargetUtils.calculateWeightAmount(weight, savedLifestyle, savedWeightSet, savedWeightAuto, unitType);

        setWeight(weight, weightAmount, false);
        return weightAmount;
    }

    /**
     * A weight set through this path never carries a fitness-source flag, so only the custom or
     * default icon can appear.
     */
    private void setWeight(int weight, int weightAmount, boolean isCustom)
    {
        showWeightAmount(weight, weightAmount, isCustom, false, false, false);
    }

    /**
     * Writes the weight values into targetData before updating the panel.
     */
    private void showWeightAmount(int weight, int weightAmount, boolean isCustom, boolean isGoogleFit, boolean isSHealth, boolean isFitbit)
    {
        // Update the internal reference and the UI
        targetData.weight = weight;
        targetData.setWeightAmount(weightAmount);
        targetData.isWeightCustom = isCustom;

        if (targetSetupView != null)
        {
            TextView weightAmountText = (TextView) targetSetupView.findViewById(R.id.weight_amount);
            weightAmountText.setText(VolumeFormatter.formatWithUnit(weightAmount, unitType, true));

            // Icon priority: custom first, then the first fitness source flag that is set, then
            // the default weight icon.
            if (isCustom)
            {
                ((ImageView) targetSetupView.findViewById(R.id.weight_icon)).setImageResource(R.drawable.ic_target_weight_custom);
            }
            else
            {
                if (isGoogleFit)
                {
                    ((ImageView) targetSetupView.findViewById(R.id.weight_icon)).setImageResource(R.drawable.ic_target_weight_google_fit);
                }
                else if (isSHealth)
                {
                    ((ImageView) targetSetupView.findViewById(R.id.weight_icon)).setImageResource(R.drawable.ic_target_weight_shealth);
                }
                else if (isFitbit)
                {
                    ((ImageView) targetSetupView.findViewById(R.id.weight_icon)).setImageResource(R.drawable.ic_target_weight_fitbit);
                }
                else
                {
                    ((ImageView) targetSetupView.findViewById(R.id.weight_icon)).setImageResource(R.drawable.ic_target_weight_1);
                }
            }
        }
    }

    private int updateLifestyle(int lifestyleId)
    {
        // Derived from the current weight amount, like the weather amount.
        int lifestyleAmount = DailyTargetUtils.calculateLifestyleAmount(targetData.weightAmount, lifestyleId, unitType);

        showLifestyle(lifestyleId, lifestyleAmount, false);
        return lifestyleAmount;
    }

    /**
     * Besides storing the values, this recomputes targetData.total from all three amounts. Unlike
     * setDailyTarget, it does not change the sum label.
     */
    private void showLifestyle(int lifestyleId, int lifestyleAmount, boolean isCustom)
    {
        // Update the internal reference and the UI
        targetData.lifestyle = lifestyleId;
        targetData.lifestyleAmount = lifestyleAmount;
        targetData.total = targetData.weightAmount + targetData.lifestyleAmount + targetData.weatherAmount;
        targetData.isLifestyleCustom = isCustom;

        if (targetSetupView != null)
        {
            TextView activityAmountText = (TextView) targetSetupView.findViewById(R.id.activity_amount);
            activityAmountText.setText(VolumeFormatter.formatWithUnit(lifestyleAmount, unitType, true));

            if (isCustom)
            {
                ((ImageView) targetSetupView.findViewById(R.id.lifestyle_icon)).setImageResource(R.drawable.ic_target_lifestyle_custom);
            }
            else
            {
                // Lifestyle ids 10, 20, 30 and 40 map to inactive, normal, active and very active.
                // Other ids keep the previous icon.
                switch (lifestyleId)
                {
                    case 10:
                        ((ImageView) targetSetupView.findViewById(R.id.lifestyle_icon)).setImageResource(R.drawable.ic_target_lifestyle_inactive);
                        break;
                    case 20:
                        ((ImageView) targetSetupView.findViewById(R.id.lifestyle_icon)).setImageResource(R.drawable.ic_target_lifestyle_normal);
                        break;
                    case 30:
                        ((ImageView) targetSetupView.findViewById(R.id.lifestyle_icon)).setImageResource(R.drawable.ic_target_lifestyle_active);
                        break;
                    case 40:
                        ((ImageView) targetSetupView.findViewById(R.id.lifestyle_icon)).setImageResource(R.drawable.ic_target_lifestyle_very_active);
                        break;
                }
            }
        }
    }

    /**
     * Each chooser dialog targets this fragment with the request code that onActivityResult
     * handles: 25 for weight, 23 for weather and 24 for lifestyle.
     */
    void showWeightChooser(int weight)
    {
        DialogFragment dialog = WeightChooserDialog.newInstance(diaryDay.getDay().a_3, weight);
        dialog.setTargetFragment(this, 25);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_weight");
    }

    void showWeatherChooser(int temperature, int humidity, boolean isAuto)
    {
        DialogFragment dialog = WeatherChooserDialog.newInstance(diaryDay.getDay().a_3, temperature, humidity, isAuto);
        dialog.setTargetFragment(this, 23);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_weather");
    }

    void showLifestyleChooser(int lifestyle, int amount, boolean isCustom)
    {
        DialogFragment dialog = LifestyleChooserDialog.newInstance(diaryDay.getDay().a_3, lifestyle, amount, isCustom);
        dialog.setTargetFragment(this, 24);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_activity");
    }

    // True when the total intake title has been scrolled out of view at the top
    boolean isScrolledPastIntakeTitle()
    {
        // True once scrollY passes the point where the title's bottom edge reaches the scroller's
        // bottom edge. For example, a top of 1500, a height of 40 and a scroller of 800 give 740,
        // so scrollY 741 returns true.
        return scroller.getScrollY() > sumIntakeTitle.getTop() - scroller.getHeight() + sumIntakeTitle.getHeight();
    }

    void openProfile()
    {
        // Returns through request code 26, which refreshes the profile snapshots and recalculates
        // an automatic weight.
        startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 26);
    }

    /**
     * The manual volume dialogs start with the current amount of their row and return through
     * codes 29, 30 and 31.
     */
    void showStaticWeatherChooser()
    {
        DialogFragment dialog = VolumeChooserDialog.newInstance(targetData.weatherAmount,
                getString(R.string.daily_target_setup_manual_volume_title),
                getString(R.string.daily_target_setup_manual_volume_summary), true);
        dialog.setTargetFragment(this, 29);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_static_weather");
    }

    void showStaticLifestyleChooser()
    {
        DialogFragment dialog = VolumeChooserDialog.newInstance(targetData.lifestyleAmount,
                getString(R.string.daily_target_setup_manual_volume_title),
                getString(R.string.daily_target_setup_manual_volume_summary), true);
        dialog.setTargetFragment(this, 30);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_static_activity");
    }

    void showStaticWeightChooser()
    {
        DialogFragment dialog = VolumeChooserDialog.newInstance(targetData.weightAmount,
                getString(R.string.daily_target_setup_manual_volume_title),
                getString(R.string.daily_target_setup_manual_volume_summary), false);
        dialog.setTargetFragment(this, 31);
        dialog.show(getActivity().getSupportFragmentManager().a(), "daily_target_setup_static_weight");
    }

    void openActionDialog()
    {
        DialogLauncher.show(getActivity(), this);
    }

    void openRemindingTimes()
    {
        // Returns through request code 28, which sets needsReload and restarts the timers.
        startActivityForResult(new Intent(getActivity(), RemindingTimesActivity.class), 28);
    }

    // Sizes the target background and content offset to the scroller height
    void applyScrollLayout()
    {
        // The panel background and the content's top margin both take the scroller's height, so
        // the panel fills the first screen and the content starts just below it. Layout params are
        // only reapplied when a value changes, to avoid extra layout passes.
        scrollHeight = scroller.getHeight();
        ViewGroup.LayoutParams backgroundParams = targetBackground.getLayoutParams();
        if (backgroundParams.height != scrollHeight)
        {
            backgroundParams.height = scrollHeight;
            targetBackground.setLayoutParams(backgroundParams);
        }
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) diaryContent.getLayoutParams();
        if (contentParams.topMargin != scrollHeight)
        {
            contentParams.topMargin = scrollHeight;
            diaryContent.setLayoutParams(contentParams);
        }
        if (isWideLayout && scrollHeight > 0)
        {
            // On wide layouts the content is at least one screen tall, so it can still scroll past
            // the panel.
            diaryContent.setMinimumHeight(scrollHeight);
        }
        // The scroller's show and hide thresholds are both half its height; for example, 1200 px
        // gives 600 px.
        scroller.setShowThreshold((int) (scrollHeight * 0.5f));
        scroller.setHideThreshold((int) (scrollHeight * 0.5f));
        scroller.setControlHeight(scrollHeight);
        scroller.setSmoothScrollingEnabled(true);
        // The initial scroll is posted so it runs after the layout pass that applies these sizes.
        scroller.post(new InitialScrollRunnable(this));
    }

    /**
     * Refreshes the pie, the daily target text and the countdown of this day.
     */
    public final void refreshDay(boolean forceAnimation, boolean isRefresh, boolean isEdited, boolean checkTarget)
    {
        // Stop here if the day's target could not be updated
        if (checkTarget && !isRefresh && !isEdited)
        {
            FragmentActivity activity = getActivity();
            DiaryDay day = diaryDay;
            c_2 dayOrigin = day.getDay();
            c_2 targetDay = AppPreferences.getInstance(activity).getTargetDay(dayOrigin);
            if (!day.updateTarget(targetDay, AppPreferences.getInstance(activity).getTargetValue(dayOrigin, targetDay)))
            {
                return;
            }
        }

        // Reminder state is read again, since it may have changed while the day was off screen.
        reminderOff = !DiaryDayUtils.areRemindersOn(getActivity(), diaryDay) && remindersEnabled;
        // The pie is reset with this day's intervals, zero intake and white before updatePie fills
        // in the current values.
        hydrationPie.setup(IntakeUtils.getIntervals(getActivity(), diaryDay), 0.0F, dailyTarget, Color.WHITE, false);
        dailyTargetText.setText(VolumeFormatter.format(dailyTarget, unitType));
        updatePie(forceAnimation, 0);
        startCountdown();

        if (isRefresh)
        {
            // Only a refresh restarts the timer service.
            getActivity().startService(TimerServiceUtils.createTimerIntent(getActivity(), true, false, false, false, true));
        }

        // A sync is requested for the stored account name with account type "com.google" on the
        // "com.zalrano.hydrocoach.pro" authority, unless sync is disabled in the app preferences.
        if (!AppPrefsUtils.isSyncDisabled(getActivity().getApplicationContext()))
        {
            ContentResolver.requestSync(
                    new Account(
                            AccountPreferences.getAccountName(getActivity().getApplicationContext()),
                            "com.google"
                    ),
                    "com.zalrano.hydrocoach.pro",
                    SyncExtras.create()
            );
        }
    }
}
