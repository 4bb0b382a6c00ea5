/*
 * Hosts a ViewPager of diary days for the main activity, with today's page at START_DAY +
 * DAYS_BEFORE (1999) and older days at lower positions. onCreateView picks a pending day and inner
 * page from the saved state or the arguments and starts the pager on page 1999. reloadDay, which
 * also runs on onDateChanged, then consumes the pending day, jumps to its page, sets the toolbar
 * title and records selectedDay. refreshCurrentPage then activates the current page. Page changes
 * activate the new page and deactivate its neighbours. Data, sync results and menu actions are
 * forwarded to the current DiaryHost. onPause cancels the refresh timer and any outstanding
 * requests.
 */
package app.diary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.common.util.concurrent.w_2;

import java.util.ArrayList;

import org.joda.time.DateTime;

import app.async.TaskRunner;
import app.base.BaseFragment;
import app.base.HydroActivity;
import app.format.TimeFormatter;
import app.goal.GoalTracker;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.prefs.AppPreferences;
import app.request.PendingTask;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;
import app.util.AmountComparator;
import app.views.MainViews;
import app.weather.WeatherSync;
import partner.connection.DataCallback;
import partner.connection.SyncSession;

public class DiaryFragment extends BaseFragment implements DiaryDateListener, ViewPager.OnPageChangeListener, DataCallback {

    /**
     * Log tag built from the class's simple name.
     */
    public static final String TAG = AmountComparator.makeLogTag(DiaryFragment.class.getSimpleName());

    /**
     * Both keys are read from the saved state and from the fragment arguments in onCreateView.
     */
    private static final String STATE_LONG_PENDING_DAY = "diary.diaryday";
    private static final String STATE_INT_PAGE = "diary.vertical.page.pos";

    /**
     * Marker meaning that no particular day was requested. It maps to today's page, 1999.
     */
    private static final long NO_DATE = -5364666000000L;
    private static final int DEFAULT_PAGE = 1;

    public static final int START_DAY = 1;

    public static final int DAYS_BEFORE = 1998;

    public ExtendedViewPager viewPager;
    public DiaryPagerAdapter pagerAdapter;

    /**
     * Last scroll state seen, kept so that onPageScrollStateChanged can spot a change from
     * settling to idle.
     */
    public int scrollState = 0;

    public HydroActivity activity;
    /**
     * A requested day's start time in millis, set in onCreateView and consumed once by reloadDay.
     */
    public Long pendingDay = null;
    public boolean openAutoWeather = false;
    public int startPage = START_DAY;

    public DayRange settings;
    public DayRange selectedDay = null;
    /**
     * Set to true at the end of onCreateView. refreshCurrentPage does nothing until then.
     */
    public boolean dayChanged = false;

    public MenuItem menuItem;

    public Handler handler = null;

    public SyncSession adRequest = null;
    public WeatherSync weatherSync = null;
    public PendingTask pendingRequest = null;

    /**
     * Posted by scheduleRefresh and removed in onPause, so at most one refresh is pending.
     */
    public final TaskRunner refreshRunnable = new TaskRunner(this, 25);

    /**
     * Returns false when the user sees no ads or the date is unlocked by an ad. Otherwise it locks
     * by page position against today's page 1999. With lockAlsoYesterday set, pages 0 to 1998 are
     * locked. Without it, pages 0 to 1997 are locked, so page 1998 stays open. The preference is
     * loaded into the cache on first use, with false as the default.
     */
    public static boolean isLockedByAd(
            Context context,
            IntakeTracker intakes,
            int pagePos,
            DateTime date)
    {

        if(!UserData.getShowAds(intakes.userData)) {
            return false;
        }

        if(UserData.isDayUnlockedByAd(intakes.userData, date)) {
            return false;
        }

        AppPreferences appPrefs = AppPreferences.getInstance(context);
        if(appPrefs.lockAlsoYesterday == null) {
            appPrefs.lockAlsoYesterday = appPrefs.sharedPreferences.getBoolean("lockAlsoYesterday", false);
        }
        if(appPrefs.lockAlsoYesterday) {
            return pagePos <= START_DAY + DAYS_BEFORE - 1;
        }
        return pagePos <= START_DAY + DAYS_BEFORE - 2;

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

        // Refreshes the current page once, when a settle comes to rest. The state is stored
        // afterwards so that the next call compares against it.
        if((scrollState == ViewPager.SCROLL_STATE_SETTLING) && (state == ViewPager.SCROLL_STATE_IDLE)) {

            if(viewPager == null || !isAdded()) {
                return;
            }

            getPage(viewPager.getCurrentItem()).refreshPage();

        }
        scrollState = state;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {

        // Only the selected page stays active. Its direct neighbours may still be held offscreen
        // (limit 1), so they are deactivated explicitly.
        getPage(position).activate();

        if(position > 0) {
            getPage(position - 1).deactivate();
        }
        // Neighbour deactivation stays within pages 0 to 1999.
        if(position < START_DAY + DAYS_BEFORE) {
            getPage(position + 1).deactivate();
        }

    }

    public DiaryHost getCurrentPage()
    {

        if(viewPager == null) {
            return null;
        }
        return getPage(viewPager.getCurrentItem());

    }

    public DiaryHost getPage(int pagePos)
    {
        if(viewPager == null) {
            return null;
        }

        final PagerAdapter adapter = viewPager.getAdapter();
        // instantiateItem hands back the fragment already held for that position or creates it, so
        // this can also build pages the user has not visited yet.
        return (DiaryHost)adapter.instantiateItem(viewPager, pagePos);
    }

    /**
     * Used for back handling, and returns true when the press is consumed. The current page gets
     * the first chance to handle it. Otherwise, if not forced and the shown day has ended, the
     * pager returns to today. The scroll is smooth only when that day began within the last three
     * days: a page two days back animates, one ten days back jumps.
     */
    public boolean showAdIfNeeded(boolean force)
    {

        if(!AppConfig.isReady()) {
            return false;
        }

        DiaryHost curPage = getCurrentPage();
        if(curPage != null) {
            if(curPage.handleBackPressed()) {
                return true;
            }
            DayRange curDay = curPage.getDiaryDay();
            if(!force && (curDay != null) && !curDay.end.isAfterNow()) {
                DateTime now = new DateTime();
                DateTime threshold = new DateTime().minusDays(3);
                scrollToDay(
                        now,
                        curDay.start.isAfter(threshold));
                return true;
            }

        }
        return false;

    }

    public void scheduleRefresh()
    {

        // refresh again after a minute, or sooner when the goal changes before then

        if(handler == null) {
            // The handler is made on first use. Otherwise any pending refresh is removed first, so
            // repeated calls never stack runnables, even when the method then returns early.
            handler = new Handler();
        } else {
            handler.removeCallbacks(refreshRunnable);
        }

        if(!AppConfig.isReady()) {
            return;
        }

        IntakeTracker tracker = AppConfig.getTracker();
        GoalTracker goalTracker;
        // The goal tracker is created lazily. If init fails it is set back to null, so the next
        // call tries again, and the default delay is used.
        if(tracker.goalTracker == null && !(tracker.goalTracker = new GoalTracker()).init(
                tracker.userData, tracker.reminderEntries, tracker.sumIntakeAmount(), tracker.totalAmount)) {
            tracker.goalTracker = null;
            goalTracker = null;
        } else {
            goalTracker = tracker.goalTracker;
        }

        long delay = 60000L;
        if((goalTracker != null) && goalTracker.active) {
            goalTracker.load();
            if(goalTracker.nextChange != NO_DATE) {
                goalTracker.load();
                // The delay becomes the time until the next goal change plus one second, but only
                // when that is under a minute. Example: a change due in 20 s gives 21000 ms, while
                // one due in 5 min keeps 60000 ms.
                final long diff = goalTracker.nextChange -
                        System.currentTimeMillis() + 1000L;
                if(diff > 0 && diff < 60000L) {
                    delay = diff;
                }
            }
        }

        handler.postDelayed(refreshRunnable, delay);

    }

    public void scrollToDay(DateTime date, boolean showToast)
    {

        if(!isAdded() || (viewPager == null)) {
            return;
        }

        // The date becomes the reminder-based day range and then its page position. The second
        // argument is passed on as setCurrentItem's smooth-scroll flag.
        int pagePos = DayRangeFactory.toPosition(
                DayRangeFactory.forDate(AppConfig.getTracker()
                        .getReminder(), new DateTime(date)));

        viewPager.setCurrentItem(pagePos, showToast);

    }

    public void refreshCurrentPage()
    {

        // Works only after onCreateView and while a day is selected. selectedDay is cleared before
        // the attachment checks, so a pending activation is consumed even when it cannot run.
        if(!dayChanged || (selectedDay == null)) {
            return;
        }
        selectedDay = null;
        if(!isAdded() || !AppConfig.isReady() || (getActivity() == null) ||
                getActivity().isFinishing()) {
            return;
        }

        DiaryHost host = getCurrentPage();
        if(host != null) {
            host.activate();
        }

    }

    @Override
    public void reloadDay()
    {
        if(!isAdded() || !AppConfig.isReady() || AppConfig.isBusy()) {
            return;
        }

        // When the stored range for today has already ended, the day has rolled over. The whole
        // content is reloaded instead of the pager being adjusted.
        if((settings != null) && !settings.end.isAfterNow()) {
            ((MainActivity)activity).reloadContent(false);
            return;
        }

        settings = DayRangeFactory.forToday(AppConfig.getTracker()
                .getReminder());

        // a day was requested through the arguments or the saved state
        if(pendingDay != null) {

            // Read once and cleared, so later reloads do not jump back to the requested day.
            final long pd = pendingDay;
            pendingDay = null;

            DayRange wd = settings;
            if(pd != NO_DATE) {
                DateTime then = new DateTime(pd);
                wd = DayRangeFactory.forDate(
                        AppConfig.getTracker()
                                .getReminder(), then);
            }
            selectedDay = wd;
            // NO_DATE maps to today's page 1999, and any other day maps to its own position.
            final int pagePos = (pd == NO_DATE) ?
                    START_DAY + DAYS_BEFORE :
                    DayRangeFactory.toPosition(wd);

            String title = TimeFormatter.formatDay(
                    getContext(), wd, AppConfig.getTracker()
                            .getReminder());

            java.lang.Integer icon = w_2.C(
                    getContext()) ?
                    R.drawable.ic_notification_calendar_amoled :
                    R.drawable.ic_notification_calendar;
            ((MainActivity)activity).setToolbarTitle(
                    title, true, Gravity.CENTER, null, null, icon);
            // The jump is not animated. This listener is registered only after it, so the jump
            // itself does not trigger activate and deactivate.
            viewPager.setCurrentItem(pagePos, false);
            viewPager.addOnPageChangeListener(this);
            ((MainActivity)activity).activeDiary = this;

        } else{
            // Without a requested day, selectedDay follows the page shown. Pages 1 to 1998 use
            // their own day, while page 0, page 1999 and a missing pager keep today.
            selectedDay = DayRangeFactory.forToday(AppConfig.getTracker()
                    .getReminder());
            if(viewPager != null) {
                final int pagePos = viewPager.getCurrentItem();
                if((pagePos > 0) && (pagePos < START_DAY + DAYS_BEFORE)) {
                    selectedDay = DayRangeFactory.forPosition(AppConfig.getTracker()
                            .getReminder(), pagePos);
                }
            }
        }

        if(viewPager != null) {
            // Swiping is locked in onResume and unlocked here once the day is set up.
            viewPager.swipeLocked = false;
        }

        refreshCurrentPage();
    }

    @Override
    public void onDataChanged(@NonNull final P5.c_2 snapshot)
    {

        // Snapshots that arrive before the view exists or before AppConfig is ready are dropped.
        if(!isAdded() || (viewPager == null) || !AppConfig.isReady()) {
            return;
        }

        DiaryHost curPage = getCurrentPage();
        if(curPage != null) {
            curPage.onDataChanged(snapshot);
        }

    }

    @Override
    public void onDateChanged()
    {

        reloadDay();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {

        if(getActivity() == null) {
            return;
        }

        inflater.inflate(R.menu.fragment_diary_options, menu);

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.diary_view_pager, container, false);

        // The saved state wins over the arguments, and arguments only fill values still missing.
        // Example: with no saved state and arguments holding only a day, startPage falls back to
        // DEFAULT_PAGE (1).
        long pendingDay = NO_DATE;
        int startPage = -1;
        if(savedInstanceState != null) {
            pendingDay = savedInstanceState.getLong(STATE_LONG_PENDING_DAY, NO_DATE);
            startPage = savedInstanceState.getInt(STATE_INT_PAGE, DEFAULT_PAGE);
        }
        Bundle args = getArguments();
        if(args != null) {
            if(pendingDay == NO_DATE) {
                pendingDay = args.getLong(STATE_LONG_PENDING_DAY, pendingDay);
            }
            if(startPage == -1) {
                startPage = args.getInt(STATE_INT_PAGE, DEFAULT_PAGE);
            }
        }
        if(startPage == -1) {
            startPage = DEFAULT_PAGE;
        }
        this.openAutoWeather = args != null && args.getBoolean("diary.open.auto.weather", false);
        this.startPage = startPage;
        this.pendingDay = pendingDay;

        activity = (HydroActivity)getActivity();

        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new DiaryPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // The pager always opens on today's page. reloadDay moves it to a pending day later.
        viewPager.setCurrentItem(DiaryFragment.START_DAY + DiaryFragment.DAYS_BEFORE, false);

        java.lang.Integer icon = w_2.C(
                getContext()) ?
                R.drawable.ic_notification_calendar_amoled :
                R.drawable.ic_notification_calendar;
        ((MainActivity)activity).setToolbarTitle("", true, Gravity.CENTER, null, null, icon);

        setHasOptionsMenu(true);
        // From now on each reload of the data shows (activates) the selected day's page.
        dayChanged = true;
        return view;

    }

    @Override
    public void onDestroyView()
    {

        // Drops the reference that reloadDay gave the activity, so it does not point at a
        // destroyed view.
        if(activity != null) {
            ((MainActivity)activity).activeDiary = null;
        }
        super.onDestroyView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Both actions reach the current page only once its data is loaded, and both are reported
        // as handled even when nothing happened.
        int id = item.getItemId();
        if(id == R.id.action_bookmark) {
            DiaryHost host = getCurrentPage();
            if((host != null) && host.isDataLoaded()) {
                host.togglePage();
            }
            return true;
        } else if(id == R.id.action_search) {
            DiaryHost host = getCurrentPage();
            if((host != null) && host.isDataLoaded()) {
                host.handleBackPressed();
            }
        } else{
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onPause()
    {

        // The handler is dropped as well as cleared, so scheduleRefresh builds a new one after
        // resume.
        if(handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }

        if(adRequest != null) {
            adRequest.cancel();
            adRequest = null;
        }

        // Outstanding ad and pending requests are cancelled, so their results do not reach a
        // paused fragment.
        PendingTask c = pendingRequest;
        if(c != null) {
            c.cancel();
            pendingRequest = null;
        }

        if(activity != null) {
            MainViews h = ((MainActivity)activity).toolbarViews;
            if(h != null) {
                ((TextView)h.titleView).setOnClickListener(null);
            }
        }

        super.onPause();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {

        super.onPrepareOptionsMenu(menu);
        w_2.d(getContext(), menu);
        menuItem = menu.findItem(R.id.action_bookmark);

    }

    @Override
    public void onResume()
    {

        super.onResume();
        // Swiping is locked until reloadDay unlocks it.
        if(isAdded() && (viewPager != null) && AppConfig.isInitialized() &&
                AppConfig.isReady()) {
            if(isAdded()) {
                if(viewPager != null) {
                    viewPager.swipeLocked = true;
                }
            }
        }

        // Registration with AppConfig waits until the main activity is initialized.
        if(!((MainActivity)activity).initialized) {
            return;
        }

        AppConfig.register("DiaryFragment", this);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {

        // The day is saved only when the pager is off today's page. A restore without it yields
        // NO_DATE and so lands on today again.
        if((viewPager != null) && (viewPager.getCurrentItem() != START_DAY + DAYS_BEFORE) &&
                AppConfig.isInitialized()) {
            final int pagePos = viewPager.getCurrentItem();
            DayRange wd = DayRangeFactory.forPosition(
                    AppConfig.getTracker().getReminder(), pagePos);
            outState.putLong(STATE_LONG_PENDING_DAY, wd.start.getMillis());
        }
        if((viewPager != null) && AppConfig.isInitialized()) {
            DiaryHost host = getCurrentPage();
            if(host != null) {
                outState.putInt(STATE_INT_PAGE, host.getCurrentPageIndex());
            }
        }

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onSyncResult(Object param, ArrayList results, ArrayList responses)
    {

        // The finished sync is no longer cancellable, so the reference is dropped before the
        // responses go to the current page.
        adRequest = null;
        if(isAdded() && (viewPager != null)) {
            getCurrentPage()
                    .onPartnersSynced(responses);
        }

    }

}
