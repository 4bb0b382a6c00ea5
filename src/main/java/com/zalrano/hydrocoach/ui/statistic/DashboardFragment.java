/*
 * Shows a statistics dashboard of drink intake. It loads drinks, then recent daily targets, then a
 * first daily target from the database, and hands the collected snapshots to a background
 * StatisticTask. showStatistics takes a computed DailyStatistics and fills the streak, intake
 * chart, balance, average intake, top cups and weekday cards. onCreateView starts the drinks
 * query. onDrinksLoaded, onDailyTargetsLoaded and onFirstDailyTargetLoaded each cancel the current
 * listeners and timer, set a loaded flag and start the next step, and each child-listener query
 * gets a one-second Timer task. The kept statistics object is reused when the user changes weekday
 * sorting or expands the detail rows, and onDestroy removes listeners, cancels the task and marks
 * the fragment destroyed.
 */
package com.zalrano.hydrocoach.ui.statistic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker2;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.data.DatabaseQueries;
import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.DrinkEntry;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.util.AmountFormatter;
import com.zalrano.hydrocoach.share.util.AmountUtils;
import com.zalrano.hydrocoach.share.util.DateFormatUtils;
import com.zalrano.hydrocoach.share.util.ListenerRegistry;
import com.zalrano.hydrocoach.share.util.UnitLabels;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.util.AppSessionHelper;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.EmojiUtil;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.StringUtils;
import com.zalrano.hydrocoach.util.intake.IntakeIconUtil;
import com.zalrano.hydrocoach.util.progress.ProgressCalculator;
import com.zalrano.hydrocoach.util.statistic.DailyStatistics;
import com.zalrano.hydrocoach.util.statistic.DayIntake;
import com.zalrano.hydrocoach.util.statistic.DayStatistic;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.b_2;

/**
 * Serves as the click listener for its own buttons and sort headers. Most view and state fields
 * are package-private, so other classes in this package can read and write them directly.
 */
public class DashboardFragment extends BaseScreenTrackerV4Fragment implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(DashboardFragment.class);

    /**
     * Set in onCreateView by casting the host. It supplies the toolbar setup and refreshAll after
     * a statistics screen returns OK.
     */
    private DiaryHostActivity mainActivity;

    private ViewGroup container;
    private ScrollView scroller;

    /**
     * Streak card views: the subtitle shows the longest chain, the value shows the current chain,
     * there are seven day dots, and a spinner stays visible until showStatistics hides it.
     */
    TextView inRowCardSubtitle;
    TextView inRowCardValue;
    LinearLayout inRowCardDots;
    ProgressBar inRowCardProgress;

    /**
     * Intake card: the chart has seven column children, each holding a bar frame, a weekday letter
     * and a shape whose color is set per day.
     */
    LinearLayout intakeChart;
    TextView intakeSubtitle;
    ProgressBar intakeProgress;

    /**
     * Balance card with the summary percent and a trend arrow driven by
     * statistics.trend.percentTrend.
     */
    TextView balanceValue;
    ImageView balanceTrendIcon;
    ProgressBar balanceProgress;

    /**
     * Average intake card. The title may carry the unit in brackets, or the unit may be joined to
     * the value text instead, as decided in showStatistics.
     */
    TextView avgIntakeTitle;
    TextView avgIntakeValue;
    ImageView avgIntakeTrendIcon;
    ProgressBar avgIntakeProgress;

    /**
     * These two views are shown one at a time. The container appears only when the most used cup
     * has a use count above zero.
     */
    TextView cupsNoData;
    ViewGroup cupsContainer;

    /**
     * The three top-cup rows are parallel view sets. Each is filled by one bindCupRow call with
     * its own rank.
     */
    ProgressBar top1CupProgress;
    ImageView top1CupImage;
    TextView top1CupAmount;
    TextView top1CupTitle;
    View top1CupDivider;
    TextView top1CupRank;

    ProgressBar top2CupProgress;
    ImageView top2CupImage;
    TextView top2CupAmount;
    TextView top2CupTitle;
    View top2CupDivider;
    TextView top2CupRank;

    ProgressBar top3CupProgress;
    ImageView top3CupImage;
    TextView top3CupAmount;
    TextView top3CupTitle;
    View top3CupDivider;
    TextView top3CupRank;

    /**
     * Weekday card views: the compact colored day strip with its sentence, the no-data text, the
     * expandable detail rows and the expand control.
     */
    private TextView weekdaysNoData;
    private LinearLayout weekdaysCompactDays;
    ViewGroup weekdaysActionLayout;
    private LinearLayout weekdaysDaysLayout;

    /**
     * Each button opens StatisticActivity with request code 1050.
     */
    private View weeklyStatButton;
    private View monthlyStatButton;
    private View yearlyStatButton;

    /**
     * These header titles store the sort state in their view tags. 0 means unsorted, and 1 or 2
     * pick a comparator in sortWeekdayRows. After a header click, only the clicked column is
     * non-zero.
     */
    private TextView weekdaysCol1Title;
    private ImageView weekdaysCol1DropDown;
    private TextView weekdaysCol2Title;
    private ImageView weekdaysCol2DropDown;

    private TextView weekdaysCompactDesc;
    private View weekdaysExpandIcon;
    private TextView weekdaysExpandText;

    /**
     * One query per load step. cancelQueries detaches whichever listener is set on each of them.
     */
    private Query drinksQuery = null;
    Query dailyTargetsQuery = null;
    Query firstDailyTargetQuery = null;

    /**
     * Each query gets either a single-value listener or a child listener, depending on
     * AppSession.useChildListeners at the moment the query starts.
     */
    private ValueEventListener drinksValueListener = null;
    private ChildEventListener drinksChildListener = null;
    ValueEventListener dailyTargetsValueListener = null;
    ChildEventListener dailyTargetsChildListener = null;
    ValueEventListener firstDailyTargetValueListener = null;
    ChildEventListener firstDailyTargetChildListener = null;

    /**
     * Each flag is set when its step finishes. onFirstDailyTargetLoaded needs all three to be true
     * before it starts the calculation, and showStatistics clears them again.
     */
    boolean drinksLoaded = false;
    boolean dailyTargetsLoaded = false;
    boolean firstDailyTargetLoaded = false;

    /**
     * Snapshot maps keyed by database key. Each is created empty right before its query is
     * attached, and both are passed to StatisticTask.
     */
    HashMap<String, DataSnapshot> drinksByKey = null;
    HashMap<String, DataSnapshot> dailyTargetsByKey = null;

    /**
     * Parsed from the smallest drinks key in natural string order. While null, the weekday card
     * shows its no-data text and the trend icons stay hidden.
     */
    b_2 lastDrinkDate = null;
    /**
     * Passed boxed as the last argument of StatisticTask.execute.
     */
    long lastUpdateTime = 0L;

    /**
     * Last statistics given to showStatistics. It is null before then, and while null the sort and
     * expand clicks change nothing on screen.
     */
    DailyStatistics statistics = null;

    /**
     * Whether the weekday detail rows are visible. sortWeekdayRows returns at once while this is
     * false.
     */
    private boolean detailsExpanded = false;

    /**
     * Kept so onDestroy can cancel a calculation that is still running.
     */
    StatisticTask statisticsTask = null;

    /**
     * Cleared in onCreateView and set in onDestroy. While true, onFirstDailyTargetLoaded does not
     * start StatisticTask.
     */
    boolean destroyed = false;

    /**
     * Each load step cancels this timer before creating a new one, and cancelQueries cancels it
     * too, so one step's timeout task does not outlive that step.
     */
    Timer timer = null;

    /**
     * Range of the drinks query. The initializers run at construction, and onCreateView recomputes
     * both from b_2.a(), so every new view queries relative to the current b_2.a() value.
     */
    b_2 startDate = b_2.a().h(999);
    b_2 endDate = b_2.a();

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, and the returned root is what the fragment
        // manager adds.
        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false /* attachToParent */);

        // Enables onCreateOptionsMenu and onPrepareOptionsMenu for the export menu.
        setHasOptionsMenu(true);
        // The host must be a DiaryHostActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (DiaryHostActivity) getActivity();
        mainActivity.setupToolbar(getString(R.string.nav_title_statistic), false, Gravity.START, R.dimen.toolbar_elevation, null, null);

        // Every card is looked up under the scroller, and each card's child views are looked up
        // inside that card.
        this.container = (ViewGroup) rootView.findViewById(R.id.container);

        this.scroller = (ScrollView) this.container.findViewById(R.id.scroller);

        this.weeklyStatButton = this.scroller.findViewById(R.id.weekly_stat_button);
        this.monthlyStatButton = this.scroller.findViewById(R.id.monthly_stat_button);
        this.yearlyStatButton = this.scroller.findViewById(R.id.yearly_stat_button);

        ViewGroup cardInRow = (ViewGroup) this.scroller.findViewById(R.id.card_in_row);
        inRowCardSubtitle = (TextView) cardInRow.findViewById(R.id.in_row_card_subtitle);
        inRowCardValue = (TextView) cardInRow.findViewById(R.id.in_row_card_value_text);
        inRowCardDots = (LinearLayout) cardInRow.findViewById(R.id.in_row_card_dots);
        inRowCardProgress = (ProgressBar) cardInRow.findViewById(R.id.in_row_card_progress);

        ViewGroup cardIntake = (ViewGroup) this.scroller.findViewById(R.id.card_intake);
        intakeChart = (LinearLayout) cardIntake.findViewById(R.id.intake_card_chart);
        intakeSubtitle = (TextView) cardIntake.findViewById(R.id.intake_card_sutitle);
        intakeProgress = (ProgressBar) cardIntake.findViewById(R.id.intake_card_progress);

        ViewGroup cardBalance = (ViewGroup) this.scroller.findViewById(R.id.card_balance);
        balanceValue = (TextView) cardBalance.findViewById(R.id.balance_card_value_text);
        balanceTrendIcon = (ImageView) cardBalance.findViewById(R.id.balance_card_trend_icon);
        balanceProgress = (ProgressBar) cardBalance.findViewById(R.id.balance_card_progress);

        ViewGroup cardAvgIntake = (ViewGroup) this.scroller.findViewById(R.id.card_avg_intake);
        avgIntakeTitle = (TextView) cardAvgIntake.findViewById(R.id.avg_intake_card_title);
        avgIntakeValue = (TextView) cardAvgIntake.findViewById(R.id.avg_intake_card_value_text);
        avgIntakeTrendIcon = (ImageView) cardAvgIntake.findViewById(R.id.avg_intake_card_trend_icon);
        avgIntakeProgress = (ProgressBar) cardAvgIntake.findViewById(R.id.avg_intake_card_progress);

        ViewGroup cardCups = (ViewGroup) this.scroller.findViewById(R.id.card_cups);
        cupsNoData = (TextView) cardCups.findViewById(R.id.cups_no_data);
        cupsContainer = (ViewGroup) cardCups.findViewById(R.id.cups_container);
        top1CupProgress = (ProgressBar) cupsContainer.findViewById(R.id.top1_cup_progress);
        top1CupImage = (ImageView) cupsContainer.findViewById(R.id.top1_cup_image);
        top1CupAmount = (TextView) cupsContainer.findViewById(R.id.top1_cup_amount);
        top1CupTitle = (TextView) cupsContainer.findViewById(R.id.top1_cup_title);
        top1CupDivider = cupsContainer.findViewById(R.id.top1_cup_divider);
        top1CupRank = (TextView) cupsContainer.findViewById(R.id.top1_cup_rank);
        top2CupProgress = (ProgressBar) cupsContainer.findViewById(R.id.top2_cup_progress);
        top2CupImage = (ImageView) cupsContainer.findViewById(R.id.top2_cup_image);
        top2CupAmount = (TextView) cupsContainer.findViewById(R.id.top2_cup_amount);
        top2CupTitle = (TextView) cupsContainer.findViewById(R.id.top2_cup_title);
        top2CupDivider = cupsContainer.findViewById(R.id.top2_cup_divider);
        top2CupRank = (TextView) cupsContainer.findViewById(R.id.top2_cup_rank);
        top3CupProgress = (ProgressBar) cupsContainer.findViewById(R.id.top3_cup_progress);
        top3CupImage = (ImageView) cupsContainer.findViewById(R.id.top3_cup_image);
        top3CupAmount = (TextView) cupsContainer.findViewById(R.id.top3_cup_amount);
        top3CupTitle = (TextView) cupsContainer.findViewById(R.id.top3_cup_title);
        top3CupDivider = cupsContainer.findViewById(R.id.top3_cup_divider);
        top3CupRank = (TextView) cupsContainer.findViewById(R.id.top3_cup_rank);

        ViewGroup cardWeekdays = (ViewGroup) this.scroller.findViewById(R.id.card_weekdays);
        weekdaysNoData = (TextView) cardWeekdays.findViewById(R.id.weekdays_no_data);
        weekdaysCompactDays = (LinearLayout) cardWeekdays.findViewById(R.id.weekdays_compact_days);
        weekdaysCompactDesc = (TextView) cardWeekdays.findViewById(R.id.weekdays_compact_desc);
        weekdaysDaysLayout = (LinearLayout) cardWeekdays.findViewById(R.id.weekdays_days_layout);
        // The two sort header layouts stay local. Their clicks reach onClick by id, while their
        // title and arrow children are kept as fields for sortWeekdayRows.
        LinearLayout col1Sort = (LinearLayout) cardWeekdays.findViewById(R.id.weekdays_col1_sort_layout);

        weekdaysCol1DropDown = (ImageView) col1Sort.findViewById(R.id.weekdays_col1_sort_drop_down);
        weekdaysCol1Title = (TextView) col1Sort.findViewById(R.id.weekdays_col1_sort_title);
        LinearLayout col2Sort = (LinearLayout) cardWeekdays.findViewById(R.id.weekdays_col2_sort_layout);
        weekdaysCol2DropDown = (ImageView) col2Sort.findViewById(R.id.weekdays_col2_sort_drop_down);
        weekdaysCol2Title = (TextView) col2Sort.findViewById(R.id.weekdays_col2_sort_title);
        weekdaysActionLayout = (ViewGroup) cardWeekdays.findViewById(R.id.weekdays_action_layout);
        weekdaysExpandIcon = weekdaysActionLayout.findViewById(R.id.weekdays_expand_icon);
        weekdaysExpandText = (TextView) weekdaysActionLayout.findViewById(R.id.weekdays_expand_text);

        // All of these route into onClick, which dispatches on the view id. The expand icon and
        // the expand text share one branch.
        weeklyStatButton.setOnClickListener(this);
        monthlyStatButton.setOnClickListener(this);
        yearlyStatButton.setOnClickListener(this);
        col1Sort.setOnClickListener(this);
        col2Sort.setOnClickListener(this);
        weekdaysExpandIcon.setOnClickListener(this);
        weekdaysExpandText.setOnClickListener(this);

        // The instance returned here is not used. The refresh only runs when a session exists.
        if (AppSession.hasSession()) {
            AppSession.getInstance();
            AppSessionHelper.refresh();
        }

        // Cleared so that a view created on this instance after an earlier onDestroy can still
        // reach the calculation step.
        destroyed = false;

        // INVISIBLE keeps the control's space in the layout while hiding it, so expanding is not
        // offered before showStatistics makes it visible.
        weekdaysActionLayout.setVisibility(View.INVISIBLE);

        // All spinners start visible, and showStatistics hides them once results arrive.
        top1CupProgress.setVisibility(View.VISIBLE);
        top2CupProgress.setVisibility(View.VISIBLE);
        top3CupProgress.setVisibility(View.VISIBLE);
        balanceProgress.setVisibility(View.VISIBLE);
        intakeProgress.setVisibility(View.VISIBLE);
        inRowCardProgress.setVisibility(View.VISIBLE);
        avgIntakeProgress.setVisibility(View.VISIBLE);

        startDate = b_2.a().h(999);
        endDate = b_2.a();

        // The drinks query only starts while the fragment is attached and the activity is not
        // finishing. Otherwise the view is returned with spinners running and no load in progress.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            AnalyticsTracker2.startTrace("dashboard_drinks_query");
            drinksQuery = DatabaseQueries.queryDrinks(startDate, endDate);
            drinksByKey = new HashMap<>();
            if (AppSession.useChildListeners()) {
                drinksChildListener = new DrinksChildListener(this);

                // A cancelled java.util.Timer cannot schedule again, so any previous timer is
                // cancelled and a new one is created for this step.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // DrinksTimeoutTask runs once, 1000 ms later, on the timer's own thread. It is
                // scheduled before the child listener is attached.
                timer.schedule(new DrinksTimeoutTask(this), 1000L);
                drinksQuery.addChildEventListener(drinksChildListener);
            } else {
                // A single-value listener fires once with the whole query result, so no timeout
                // task is scheduled on this path.
                drinksValueListener = new DrinksValueListener(this);
                drinksQuery.addListenerForSingleValueEvent(drinksValueListener);
            }
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When detached there is no activity, so no menu is inflated.
        if(getActivity() == null) {
            return;
        }

        inflater.inflate(R.menu.statistic_pro, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Without a user, the session refresh and the menu tinting are both skipped.
        if (!AppSession.hasUser()) {
            return;
        }
        AppSession.getInstance();
        AppSessionHelper.refresh();

        DeviceUtils.tintMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The export dialog is shown through the activity's framework FragmentManager under the
        // tag statistic_export_dialog. Returning true stops further menu handling.
        if (item.getItemId() == R.id.action_export) {
            AppSession.getInstance();
            AppSessionHelper.refresh();
            StatisticExportDialogFragment.newInstance().show(getActivity().getFragmentManager(), "statistic_export_dialog");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with data for request 1044 always invalidates the menu and refreshes
        // everything. For 1050, the request used by the three statistic buttons, a refresh happens
        // only when the result.refresh.all extra is true. An OK 1050 result with data but without
        // that flag does nothing and does not reach super. Every other combination, including a
        // null Intent, goes to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 1044 && null != data) {
            getActivity().invalidateOptionsMenu();
            mainActivity.refreshAll();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1050 && null != data) {
            if (data.getBooleanExtra("result.refresh.all", false)) {
                getActivity().invalidateOptionsMenu();
                mainActivity.refreshAll();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View clicked) {

        // Each branch returns after handling its id, so one click triggers at most one action.
        final int id = clicked.getId();

        if (id == R.id.weekly_stat_button) {
            // The three buttons differ only in the three ints passed to createIntent. They all use
            // request 1050 so that onActivityResult can refresh afterwards.
            final Intent intent = StatisticActivity.createIntent(getContext(), 20, 20, 20);
            startActivityForResult(intent, 1050);
            return;
        }

        if (id == R.id.monthly_stat_button) {
            final Intent intent = StatisticActivity.createIntent(getContext(), 30, 20, 10);
            startActivityForResult(intent, 1050);
            return;
        }

        if (id == R.id.yearly_stat_button) {
            final Intent intent = StatisticActivity.createIntent(getContext(), 40, 40, 20);
            startActivityForResult(intent, 1050);
            return;
        }

        if (id == R.id.weekdays_col1_sort_layout) {
            // Advances column 1's state (0 to 2, 2 to 1, 1 to 2) and resets column 2 to 0, so one
            // column drives the sort. If the rows are collapsed or statistics is null,
            // sortWeekdayRows returns early and the new tag takes effect on the next expand.
            weekdaysCol1Title.setTag(sortColumnState(toIntOrZero(weekdaysCol1Title.getTag())));
            weekdaysCol2Title.setTag(0);
            sortWeekdayRows(statistics);
            return;
        }

        if (id == R.id.weekdays_col2_sort_layout) {
            // Same cycle for column 2. For example, a tag of 0 becomes 2, which selects
            // IntakeDownComparator, while column 1 drops to 0.
            weekdaysCol2Title.setTag(sortColumnState(toIntOrZero(weekdaysCol2Title.getTag())));
            weekdaysCol1Title.setTag(0);
            sortWeekdayRows(statistics);
            return;
        }

        if (id == R.id.weekdays_expand_icon
                || id == R.id.weekdays_expand_text) {
            // The icon rotates to 270 degrees when expanded and back to 90 when collapsed. The
            // text switches between hide and show details.
            detailsExpanded = !detailsExpanded;
            if (detailsExpanded) {
                weekdaysDaysLayout.setVisibility(View.VISIBLE);
                weekdaysExpandIcon.setRotation(270f);
                weekdaysExpandText.setText(R.string.action_button_hide_details);
                // The rows must be filled each time they open, because sortWeekdayRows skips all
                // work while detailsExpanded is false.
                sortWeekdayRows(statistics);
            } else {
                weekdaysExpandIcon.setRotation(90f);
                weekdaysExpandText.setText(R.string.action_button_show_details);
                weekdaysDaysLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * States 0 and 1 both map to 2, and every other value, including 2, maps to 1, so repeated
     * clicks alternate between 2 and 1.
     */
    private static int sortColumnState(int currentState) {
        if (currentState == 0 || currentState == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.clear();
        // destroyed is set before the listeners are removed, so a load step finishing afterwards
        // cannot start StatisticTask.
        destroyed = true;
        cancelQueries();
        if (statisticsTask != null) {
            // A null task means the calculation never started. cancel(true) also asks for a
            // running task to be interrupted.
            statisticsTask.cancel(true);
        }
        // All three traces are cancelled whatever step the load reached.
        AnalyticsTracker2.cancelTrace("dashboard_first_daily_target_query");
        AnalyticsTracker2.cancelTrace("dashboard_drinks_query");
        AnalyticsTracker2.cancelTrace("dashboard_daily_targets_query");
        super.onDestroy();
    }

    @Override
    public final String getScreenName() {
        return "DashboardFragment";
    }

    /**
     * Cancels the timer and removes whichever listener of each query is non-null. The fields keep
     * their values, so a later call tries to remove the same listeners again.
     */
    final void cancelQueries() {
        if (timer != null) {
            timer.cancel();
        }
        if (drinksQuery != null) {
            if (drinksValueListener != null) {
                drinksQuery.removeEventListener(drinksValueListener);
            }
            if (drinksChildListener != null) {
                drinksQuery.removeEventListener(drinksChildListener);
            }
        }
        if (dailyTargetsQuery != null) {
            if (dailyTargetsValueListener != null) {
                dailyTargetsQuery.removeEventListener(dailyTargetsValueListener);
            }
            if (dailyTargetsChildListener != null) {
                dailyTargetsQuery.removeEventListener(dailyTargetsChildListener);
            }
        }
        if (firstDailyTargetQuery != null) {
            if (firstDailyTargetValueListener != null) {
                firstDailyTargetQuery.removeEventListener(firstDailyTargetValueListener);
            }
            if (firstDailyTargetChildListener != null) {
                firstDailyTargetQuery.removeEventListener(firstDailyTargetChildListener);
            }
        }
    }

    /**
     * Fills the compact weekday strip and its sentence. It needs daysSince(lastDrinkDate) of at
     * least 7, so a result of 6 shows the no-data text and returns.
     */
    private void updateWeekdays(DailyStatistics statistics) {

        if (lastDrinkDate == null || daysSince(lastDrinkDate) < 7) {
            weekdaysCompactDays.setVisibility(View.GONE);
            weekdaysCompactDesc.setVisibility(View.GONE);
            weekdaysActionLayout.setVisibility(View.GONE);
            weekdaysNoData.setVisibility(View.VISIBLE);
            return;
        }

        weekdaysCompactDays.setVisibility(View.VISIBLE);
        weekdaysCompactDesc.setVisibility(View.VISIBLE);
        weekdaysActionLayout.setVisibility(View.VISIBLE);
        weekdaysNoData.setVisibility(View.GONE);

        // Sorting a copy leaves statistics.weekdays in its current order. sortedDays is an alias
        // of that copy, not a second copy.
        final DayStatistic[] originalDays = Arrays.copyOf(statistics.weekdays,
                statistics.weekdays.length);
        DayStatistic[] sortedDays = originalDays;
        Arrays.sort(sortedDays, new CompactWeekdayComparator(this));
        // Assumes exactly seven weekday entries and seven label children in the strip.
        for (int i = 0; i < 7; i++) {
            DayStatistic dayOfWeekStatistic = sortedDays[i];
            TextView label = (TextView) weekdaysCompactDays.getChildAt(i);
            label.setText(StringUtils.getWeekdayShortName(getContext(), dayOfWeekStatistic.dayOfWeek));

            // The first label gets the left-rounded shape and the last the right-rounded shape,
            // both recolored with the day's color. The labels in between get a plain background
            // color.
            if (i == 0) {
                GradientDrawable rectShape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_corner_left);
                rectShape.setColor(dayOfWeekStatistic.color);
                label.setBackground(rectShape);
            } else if (i == 6) {
                GradientDrawable rectShape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_corner_right);
                rectShape.setColor(dayOfWeekStatistic.color);
                label.setBackground(rectShape);
            } else {
                label.setBackgroundColor(dayOfWeekStatistic.color);
            }
        }

        // A fresh copy is sorted with WeekdayTextComparator, so the day names in the sentence
        // appear in that order.
        sortedDays = Arrays.copyOf(statistics.weekdays, statistics.weekdays.length);
        Arrays.sort(sortedDays, new WeekdayTextComparator(this));
        ArrayList<String> badDays = new ArrayList<>();
        ArrayList<String> middleDays = new ArrayList<>();
        ArrayList<String> goodDays = new ArrayList<>();
        for (DayStatistic dayOfWeekStatistic : sortedDays) {
            // Days are grouped by the scheme id for their percent: 30 goes to badDays, 20 to
            // middleDays, and 10 or 40 to goodDays. Any other id leaves the day out of the
            // sentence.
            int diffColorId = ProgressCalculator.getColorScheme(dayOfWeekStatistic.percent);
            switch (diffColorId) {
                case 30:
                    badDays.add(StringUtils.getWeekdayName(dayOfWeekStatistic.dayOfWeek));
                    break;
                case 20:
                    middleDays.add(StringUtils.getWeekdayName(dayOfWeekStatistic.dayOfWeek));
                    break;
                case 10:
                case 40:
                    goodDays.add(StringUtils.getWeekdayName(dayOfWeekStatistic.dayOfWeek));
                    break;
            }
        }

        // The bad-day list decides this text whenever it has any entry. The middle-day list is
        // used only when badDays is empty, and it uses the same bad-weekday strings. With badDays
        // empty and two middle days, the two-day string gets those two names.
        String badDaysText = "";

        if (badDays.size() == 7) {
            badDaysText = getString(R.string.statistic_dashboard_seven_bad_weekdays_text);
        } else if (badDays.size() == 6) {
            badDaysText = getString(R.string.statistic_dashboard_six_bad_weekdays_text,
                    badDays.get(0),
                    badDays.get(1),
                    badDays.get(2),
                    badDays.get(3),
                    badDays.get(4),
                    badDays.get(5));
        } else if (badDays.size() == 5) {
            badDaysText = getString(R.string.statistic_dashboard_five_bad_weekdays_text,
                    badDays.get(0),
                    badDays.get(1),
                    badDays.get(2),
                    badDays.get(3),
                    badDays.get(4));
        } else if (badDays.size() == 4) {
            badDaysText = getString(R.string.statistic_dashboard_four_bad_weekdays_text,
                    badDays.get(0),
                    badDays.get(1),
                    badDays.get(2),
                    badDays.get(3));
        } else if (badDays.size() == 3) {
            badDaysText = getString(R.string.statistic_dashboard_three_bad_weekdays_text,
                    badDays.get(0),
                    badDays.get(1),
                    badDays.get(2));
        } else if (badDays.size() == 2) {
            badDaysText = getString(R.string.statistic_dashboard_two_bad_weekdays_text,
                    badDays.get(0),
                    badDays.get(1));
        } else if (badDays.size() == 1) {
            badDaysText = getString(R.string.statistic_dashboard_one_bad_weekday_text,
                    badDays.get(0));
        } else if (middleDays.size() == 7) {
            badDaysText = getString(R.string.statistic_dashboard_seven_bad_weekdays_text);
        } else if (middleDays.size() == 6) {
            badDaysText = getString(R.string.statistic_dashboard_six_bad_weekdays_text,
                    middleDays.get(0),
                    middleDays.get(1),
                    middleDays.get(2),
                    middleDays.get(3),
                    middleDays.get(4),
                    middleDays.get(5));
        } else if (middleDays.size() == 5) {
            badDaysText = getString(R.string.statistic_dashboard_five_bad_weekdays_text,
                    middleDays.get(0),
                    middleDays.get(1),
                    middleDays.get(2),
                    middleDays.get(3),
                    middleDays.get(4));
        } else if (middleDays.size() == 4) {
            badDaysText = getString(R.string.statistic_dashboard_four_bad_weekdays_text,
                    middleDays.get(0),
                    middleDays.get(1),
                    middleDays.get(2),
                    middleDays.get(3));
        } else if (middleDays.size() == 3) {
            badDaysText = getString(R.string.statistic_dashboard_three_bad_weekdays_text,
                    middleDays.get(0),
                    middleDays.get(1),
                    middleDays.get(2));
        } else if (middleDays.size() == 2) {
            badDaysText = getString(R.string.statistic_dashboard_two_bad_weekdays_text,
                    middleDays.get(0),
                    middleDays.get(1));
        } else if (middleDays.size() == 1) {
            badDaysText = getString(R.string.statistic_dashboard_one_bad_weekday_text,
                    middleDays.get(0));
        }

        // The text is chosen by the number of good days, with each name passed as a format
        // argument. Zero good days leaves it empty.
        String goodDaysText = "";

        if (goodDays.size() == 7) {
            goodDaysText = getString(R.string.statistic_dashboard_seven_good_weekdays_text);
        } else if (goodDays.size() == 6) {
            goodDaysText = getString(R.string.statistic_dashboard_six_good_weekdays_text,
                    goodDays.get(0),
                    goodDays.get(1),
                    goodDays.get(2),
                    goodDays.get(3),
                    goodDays.get(4),
                    goodDays.get(5));
        } else if (goodDays.size() == 5) {
            goodDaysText = getString(R.string.statistic_dashboard_five_good_weekdays_text,
                    goodDays.get(0),
                    goodDays.get(1),
                    goodDays.get(2),
                    goodDays.get(3),
                    goodDays.get(4));
        } else if (goodDays.size() == 4) {
            goodDaysText = getString(R.string.statistic_dashboard_four_good_weekdays_text,
                    goodDays.get(0),
                    goodDays.get(1),
                    goodDays.get(2),
                    goodDays.get(3));
        } else if (goodDays.size() == 3) {
            goodDaysText = getString(R.string.statistic_dashboard_three_good_weekdays_text,
                    goodDays.get(0),
                    goodDays.get(1),
                    goodDays.get(2));
        } else if (goodDays.size() == 2) {
            goodDaysText = getString(R.string.statistic_dashboard_two_good_weekdays_text,
                    goodDays.get(0),
                    goodDays.get(1));
        } else if (goodDays.size() == 1) {
            goodDaysText = getString(R.string.statistic_dashboard_one_good_weekday_text,
                    goodDays.get(0));
        }

        // The two emoji and the trailing space are added only to a non-empty good-day text, so an
        // empty one adds nothing before the bad-day text.
        if (!TextUtils.isEmpty(goodDaysText)) {
            goodDaysText = goodDaysText + " " + EmojiUtil.fromCodePoint(0x1F4AA) + EmojiUtil.fromCodePoint(0x1F4A6);
            if (!TextUtils.isEmpty(goodDaysText)) {
                goodDaysText = goodDaysText + " ";
            }
        }

        // Example: five good days and two bad days give the five-day good string, two emoji and a
        // space, followed by the two-day bad string.
        weekdaysCompactDesc.setText(String.format("%s%s", goodDaysText, badDaysText));
    }

    /**
     * Sorts statistics.weekdays in place by the active header and writes the seven detail rows.
     * This changes the array order seen by any later reader of statistics.
     */
    final void sortWeekdayRows(DailyStatistics statistics) {
        if (statistics == null) {
            return;
        }
        if (!detailsExpanded) {
            return;
        }

        // A unit of 2 switches both the column 2 header text and formatAmount to the fl oz branch.
        int displayUnit = UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile());

        final int defaultCol1 = 2;
        final int defaultCol2 = 0;

        final int col1Sorting = toIntOrZero(weekdaysCol1Title.getTag());
        final int col2Sorting = toIntOrZero(weekdaysCol2Title.getTag());

        int col1Tag = col1Sorting;
        int col2Tag = col2Sorting;

        // With both tags at 0, column 1 defaults to 2, which selects PercentDownComparator below.
        if (col1Tag == 0 && col2Tag == 0) {
            col1Tag = defaultCol1;
            col2Tag = defaultCol2;
        }

        // The tags are written back so the next header click advances from the defaults. For
        // example, clicking column 1 then turns its 2 into 1.
        weekdaysCol1Title.setTag(col1Tag);
        weekdaysCol2Title.setTag(col2Tag);

        // Only a column with a non-zero tag gets a bold title and a visible arrow. The arrow is
        // rotated 180 degrees for state 1.
        weekdaysCol1Title.setTypeface(null, col1Tag == 0 ? Typeface.NORMAL : Typeface.BOLD);
        weekdaysCol2Title.setTypeface(null, col2Tag == 0 ? Typeface.NORMAL : Typeface.BOLD);

        weekdaysCol2Title.setText(displayUnit == 2 ? "fl oz" : "Liter");

        weekdaysCol1DropDown.setColorFilter(ContextCompat.getColor(getContext(), R.color.hc_light_icon_inactive));
        weekdaysCol2DropDown.setColorFilter(ContextCompat.getColor(getContext(), R.color.hc_light_icon_inactive));
        weekdaysCol1DropDown.setRotation(col1Tag == 1 ? 180f : 0f);
        weekdaysCol2DropDown.setRotation(col2Tag == 1 ? 180f : 0f);
        weekdaysCol1DropDown.setVisibility(col1Tag == 0 ? View.INVISIBLE : View.VISIBLE);
        weekdaysCol2DropDown.setVisibility(col2Tag == 0 ? View.INVISIBLE : View.VISIBLE);

        Comparator<DayStatistic> comparator;
        // A non-zero column 2 takes precedence. Otherwise state 1 in column 1 picks
        // PercentUpComparator, and anything else picks PercentDownComparator.
        if (col2Tag == 1) {
            comparator = new IntakeUpComparator(this);
        } else if (col2Tag == 2) {
            comparator = new IntakeDownComparator(this);
        } else if (col1Tag == 1) {
            comparator = new PercentUpComparator(this);
        } else {
            comparator = new PercentDownComparator(this);
        }

        Arrays.sort(statistics.weekdays, comparator);

        // Row views are children i+1 of the days layout, so child 0 is never written. Within each
        // row, children 1 to 3 are the label, the percent and the intake.
        for (int i = 0; i < 7; i++) {
            DayStatistic dayOfWeekStatistic = statistics.weekdays[i];
            FrameLayout dayRow = (FrameLayout) weekdaysDaysLayout.getChildAt(i + 1);
            TextView labelText = (TextView) dayRow.getChildAt(1);
            TextView progressText = (TextView) dayRow.getChildAt(2);
            TextView intakeText = (TextView) dayRow.getChildAt(3);

            labelText.setText(DateFormatUtils.formatWeekday(dayOfWeekStatistic.dayOfWeek));
            // Locale.US keeps digits fixed, so a percent of 85 shows as 85%.
            progressText.setText(String.format(Locale.US, "%d%%", dayOfWeekStatistic.percent));
            // Only the amount part is shown in the cell, because the unit already appears in the
            // column 2 header.
            String[] amountAndUnit = formatAmount(AmountUtils.toDisplayAmount(dayOfWeekStatistic.intake),
                    displayUnit, true/* shortForm */);
            intakeText.setText(amountAndUnit[0]);

            // the top row is nearly opaque, each following row fades out
            int rowAlpha = (int) ((7 - i) * 36.42857F);
            // The row alpha falls from 255 at i=0 (7 × 36.42857) to 36 at i=6 after truncation. A
            // column whose tag is 0 passes 0 instead, so only the sorted column's cells get the
            // row alpha.
            progressText.setBackgroundColor(android.support.v4.a.a_2.b(ContextCompat.getColor(getContext(), R.color.hc_brand_green_dark),
                    col1Tag == 0 ? 0 : rowAlpha));
            intakeText.setBackgroundColor(android.support.v4.a.a_2.b(ContextCompat.getColor(getContext(), R.color.hc_brand_green_dark),
                    col2Tag == 0 ? 0 : rowAlpha));
        }
    }

    /**
     * Fills one top-cup row. A null entry or a use count of zero or less shows a question-mark
     * icon, three dashes and disabled colors. The title's visibility follows hasFavoriteVessels in
     * both cases.
     */
    final void bindCupRow(int rank,
                          DrinkEntry entry,
                          boolean hasFavoriteVessels,
                          ImageView cupImage,
                          TextView cupAmount,
                          TextView cupTitle,
                          View cupDivider,
                          TextView cupRank) {
        // The rank is formatted with the default locale, so rank 2 shows as 2. followed by the
        // period.
        cupRank.setText(String.format(Locale.getDefault(), "%d.", rank));

        if (entry == null
                || DrinkEntry.getUseCountSafely(entry) <= 0L) {
            cupImage.setImageResource(R.drawable.ic_question_mark_24dp);
            cupImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.hc_light_icon_inactive), PorterDuff.Mode.MULTIPLY);
            cupAmount.setText("---");
            cupAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_disabled_or_hint));
            cupTitle.setText(null);
            cupTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_disabled_or_hint));
            cupTitle.setVisibility(hasFavoriteVessels ? View.VISIBLE : View.GONE);
            cupDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hc_light_icon_inactive));
            cupRank.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_disabled_or_hint));
            return;
        }

        // The icon, its level and the amount text each read the profile's unit from AppSession
        // again.
        cupImage.setImageDrawable(IntakeIconUtil.getDrawable(getContext(),
                entry, UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile()), false, false));
        cupImage.setImageLevel(IntakeIconUtil.getLevel(entry, UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile())));
        cupAmount.setText(AmountFormatter.forUnit(
                UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile())).format(entry.getAmount().longValue()));
        cupAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_primary));

        cupTitle.setText(entry.getTitle());
        cupTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_secondary));
        cupTitle.setVisibility(hasFavoriteVessels ? View.VISIBLE : View.GONE);

        cupDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_primary));
        cupRank.setTextColor(ContextCompat.getColor(getContext(), R.color.hc_light_text_primary));
    }

    /**
     * Needs daysSince(lastDrinkDate) of at least 8. The percentage is truncated toward zero, so
     * values between -0.99 and 0.99 hide the icon. For example, 2.7 gives a green arrow at -45
     * degrees, and -1.2 gives a red arrow at 135 degrees.
     */
    final void updateTrendIcon(ImageView trendIcon, float percentage) {
        if (lastDrinkDate == null || daysSince(lastDrinkDate) < 8) {
            trendIcon.setVisibility(View.INVISIBLE);
            return;
        }

        if ((int) percentage > 0) {
            trendIcon.setVisibility(View.VISIBLE);
            trendIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.hc_brand_green_dark));
            trendIcon.setRotation(-45f);
        } else if ((int) percentage < 0) {
            trendIcon.setVisibility(View.VISIBLE);
            trendIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.hc_brand_red_dark));
            trendIcon.setRotation(135f);
        } else {
            trendIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null tag counts as 0. Any other tag is unboxed as an Integer, and a tag of another type
     * throws ClassCastException.
     */
    private static int toIntOrZero(Object object) {
        return object == null ? 0 : (int) object;
    }

    /**
     * Returns 0 for null. Otherwise it adds one to the count that org.joda.time.m computes between
     * the given date and b_2.a(), both passed through C_().
     */
    private static int daysSince(b_2 date) {
        if (date == null) {
            return 0;
        }
        return org.joda.time.m.a(new b_2(date).C_(),
                b_2.a().C_()).c() + 1;
    }

    /**
     * Returns a pair of amount text and unit text. In fl oz and liter form, the amount is
     * shortened for display.
     */
    public static String[] formatAmount(float amount,
                                        int displayUnit,
                                        boolean shortForm) {
        String amountText;
        String unitText;
        // The amount is truncated to an int, divided by 29.573529 and truncated again. For
        // example, 35000 gives 1183, and integer division shows it as 1k. A value of 2000 gives
        // 67.
        if (displayUnit == 2) {
            unitText = "fl. oz";
            int ounces = (int) ((long) (int) amount / 29.573529);
            amountText = ounces >= 1000
                    ? String.format(Locale.getDefault(), "%dk", ounces / 1000)
                    : String.format(Locale.getDefault(), "%d", ounces);
        } else if (amount >= 1000 || (amount < 1000 && shortForm)) {
            unitText = UnitLabels.symbols[0];
            float hundredVolume = amount / 1000f;
            amountText = hundredVolume % 1 == 0
                    ? String.format(Locale.getDefault(), "%d", (int) hundredVolume)
                    : String.format(Locale.getDefault(), "%.1f", hundredVolume);
        } else if (amount >= 10000) {
            unitText = UnitLabels.symbols[0];
            float hundredVolume = amount / 10000f;
            amountText = hundredVolume % 1 == 0
                    ? String.format(Locale.getDefault(), "%dk", (int) hundredVolume)
                    : String.format(Locale.getDefault(), "%.1fk", hundredVolume);
        } else {
            // Small amounts in long form keep their value with the second unit symbol. 750 shows
            // as 750, and a fraction such as 750.6 is rounded to 751 by the %.0f format.
            unitText = UnitLabels.symbols[1];
            amountText = amount % 1 == 0
                    ? String.format(Locale.getDefault(), "%d", (int) amount)
                    : String.format(Locale.getDefault(), "%.0f", amount);
        }

        return new String[]{amountText, unitText};
    }

    // Fills all cards once the statistics have been calculated.
    static void showStatistics(DashboardFragment fragment, DailyStatistics statistics) {
        // Returns when detached. Otherwise it clears the loaded flags, hides every spinner and
        // shows the expand control even when statistics is null, and only then returns before
        // touching the cards.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.drinksLoaded = false;
        fragment.dailyTargetsLoaded = false;
        fragment.firstDailyTargetLoaded = false;
        fragment.top1CupProgress.setVisibility(View.GONE);
        fragment.top2CupProgress.setVisibility(View.GONE);
        fragment.top3CupProgress.setVisibility(View.GONE);
        fragment.balanceProgress.setVisibility(View.GONE);
        fragment.intakeProgress.setVisibility(View.GONE);
        fragment.inRowCardProgress.setVisibility(View.GONE);
        fragment.avgIntakeProgress.setVisibility(View.GONE);
        fragment.weekdaysActionLayout.setVisibility(View.VISIBLE);
        if (!fragment.isAdded() || statistics == null) {
            return;
        }
        // Kept so the sort and expand clicks can re-render the rows without another load.
        fragment.statistics = statistics;

        // The longest chain gets a > prefix only when it exceeds dayCount, while the current chain
        // gets it from equality upward. With dayCount 30, a longest chain of 30 shows 30, but a
        // current chain of 30 shows >30.
        if (statistics.longestChain > statistics.dayCount) {
            fragment.inRowCardSubtitle.setText(String.format("%s %s", EmojiUtil.fromCodePoint(127942),
                    fragment.getString(R.string.statistic_dashboard_goal_completions_longest_chain,
                            String.format(Locale.getDefault(), ">%d", statistics.longestChain))));
        } else {
            fragment.inRowCardSubtitle.setText(String.format("%s %s", EmojiUtil.fromCodePoint(127942),
                    fragment.getString(R.string.statistic_dashboard_goal_completions_longest_chain,
                            String.format(Locale.getDefault(), "%d", statistics.longestChain))));
        }
        if (statistics.currentChain >= statistics.dayCount) {
            fragment.inRowCardValue.setText(String.format(Locale.getDefault(), ">%d", statistics.currentChain));
        } else {
            fragment.inRowCardValue.setText(String.format(Locale.getDefault(), "%d", statistics.currentChain));
        }

        // one dot per day of the last week
        for (int i = 0; i < 7; i++) {
            // Takes the last seven entries of days, so days must hold at least seven. Dot icon 0
            // shows for a missed target, and icons 1 and 2 show for a reached one.
            DayIntake day = statistics.days[statistics.days.length - 7 + i];
            LinearLayout dot = (LinearLayout) fragment.inRowCardDots.getChildAt(i);
            FrameLayout dotIcons = (FrameLayout) dot.getChildAt(0);
            ((TextView) dot.getChildAt(1))
                    .setText(StringUtils.getWeekdayLetter(fragment.getContext(), day.date.m()));
            if (!day.targetReached) {
                dotIcons.getChildAt(0).setVisibility(View.VISIBLE);
                dotIcons.getChildAt(1).setVisibility(View.INVISIBLE);
                dotIcons.getChildAt(2).setVisibility(View.INVISIBLE);
            } else {
                dotIcons.getChildAt(0).setVisibility(View.INVISIBLE);
                dotIcons.getChildAt(1).setVisibility(View.VISIBLE);
                dotIcons.getChildAt(2).setVisibility(View.VISIBLE);
            }
        }

        // The percent is shown with a % sign, and the trend arrow follows the same 8-day rule as
        // the average card.
        fragment.balanceValue.setText(String.format(Locale.getDefault(), "%d%%", statistics.summary.percent));
        fragment.updateTrendIcon(fragment.balanceTrendIcon, statistics.trend.percentTrend);

        float averageIntake = AmountUtils.toDisplayAmount(statistics.summary.averageIntake);
        int displayUnit = UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile());
        // Example with a non-2 unit: 1500 falls in the else branch, so the title stays plain and
        // the value reads 1.5 followed by the first unit symbol. 800 puts the second symbol in the
        // title and 800 in the value.
        String[] amountAndUnit = formatAmount(averageIntake, displayUnit, false);
        // the unit goes into the title unless the value is shown in liters
        if (displayUnit == 2 || averageIntake >= 10000.0F || averageIntake < 1000.0F) {
            fragment.avgIntakeTitle.setText(String.format(Locale.US, "%s [%s]",
                    fragment.getString(R.string.statistic_dashboard_average_intake_title),
                    amountAndUnit[1]));
            fragment.avgIntakeValue.setText(amountAndUnit[0]);
        } else {
            fragment.avgIntakeTitle.setText(R.string.statistic_dashboard_average_intake_title);
            fragment.avgIntakeValue.setText(String.format(Locale.US, "%s%s", amountAndUnit[0], amountAndUnit[1]));
        }
        fragment.updateTrendIcon(fragment.avgIntakeTrendIcon, statistics.trend.intakeTrend);

        // The subtitle always states seven days, matching the seven bars below.
        fragment.intakeSubtitle.setText(fragment.getString(R.string.statistic_dashboard_duration_days,
                String.format(Locale.getDefault(), "%d", 7)));
        // one bar per day of the last week, scaled to the largest intake
        for (int i = 0; i < 7; i++) {
            // Each column shows the last seven days in order. A day flagged noData gets a fixed
            // color constant instead of day.color.
            DayIntake day = statistics.days[statistics.days.length - 7 + i];
            LinearLayout column = (LinearLayout) fragment.intakeChart.getChildAt(i);
            ((TextView) column.getChildAt(1))
                    .setText(StringUtils.getWeekdayLetter(fragment.getContext(), day.date.m()));
            ((GradientDrawable) column.getChildAt(2).getBackground()).setColor(day.noData ? -2302238 : day.color);
            long intake = day.intake;
            float ratio = 0.0F;
            // Zero or negative intake keeps a ratio of 0. For example, an intake of 1500 with a
            // maxIntake of 3000 gives 0.5, which fills 100 px of a 200 px bar frame.
            if (intake > 0L) {
                ratio = Math.max(0.0F, (float) day.intake / statistics.summary.maxIntake);
            }
            FrameLayout bar = (FrameLayout) column.getChildAt(0);
            // The fill height is taken from the frame's current height. The new layout params only
            // take effect with the requestLayout call after the loop.
            bar.getChildAt(0).getLayoutParams().height = Math.round(bar.getHeight() * ratio);
        }
        fragment.intakeChart.requestLayout();

        // Cups come from the session's cup map and are ordered by CupUseCountComparator. An empty
        // list, or a first cup whose use count is zero or less, shows the no-data text.
        ArrayList<DrinkEntry> cups = new ArrayList<>(AppSession.getInstance().cups.values());
        Collections.sort(cups, new CupUseCountComparator(fragment));
        if (cups.size() > 0 && DrinkEntry.getUseCountSafely(cups.get(0)) > 0L) {
            fragment.cupsNoData.setVisibility(View.GONE);
            fragment.cupsContainer.setVisibility(View.VISIBLE);
            boolean hasTitles;
            // Titles are shown in all three rows if any of the first three cups has a non-empty
            // title.
            if (cups.size() > 0 && !TextUtils.isEmpty(cups.get(0).getTitle())
                    || cups.size() > 1 && !TextUtils.isEmpty(cups.get(1).getTitle())
                    || cups.size() > 2 && !TextUtils.isEmpty(cups.get(2).getTitle())) {
                hasTitles = true;
            } else {
                hasTitles = false;
            }
            // Ranks beyond the list size pass null, so a list of two cups shows a placeholder in
            // row 3.
            fragment.bindCupRow(1, cups.size() > 0 ? cups.get(0) : null, hasTitles,
                    fragment.top1CupImage, fragment.top1CupAmount, fragment.top1CupTitle, fragment.top1CupDivider, fragment.top1CupRank);
            fragment.bindCupRow(2, cups.size() > 1 ? cups.get(1) : null, hasTitles,
                    fragment.top2CupImage, fragment.top2CupAmount, fragment.top2CupTitle, fragment.top2CupDivider, fragment.top2CupRank);
            fragment.bindCupRow(3, cups.size() > 2 ? cups.get(2) : null, hasTitles,
                    fragment.top3CupImage, fragment.top3CupAmount, fragment.top3CupTitle, fragment.top3CupDivider, fragment.top3CupRank);
        } else {
            fragment.cupsNoData.setVisibility(View.VISIBLE);
            fragment.cupsContainer.setVisibility(View.GONE);
        }
        // updateWeekdays sorts copies of the weekday array, while sortWeekdayRows afterwards
        // reorders statistics.weekdays itself.
        fragment.updateWeekdays(statistics);
        fragment.sortWeekdayRows(statistics);
    }

    // Drinks are loaded, continue with the daily targets of the last 30 days.
    static void onDrinksLoaded(DashboardFragment fragment) {
        // Listeners and the timer are cleared first, so the drinks listener and its timeout task
        // stop before the next query starts. An empty drinks map passes null from getFirst to
        // parseDayKey.
        fragment.cancelQueries();
        fragment.lastDrinkDate = DatabaseQueries.parseDayKey(Iterables.getFirst(Ordering.natural()
                .sortedCopy(fragment.drinksByKey.keySet()), null));
        AnalyticsTracker2.stopTrace("dashboard_drinks_query");
        fragment.drinksLoaded = true;
        // When detached or finishing, the chain stops here with only drinksLoaded set, and nothing
        // is calculated.
        if (fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            AnalyticsTracker2.startTrace("dashboard_daily_targets_query");
            fragment.dailyTargetsQuery = DatabaseQueries.queryDailyTargets(b_2.a().h(29), b_2.a());
            fragment.dailyTargetsByKey = new HashMap<>();
            // The same child-or-value choice as for drinks. The return after the child path keeps
            // a value listener from also being added.
            if (AppSession.useChildListeners()) {
                fragment.dailyTargetsChildListener = new DailyTargetsChildListener(fragment);
                if (fragment.timer != null) {
                    fragment.timer.cancel();
                }
                fragment.timer = new Timer();
                fragment.timer.schedule(new DailyTargetsTimeoutTask(fragment), 1000L);
                fragment.dailyTargetsQuery.addChildEventListener(fragment.dailyTargetsChildListener);
                return;
            }
            fragment.dailyTargetsValueListener = new DailyTargetsValueListener(fragment);
            fragment.dailyTargetsQuery.addListenerForSingleValueEvent(fragment.dailyTargetsValueListener);
        }
    }

    // Daily targets are loaded, continue with the first daily target.
    static void onDailyTargetsLoaded(DashboardFragment fragment) {
        // Follows the same pattern as onDrinksLoaded: clear the previous listeners and timer,
        // record the flag, then start the next query only while attached.
        fragment.cancelQueries();
        AnalyticsTracker2.stopTrace("dashboard_daily_targets_query");
        fragment.dailyTargetsLoaded = true;
        if (fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            AnalyticsTracker2.startTrace("dashboard_first_daily_target_query");
            // This query takes only the start value, and no snapshot map is created for it here.
            fragment.firstDailyTargetQuery = DatabaseQueries.queryFirstDailyTarget(b_2.a().h(29));
            if (AppSession.useChildListeners()) {
                fragment.firstDailyTargetChildListener = new FirstDailyTargetChildListener(fragment);
                if (fragment.timer != null) {
                    fragment.timer.cancel();
                }
                fragment.timer = new Timer();
                fragment.timer.schedule(new FirstDailyTargetTimeoutTask(fragment), 1000L);
                fragment.firstDailyTargetQuery.addChildEventListener(fragment.firstDailyTargetChildListener);
                return;
            }
            fragment.firstDailyTargetValueListener = new FirstDailyTargetValueListener(fragment);
            fragment.firstDailyTargetQuery.addListenerForSingleValueEvent(fragment.firstDailyTargetValueListener);
        }
    }

    // All queries are done, calculate the statistics in the background.
    static void onFirstDailyTargetLoaded(DashboardFragment fragment) {
        // StatisticTask starts only if the fragment is attached, all three flags are set, a
        // session exists and onDestroy has not run.
        fragment.cancelQueries();
        AnalyticsTracker2.stopTrace("dashboard_first_daily_target_query");
        fragment.firstDailyTargetLoaded = true;
        if (fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()
                && (fragment.drinksLoaded && fragment.dailyTargetsLoaded && fragment.firstDailyTargetLoaded)
                && AppSession.hasSession()
                && !fragment.destroyed) {
            AppSession.requireInstance();
            AppSessionHelper.refresh();
            // The task is stored for onDestroy. Its arguments, in order, are the user state,
            // lastDrinkDate, the drinks map, the daily targets map and lastUpdateTime boxed as a
            // Long.
            fragment.statisticsTask = new StatisticTask(new StatisticTaskCallback(fragment));
            fragment.statisticsTask.execute(AppSession.getInstance().getUserState(), fragment.lastDrinkDate, fragment.drinksByKey,
                    fragment.dailyTargetsByKey, Long.valueOf(fragment.lastUpdateTime));
        }
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    static void noOp() {}
}
