/*
 * Loads intake statistics for the range between fromDate and toDate and draws them as a combined
 * bar and line chart. load opens the day query, and loadTotals, loadEntries, loadPeriod and
 * startLoadTask each set one of four loaded flags; startLoadTask hands the collected snapshots,
 * settings and totals to a LoadTask only when all four are set. The result comes back through
 * onStatisticDataLoaded, which turns each chart position's PeriodSummary into target, intake and
 * bar entries and configures the chart. All load steps share one Timer and detach the previous
 * query's listeners first, and the active flag stops the steps after stop or onDestroyView.
 */
package com.zalrano.hydrocoach.ui.statistic;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.data.DatabaseQueries;
import com.zalrano.hydrocoach.data.store.AppPreferences;
import com.zalrano.hydrocoach.data.store.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.VolumeConverter;
import com.zalrano.hydrocoach.share.utils.VolumeFormatter;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.StringUtils;
import com.zalrano.hydrocoach.util.statistics.DaySummary;
import com.zalrano.hydrocoach.util.statistics.PeriodSummary;
import com.zalrano.hydrocoach.util.statistics.StatisticData;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.b_2;

/*
 * Statistic page that consists of a progress view and a chart of the intakes between two dates.
 */
public class StatisticFragment extends BaseScreenTrackerV4Fragment implements DateRangeProvider {
    private static final String TAG = LogUtil.tagOf(StatisticFragment.class);

    // host activity
    StatisticHost host;

    // chart
    CombinedChart chart;
    /**
     * Shown while loading; onStatisticDataLoaded hides it (GONE) at the moment the chart becomes
     * visible.
     */
    View progressView;
    /**
     * Set up in onCreateView with unit and decimals turned off, for plain chart values.
     */
    VolumeFormatter formatter;
    /**
     * Same unit system as formatter but with its default settings, so unit and decimals stay on.
     */
    VolumeFormatter labelFormatter;

    // data query state
    boolean daysLoaded = false;
    /**
     * Each flag is set by its own load step (days by loadTotals, entries by loadEntries, totals by
     * loadPeriod, prefs by startLoadTask), and startLoadTask only builds the LoadTask when all
     * four are true.
     */
    boolean entriesLoaded = false;
    boolean totalsLoaded = false;
    boolean prefsLoaded = false;
    /**
     * Fresh empty maps are created by load (days) and loadEntries (entries); both are passed to
     * LoadTask and cleared to null once a result arrives.
     */
    HashMap<String, DataSnapshot> dayEntries = null;
    HashMap<String, DataSnapshot> entrySnapshots = null;
    /**
     * Reset to null by loadTotals and passed to LoadTask as the fourth parameter.
     */
    b_2 pendingDate = null;
    /**
     * Reset to zero by loadPeriod and passed to LoadTask as the seventh parameter.
     */
    long totalAmount = 0;
    /**
     * One timer is shared by every online load step; each step cancels the previous one before
     * scheduling its own timeout task, so only the latest timeout stays pending.
     */
    Timer timer = null;
    /**
     * Each query has a value listener for offline single reads and a child listener for online
     * reads; removeListeners detaches whichever of the two was set.
     */
    Query dayQuery = null;
    ValueEventListener dayListener = null;
    ChildEventListener dayChildListener = null;
    Query totalsQuery = null;
    ValueEventListener totalsListener = null;
    ChildEventListener totalsChildListener = null;
    Query entriesQuery = null;
    ValueEventListener entriesListener = null;
    ChildEventListener entriesChildListener = null;
    Query periodQuery = null;
    ValueEventListener periodListener = null;
    ChildEventListener periodChildListener = null;
    /**
     * Kept so onDestroyView can cancel a calculation that is still running.
     */
    LoadTask task = null;

    b_2 fromDate = null;
    b_2 toDate = null;

    /**
     * Set by load and cleared by stop and onDestroyView; every load step and the result handler
     * check it before doing work.
     */
    boolean active = false;

    /**
     * Stays 1 until onCreateView reads it from the host; the value 2 switches convertValue and
     * toStorageAmount to conversion.
     */
    int unitSystem = 1;
    StatisticData data = null;

    /**
     * Stores both longs under the keys that onCreateView reads back, where each is passed to the
     * b_2 constructor to build fromDate and toDate.
     */
    public static StatisticFragment newInstance (long from, long to) {
        StatisticFragment f = new StatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("stat.page.from", from);
        bundle.putLong("stat.page.to", to);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic, container, false);
        // Throws ClassCastException if the activity does not implement StatisticHost; the host
        // supplies unit system, grouping, chart type and page interval everywhere below.
        host = (StatisticHost) getActivity();

        // ui components
        progressView = view.findViewById(R.id.progress);
        chart = (CombinedChart) view.findViewById(R.id.chart);

        // date range
        fromDate = new b_2(getArguments().getLong("stat.page.from"));
        toDate = new b_2(getArguments().getLong("stat.page.to"));

        unitSystem = host.getUnitSystem();

        VolumeFormatter valueFormatter = VolumeFormatter.forUnit(unitSystem);
        valueFormatter.showUnit = false;
        valueFormatter.showDecimals = false;
        formatter = valueFormatter;

        labelFormatter = VolumeFormatter.forUnit(unitSystem);

        // initial ui visibility
        chart.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Number of chart entries between the from and the to date for the current grouping.
     */
    final int getDayCount () {
        // Each grouping case measures the range with a different class and adds one, so a range
        // that measures 0 still yields one chart position. An unknown grouping throws.
        int requestedDays = 0;

        switch (host.getDataEntryGrouping()) {
        case 10:
            requestedDays = org.joda.time.r.a(fromDate, toDate).c() + 1;
            break;
        case 20:
            requestedDays = org.joda.time.m.a(fromDate, toDate).c() + 1;
            break;
        case 30:
            requestedDays = org.joda.time.al.a(fromDate, toDate).c() + 1;
            break;
        case 40:
            requestedDays = org.joda.time.x.a(fromDate, toDate).c() + 1;
            break;
        case 50:
            requestedDays = org.joda.time.am.a(fromDate, toDate).c() + 1;
            break;
        default:
            throw new RuntimeException("wrong dataEntryGrouping");
        }

        return requestedDays;
    }

    /**
     * Summary of the given 1-based chart position for the current grouping.
     */
    private PeriodSummary getPeriodSummary (int position) {
        // Position is 1-based: position 1 reads index 0 of the array for the current grouping, so
        // position 0 or a position above the array length throws ArrayIndexOutOfBoundsException.
        PeriodSummary periodSummary;

        switch (host.getDataEntryGrouping()) {
        case 10:
            periodSummary = data.dayEntries[position - 1];
            break;
        case 20:
            periodSummary = data.weekEntries[position - 1];
            break;
        case 30:
            periodSummary = data.monthEntries[position - 1];
            break;
        case 40:
            periodSummary = data.yearEntries[position - 1];
            break;
        case 50:
            periodSummary = data.periodEntries[position - 1];
            break;
        default:
            throw new RuntimeException("wrong dataEntryGrouping");
        }

        return periodSummary;
    }

    /**
     * Converts a stored amount to the chart value of the current unit system.
     */
    private float convertValue (long measurement) {
        // Values are passed through unchanged for any unit system other than 2. For 2 they are
        // divided by the constant, so a stored 59147058 becomes 2.0.
        double converted = measurement;

        if (unitSystem == 2) {
            converted = converted / 2.9573529E07;
        }

        return (float) converted;
    }

    final void setChartData (BarDataSet barChartData, LineDataSet barEntries, LineDataSet lineTargetEntries) {
        // Leaves out both average line sets.
        setChartData(barChartData, barEntries, lineTargetEntries, null, null);
    }

    final void setChartData (BarDataSet barChartData, LineDataSet intakeEntries, LineDataSet lineTargetEntries, LineDataSet avgIntakes, LineDataSet avgEffectiveIntakes) {

        CombinedData combinedData = new CombinedData();

        // Add bar data if needed
        if (host.getChartType() == 20) {
            BarData barData = new BarData(barChartData);
            combinedData.a(barData);
        }

        // Sets go in the order intake, the two optional averages, then target, so the target set
        // is always the last line set.
        LineData lineDataSetStack = new LineData();
        lineDataSetStack.a(intakeEntries);

        if (avgIntakes != null) {
            lineDataSetStack.a(avgIntakes);
        }

        if (avgEffectiveIntakes != null) {
            lineDataSetStack.a(avgEffectiveIntakes);
        }

        lineDataSetStack.a(lineTargetEntries);

        combinedData.a(lineDataSetStack);

        chart.setData(combinedData);
        chart.invalidate();
    }

    @Override
    public final String getScreenName () {
        // Returns null while no host is attached or when the grouping has no title; otherwise the
        // key form of the title is appended, so each grouping is tracked as its own screen.
        String screenName = null;

        if (host != null) {
            String groupTitle = StatisticActivity.titleFor(host.getDataEntryGrouping());

            if (!TextUtils.isEmpty(groupTitle)) {
                screenName = "StatisticFragment" + StringUtils.toKey(groupTitle);
            }
        }

        return screenName;
    }

    @Override
    public void onDestroyView () {
        // Cleared before cancelling, so any callback that arrives later sees the fragment as
        // inactive and returns early.
        active = false;

        if (task != null) {
            // The true argument lets a task that is already running be interrupted as well.
            task.cancel(true);
        }

        // remove listeners
        removeListeners();

        super.onDestroyView();
    }

    @Override
    public final void load (boolean force) {
        // Set even when the view is not ready, so later load steps can still run once data
        // arrives.
        active = true;

        // Without force, listeners already attached and the loaded flags are left as they are.
        if (isAdded() && host != null && getContext() != null) {
            // With force set, a running load is dropped before the queries start again.
            if (force) {
                removeListeners();
                daysLoaded = entriesLoaded = totalsLoaded = prefsLoaded = false;
            }
            {
                // Reset statistic
                chart.s();

                // Set empty dataset
                dayEntries = new HashMap<>();

                // Query
                dayQuery = DatabaseQueries.queryDaysBetween(fromDate, toDate);

                // Query day list
                if (AppSession.isOnline()) {
                    // Online reads go through a child listener plus a 1000 ms DayTimeoutTask;
                    // offline reads use a single value event and have no timeout.
                    dayChildListener = new DayChildListener(this);

                    // Cancels a timeout from an earlier load so two timeout tasks never run
                    // against the same fragment.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new DayTimeoutTask(this), 1000);

                    dayQuery.addChildEventListener(dayChildListener);
                } else {
                    dayListener = new DayValueListener(this);
                    dayQuery.addListenerForSingleValueEvent(dayListener);
                }
            }
        }
    }

    @Override
    public final void stop () {
        // Same reset as a forced load, but no query is started again.
        active = false;
        removeListeners();
        daysLoaded = entriesLoaded = totalsLoaded = prefsLoaded = false;
    }

    @Override
    public final b_2 getFromDate () {
        return fromDate;
    }

    @Override
    public final b_2 getToDate () {
        return toDate;
    }

    final void removeListeners () {
        // Cancelling here also stops the timeout of whichever step was running, which is why each
        // load step calls this before opening its own query.
        if (timer != null) {
            timer.cancel();
        }

        if (dayQuery != null) {
            if (dayListener != null) {
                dayQuery.removeEventListener(dayListener);
            }

            if (dayChildListener != null) {
                dayQuery.removeEventListener(dayChildListener);
            }
        }

        if (totalsQuery != null) {
            if (totalsListener != null) {
                totalsQuery.removeEventListener(totalsListener);
            }

            if (totalsChildListener != null) {
                totalsQuery.removeEventListener(totalsChildListener);
            }
        }

        if (entriesQuery != null) {
            if (entriesListener != null) {
                entriesQuery.removeEventListener(entriesListener);
            }

            if (entriesChildListener != null) {
                entriesQuery.removeEventListener(entriesChildListener);
            }
        }

        if (periodQuery != null) {
            if (periodListener != null) {
                periodQuery.removeEventListener(periodListener);
            }

            if (periodChildListener != null) {
                periodQuery.removeEventListener(periodChildListener);
            }
        }
    }

    /**
     * Start date of the given 1-based chart position for the current grouping.
     */
    final b_2 getDateForPosition (int position) {
        // Returns a new value built from fromDate and offset by position minus one in the unit of
        // the current grouping. Cases 10, 30 and 40 return an unshifted copy for position 1 and
        // otherwise apply the offset through the value's own fields; cases 20 and 50 pass the
        // offset to a single method. An unknown grouping throws.
        switch (host.getDataEntryGrouping()) {
        case 10: {
            b_2 date = new b_2(fromDate);
            int offset = position - 1;
            if (offset == 0) {
                return date;
            }
            return date.a_(date.b.l().a(date.a, offset));
        }
        case 20:
            return new b_2(fromDate).b(position - 1);
        case 30: {
            b_2 date = new b_2(fromDate);
            int offset = position - 1;
            if (offset == 0) {
                return date;
            }
            return date.a_(date.b.w().a(date.a, offset));
        }
        case 40: {
            b_2 date = new b_2(fromDate);
            int offset = position - 1;
            if (offset == 0) {
                return date;
            }
            return date.a_(date.b.B().a(date.a, offset));
        }
        case 50:
            return new b_2(fromDate).a(position - 1);
        default:
            throw new RuntimeException("wrong dataEntryGrouping");
        }
    }

    /**
     * Converts a chart value of the current unit system back to a stored amount.
     */
    final long toStorageAmount (float value) {
        // Inverse of convertValue: unit system 2 goes through VolumeConverter, while other units
        // truncate the float, so 1500.9 becomes 1500.
        if (unitSystem == 2) {
            return VolumeConverter.fromFluidOunces(value);
        }
        return (long) value;
    }

    final void onStatisticDataLoaded (StatisticData statisticData) {
        // The intermediate query state is cleared before the active check, so a result that
        // arrives after stop still releases the maps and stores the data.
        if (isAdded()) {
            dayEntries = null;
            entrySnapshots = null;
            totalAmount = 0;
            daysLoaded = false;
            totalsLoaded = false;
            prefsLoaded = false;
            data = statisticData;

            if (!isAdded() || !active) {
                return;
            }

            // The host receives the data before the chart is built, and only while the fragment is
            // active.
            host.setStatisticData(data);

            ArrayList<Entry> intakeValues = new ArrayList<>();
            ArrayList<BarEntry> barValues = new ArrayList<>();
            ArrayList<Entry> targetValues = new ArrayList<>();
            ArrayList<Integer> barColors = new ArrayList<>();
            ArrayList<Integer> lineColors = new ArrayList<>();
            ArrayList<Integer> circleColors = new ArrayList<>();

            int count = getDayCount();

            // number of x axis labels depends on the page interval
            int visibleLabels = 5;
            // Page intervals 30 and 50 keep the default of 5 labels; any interval other than 10 to
            // 50 throws.
            switch (host.getPageInterval()) {
            case 10:
                visibleLabels = 6;
                break;
            case 20:
                visibleLabels = 7;
                break;
            case 30:
                break;
            case 40:
                visibleLabels = 12;
                break;
            case 50:
                break;
            default:
                throw new RuntimeException("wrong pageInterval");
            }

            // Declared outside the loop: if a position's summary is not a DaySummary, the last
            // DaySummary seen keeps deciding that position's colors.
            DaySummary daySummary = null;
            for (int position = 1; position <= count; position++) {
                PeriodSummary summary = getPeriodSummary(position);
                if (summary instanceof DaySummary) {
                    daySummary = (DaySummary) summary;
                }

                // X values run from 1 to count, matching the 1-based positions of getPeriodSummary
                // and getDateForPosition.
                float x = position;
                targetValues.add(new Entry(x, convertValue(summary.target)));
                intakeValues.add(new Entry(x, convertValue(summary.intake)));
                barValues.add(new BarEntry(x, convertValue(summary.intake)));

                // Chart type 10 draws only the line, so bar colors are 0 (transparent). A
                // non-empty day that was not skipped gets a colored circle, and its line segment
                // is colored only when drawHollow is false. Empty or skipped days get neither.
                if (host.getChartType() == 10) {
                    barColors.add(0);
                    if (daySummary != null && !daySummary.isEmpty && !daySummary.isSkipped) {
                        if (daySummary.drawHollow) {
                            lineColors.add(0);
                            circleColors.add(-16746753);
                        } else {
                            lineColors.add(-16746753);
                            circleColors.add(-16746753);
                        }
                    } else {
                        lineColors.add(0);
                        circleColors.add(0);
                    }
                } else {
                    // For any other chart type the bars carry the color and the line and circles
                    // are transparent.
                    barColors.add(-16746753);
                    lineColors.add(0);
                    circleColors.add(0);
                }
            }

            chart.setBackgroundResource(R.color.transparent);
            chart.setDrawGridBackground(false);
            chart.setNoDataText("");
            chart.getDescription().v();
            chart.getLegend().v();
            chart.setDrawBorders(false);
            chart.setClipValuesToContent(true);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDrawMarkers(true);
            // The marker holds this fragment, so it can use the fragment's conversion and date
            // methods for the value it shows.
            chart.setMarker(new StatisticMarkerView(this, getContext()));

            XAxis xAxis = chart.getXAxis();
            xAxis.O = com.github.mikephil.charting.c.r.b;
            xAxis.a(Typeface.DEFAULT);
            xAxis.c(ContextCompat.getColor(getContext(), R.color.hc_light_text_secondary));
            xAxis.d = ContextCompat.getColor(getContext(), R.color.hc_light_background_300);
            xAxis.b = ContextCompat.getColor(getContext(), R.color.hc_light_background_300);
            xAxis.b();
            xAxis.a(false);
            xAxis.b(false);
            // About 9% of the count, truncated and at least 1: 31 positions give 2.79, so 2, and 7
            // positions give 0.63, which is raised to 1. The same value is passed to both axis
            // calls below.
            int spacing = (int) (count * 0.09F);
            xAxis.a((float) Math.max(1, spacing));
            xAxis.b((float) Math.max(1, spacing));
            // The label count is the visible label count plus the two axis values, each truncated
            // to int.
            xAxis.a((int) xAxis.o() + visibleLabels + (int) xAxis.p());
            // The formatter gets visibleLabels and count, so labels depend on the same values as
            // the axis settings above.
            xAxis.a(new XAxisLabelFormatter(this, visibleLabels, count));

            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.B();
            axisLeft.Q = com.github.mikephil.charting.c.u.a;
            axisLeft.b(true);
            axisLeft.a(Typeface.DEFAULT);
            axisLeft.c(ContextCompat.getColor(getContext(), R.color.hc_light_text_secondary));
            axisLeft.h();
            axisLeft.B();
            axisLeft.b();
            axisLeft.a(true);
            axisLeft.b = ContextCompat.getColor(getContext(), R.color.hc_light_background_300);
            axisLeft.J = false;
            axisLeft.y();
            axisLeft.z();
            axisLeft.n();
            axisLeft.a(new YAxisLabelFormatter(this));

            chart.getAxisRight().v();

            // Built even for chart type 10, where setChartData leaves it out; its colors come from
            // barColors, one per position.
            BarDataSet barDataSet = new BarDataSet(barValues, "Sum Intake");
            barDataSet.u();
            barDataSet.a(barColors);
            barDataSet.e(com.github.mikephil.charting.c.t.a);
            barDataSet.a(false);

            LineDataSet intakeDataSet = new LineDataSet(intakeValues, "Sum Intake");
            intakeDataSet.e(com.github.mikephil.charting.c.t.a);
            intakeDataSet.c(2.5F);
            intakeDataSet.v = true;
            intakeDataSet.u();
            intakeDataSet.b(1.25F);
            intakeDataSet.w = false;
            // Line and circle colors are lists with one item per position, so each point can be
            // hidden or shown on its own.
            intakeDataSet.a(lineColors);
            intakeDataSet.t = circleColors;
            intakeDataSet.s = com.github.mikephil.charting.data.p.a;
            intakeDataSet.a(true);
            intakeDataSet.P();
            intakeDataSet.Q();
            intakeDataSet.a(android.support.v4.a.a_2.b(-16746753, 191));
            intakeDataSet.U();

            LineDataSet targetDataSet = new LineDataSet(targetValues, "Target");
            targetDataSet.e(com.github.mikephil.charting.c.t.a);
            targetDataSet.c(2.5F);
            targetDataSet.v = false;
            targetDataSet.u();
            targetDataSet.c(android.support.v4.a.a_2.b(-16746753, 153));
            // Circle colors are replaced by a single 0 entry, so the target line draws no visible
            // circles.
            if (targetDataSet.t == null) {
                targetDataSet.t = new ArrayList<>();
            }
            targetDataSet.t.clear();
            targetDataSet.t.add(0);
            targetDataSet.s = com.github.mikephil.charting.data.p.a;
            // Dashes and gaps of 15 pixels each, starting at phase 0.
            targetDataSet.u = new DashPathEffect(new float[]{15.0F, 15.0F}, 0.0F);
            targetDataSet.a(false);

            chart.setTouchEnabled(true);
            chart.setDragDecelerationFrictionCoef(0.9F);
            chart.setHighlightPerTapEnabled(true);
            chart.setHighlightPerDragEnabled(false);
            // The listener receives count and all three sets, including the bar set that may not
            // be drawn.
            chart.setOnChartValueSelectedListener(new ValueSelectedListener(this, count, barDataSet, intakeDataSet, targetDataSet));

            setChartData(barDataSet, intakeDataSet, targetDataSet);

            // Shown only after the data is set; until then the progress view covers the empty
            // chart.
            chart.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

    final void loadTotals () {
        if (active) {
            // Marks the day query as finished, then drops its listeners and timer before the
            // totals query starts.
            daysLoaded = true;
            removeListeners();
            pendingDate = null;

            totalsQuery = DatabaseQueries.queryTotals();

            if (AppSession.isOnline()) {
                totalsChildListener = new TotalsChildListener(this);

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The totals timeout is 500 ms, half the 1000 ms used for the day and entry
                // queries.
                timer.schedule(new TotalsTimeoutTask(this), 500);

                totalsQuery.addChildEventListener(totalsChildListener);
            } else {
                totalsListener = new TotalsValueListener(this);
                totalsQuery.addListenerForSingleValueEvent(totalsListener);
            }
        }
    }

    final void loadEntries () {
        if (active) {
            // Sets the entries flag and starts with a new empty map, so snapshots from an earlier
            // run do not carry over.
            entriesLoaded = true;
            removeListeners();
            entrySnapshots = new HashMap<>();

            entriesQuery = DatabaseQueries.queryEntriesBetween(fromDate, toDate);

            if (AppSession.isOnline()) {
                entriesChildListener = new EntriesChildListener(this);

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new EntriesTimeoutTask(this), 1000);

                entriesQuery.addChildEventListener(entriesChildListener);
            } else {
                entriesListener = new EntriesValueListener(this);
                entriesQuery.addListenerForSingleValueEvent(entriesListener);
            }
        }
    }

    final void loadPeriod () {
        if (active) {
            // loadPeriod sets the totals flag and zeroes totalAmount before it queries the periods
            // from fromDate onward.
            totalsLoaded = true;
            removeListeners();
            totalAmount = 0;

            periodQuery = DatabaseQueries.queryPeriodFrom(fromDate);

            if (AppSession.isOnline()) {
                periodChildListener = new PeriodChildListener(this);

                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new PeriodTimeoutTask(this), 500);

                periodQuery.addChildEventListener(periodChildListener);
            } else {
                periodListener = new PeriodValueListener(this);
                periodQuery.addListenerForSingleValueEvent(periodListener);
            }
        }
    }

    /**
     * Starts the calculation of the statistic once all queries have finished.
     */
    final void startLoadTask () {
        if (active) {
            // The prefs flag is set here, so the check below passes only if loadTotals,
            // loadEntries and loadPeriod have each run since the flags were last cleared.
            prefsLoaded = true;
            removeListeners();

            if (!active || !(daysLoaded && entriesLoaded && totalsLoaded && prefsLoaded)) {
                return;
            }

            // The task is stored in the field before it runs, so onDestroyView can cancel it.
            task = new LoadTask(new LoadTaskCallback(this));
            LoadTask loadTask = task;

            // The array position of each value is what tells LoadTask which value it gets, so the
            // order of the eight slots must not change.
            Object[] params = new Object[8];
            params[0] = fromDate;
            params[1] = toDate;
            params[2] = AppSession.getInstance().getSettings();
            params[3] = pendingDate;
            params[4] = dayEntries;
            params[5] = entrySnapshots;
            params[6] = totalAmount;

            AppPreferences preferences = AppPreferences.getInstance(getContext());
            // The preference is read once with a default of false, kept in the preferences object
            // and reused on later loads.
            if (preferences.ignoreEmptyDays == null) {
                preferences.ignoreEmptyDays = preferences.preferences.getBoolean("ignoreEmptyDays", false);
            }
            params[7] = preferences.ignoreEmptyDays.booleanValue();

            loadTask.execute(params);
        }
    }
}
