/*
 * Runs the diary's horizontal day pager and keeps it in step with the shared AppSession, the sync
 * and weather tasks and a lazily created unlock dialog. onCreateView only resolves which day and
 * vertical position to restore, from saved state first and then arguments, and parks the pager at
 * position 1999. The jump to that day waits for onSignedIn, which runs only once the session is
 * ready and not reloading. Page selection, session data, menu clicks and back presses are
 * forwarded to the current DiaryPagerHost, which the adapter returns for the pager's position.
 * startSyncIfNeeded starts sync, weather sync and a periodic refresh, and onPause cancels all
 * three.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalrano.hydrocoach.connections.PartnerConnections;
import com.zalrano.hydrocoach.connections.SyncListener;
import com.zalrano.hydrocoach.connections.SyncTask;
import com.zalrano.hydrocoach.core.data.AppPreferences;
import com.zalrano.hydrocoach.core.data.AppSession;
import com.zalrano.hydrocoach.core.data.SessionData;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.ReminderTimeAccessor;
import com.zalrano.hydrocoach.share.data.model.WeatherEntry;
import com.zalrano.hydrocoach.share.utils.DateHelper;
import com.zalrano.hydrocoach.share.utils.diary.DiaryDayState;
import com.zalrano.hydrocoach.ui.BaseSecurityFragmentV4;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.DiaryPageListener;
import com.zalrano.hydrocoach.ui.components.ExtendedViewPager;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.DiaryHistoryDatabase;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.StringUtils;
import com.zalrano.hydrocoach.util.WeatherSyncHelper;
import com.zalrano.hydrocoach.util.diary.DiaryDays;
import com.zalrano.hydrocoach.util.progress.DayProgress;
import com.zalrano.hydrocoach.weatherforecast.WeatherSyncTask;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

import org.joda.time.b_2;

public class DiaryFragment extends BaseSecurityFragmentV4 implements ViewPager.OnPageChangeListener, SyncListener,
        DiaryPageListener, DiaryPagerController {
    private static final String logTag = LogUtil.makeLogTag(DiaryFragment.class);

    /**
     * Host activity taken from getActivity in onCreateView; it receives this fragment as pager
     * controller in onSignedIn and is released from it in onDestroyView.
     */
    private DiaryHostActivity host;
    ExtendedViewPager viewPager;

    /**
     * Built in onSignedIn; until then isDayLocked reports false.
     */
    private DiaryDayState todayDay;

    private DiaryPagerAdapter pagerAdapter;

    /**
     * Created on first showUnlockDialog and reused afterwards; its target fragment is cleared in
     * onDestroyView.
     */
    private WatchToUnlockDayDialog unlockDialog = null;

    private MenuItem rightUpperMenuItem;

    /**
     * Day value restored in onCreateView and consumed once by onSignedIn, which nulls it; the
     * large negative constant marks "no saved day".
     */
    private Long pendingDay = null;
    /**
     * Handed to pages through consumeOpenAutoWeather and consumeVerticalPagePos; consuming resets
     * them to false and 1.
     */
    private boolean openAutoWeather = false;
    private int verticalPagePos = 1;

    /**
     * Previous scroll state, kept so that onPageScrollStateChanged can detect a settling-to-idle
     * transition.
     */
    private int scrollState = 0;

    /**
     * applyPendingRefresh refreshes the current page only while selectedDay is set and
     * needsRefresh is true, and clears selectedDay when it does.
     */
    DiaryDayState selectedDay = null;
    boolean needsRefresh = false;

    public static DiaryFragment newInstance(DiaryDayState day, boolean openAutoWeather,
                                            int verticalPagePos) {
        DiaryFragment fragment = new DiaryFragment();
        // Without a day no arguments are set, so onCreateView falls back to the no-day constant,
        // vertical position 1 and no auto weather.
        if (day != null) {
            Bundle arguments = new Bundle();
            arguments.putLong("diary.diaryday",
                    day.getDate().a);
            arguments.putBoolean("diary.open.auto.weather", openAutoWeather);
            arguments.putInt("diary.vertical.page.pos", verticalPagePos);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_diary, container, false);

        // The constant means "no day saved" and -1 means "vertical position not yet resolved";
        // later steps fill in only values still at these markers.
        long lastState = -5364666000000L;
        int lastVerticalPagePos = -1;
        if (savedInstanceState != null) {
            lastState = savedInstanceState.getLong("diary.diaryday",
                    -5364666000000L);
            // A saved bundle without the key yields 1, not -1, so the argument value is then
            // ignored; for example, recreation with saved state always wins over newInstance
            // arguments.
            lastVerticalPagePos = savedInstanceState.getInt("diary.vertical.page.pos", 1);
        }

        // then check and override by arguments bundle

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (lastState == -5364666000000L) {
                lastState = bundle.getLong("diary.diaryday", lastState);
            }
            if (lastVerticalPagePos == -1) {
                lastVerticalPagePos = bundle.getInt("diary.vertical.page.pos", 1);
            }
        }

        if (lastVerticalPagePos == -1) {
            lastVerticalPagePos = 1;
        }

        // Read only from arguments, never from saved state.
        openAutoWeather = bundle != null && bundle.getBoolean("diary.open.auto.weather", false);
        verticalPagePos = lastVerticalPagePos;

        // Applied later in onSignedIn, because mapping a day to a pager index needs the session's
        // reminder time.
        this.pendingDay = lastState;

        host = (DiaryHostActivity)getActivity();
        viewPager = (ExtendedViewPager) view.findViewById(R.id.pager_horizontal);
        pagerAdapter = new DiaryPagerAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1); // preload adjacent pages

        viewPager.setAdapter(pagerAdapter);
        // 1999 is the index onSignedIn uses for today when no other day was requested.
        viewPager.setCurrentItem(1999, false);

        // Title stays empty until onSignedIn sets the chosen day's title.
        host.setToolbarState("", true, Gravity.CENTER, null, null, R.drawable.selector_action_light);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (host != null) {
            // Detaches the controller and dialog target so neither keeps pointing at this fragment
            // after its view is gone.
            host.setPagerController(null);
        }
        if (unlockDialog != null)
            unlockDialog.setTargetFragment(null, 0);
        super.onDestroyView();
    }

    /**
     * A single runnable instance, so removeCallbacks in scheduleRefresh and cancelScheduledRefresh
     * can find the posted one.
     */
    private Runnable refreshRunnable = new RefreshRunnable(this);
    private Handler refreshHandler = null;
    private SyncTask syncTask = null;
    WeatherSyncTask weatherTask = null;

    @Override
    public void onPause() {
        // Nulling the tasks makes isSyncRunning and isWeatherSyncing false, so startSyncIfNeeded
        // creates fresh tasks after resume.
        cancelScheduledRefresh();

        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }

        if (weatherTask != null) {
            weatherTask.cancel();
            weatherTask = null;
        }

        if (host != null) {
            host.setRightMenuClickListener(null);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the session is loading, swiping is locked and the unlock dialog hidden; onSignedIn
        // unlocks swiping once data is ready.
        if (this.isAdded() && viewPager != null && AppSession.isInitialized()) {
            // avoid that user interacts before swiping is unlocked
            if (AppSession.isLoading())
                suppressUnlockDialog();
        }

        // host is dereferenced here without a null check, so onCreateView must have run; if the
        // host is not started, this fragment is not registered as a session listener.
        if (!host.isStarted())
            return;

        AppSession.addListener("DiaryFragment", this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
            // Position 1999 is not saved, so a restore falls back to the no-day constant and
            // onSignedIn shows today; other positions are turned into their day's date value.
            if (viewPager.getCurrentItem() != 1999 && AppSession.isInitialized())
                outState.putLong("diary.diaryday",
                        DiaryDays.getDayForPosition(viewPager.getCurrentItem(), AppSession.getData().getReminderTime()).getDate().a);
        }

        if (viewPager != null && AppSession.isInitialized()) {
            DiaryPagerHost currentPage = currentPage();
            if (currentPage != null)
                outState.putInt("diary.vertical.page.pos",
                        currentPage.getVerticalPagePos());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onSignedOut() {
        // Sign-out goes through the same path, so the pager is rebuilt from the current session
        // state either way.
        onSignedIn();
    }

    @Override
    public final void onSignedIn() {
        // These early returns leave swiping locked and any pending refresh unapplied until a later
        // call passes them.
        if (!isAdded())
            return;

        if (!AppSession.isReady())
            return;

        if (AppSession.isReloadPending())
            return;

        // Today's day being locked disables the header and returns before swiping is unlocked.
        if (isDayLocked()) {

            host.setHeaderEnabled(false);
            return;

        } else {

            final ReminderTimeAccessor reminderTime = AppSession.getData().getReminderTime();
            todayDay = DiaryDays.createDay(b_2.a(), reminderTime);
            int pagerDay = 1999;
            // First pass after creation: jump to the restored day; later passes take the else
            // branch because pendingDay is now null.
            if (pendingDay != null) {
                long pagerDayState = pendingDay;
                pendingDay = null;
                DiaryDayState day = todayDay;
                if (pagerDayState != -5364666000000L) {
                    day = DiaryDays.getDay(new b_2(pagerDayState), AppSession.getData().getReminderTime());
                }
                selectedDay = day;

                // get day difference to today

                pagerDay = pagerDayState == -5364666000000L ? 1999 : DiaryDays.getDayIndex(day);
                host.setToolbarState(StringUtils.getDayTitle(getContext(), day, AppSession.getData().getReminderTime()), true, Gravity.CENTER, null, null, R.drawable.selector_action_light);

                viewPager.setCurrentItem(pagerDay, false);

                // Hands this fragment to the pager and the host only after the initial jump, so
                // that jump is made before either holds this controller.
                viewPager.a(DiaryFragment.this);
                host.setPagerController(this);

                if (canShowDay(pagerDay, day.getDate())) {
                    showUnlockDialog(day.getDate());
                } else {
                    dismissUnlockDialog();
                }

            } else {
                // no selected or pending day

                final ReminderTimeAccessor reminderTimeAccessor = AppSession.getData().getReminderTime();
                DiaryDayState day = DiaryDays.createDay(b_2.a(), reminderTimeAccessor);

                selectedDay = day;

                // No pending day: keep the page the user is on if its index lies strictly between
                // 0 and 1999; otherwise the selected day stays today. For example, index 1995
                // selects the day DiaryDays gives for 1995, while 1999 or 2000 keeps today.
                if (viewPager != null) {
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem != 1999
                            && currentItem > 0 && currentItem < 1999) {
                        day = DiaryDays.getDayForPosition(currentItem, AppSession.getData().getReminderTime());
                        selectedDay = day;
                        pagerDay = currentItem;
                    }

                    b_2 selected = day.getDate();
                    if (canShowDay(pagerDay, selected)) {
                        // Showing is posted to run after the current callback instead of inline.
                        new Handler().post(new UnlockRunnable(DiaryFragment.this, selected));
                    } else {
                        dismissUnlockDialog();
                    }
                }
            }
        }

        // Releases the swipe lock set by suppressUnlockDialog.
        if (viewPager != null)
            viewPager.swipeLocked = false;

        applyPendingRefresh();
    }

    @Override
    public final void onDayUpdated(DiaryDayState day) {
        // With no selected day, an update to an unlocked day only marks the refresh; it is applied
        // once a day is selected again.
        if (selectedDay == null && day != null && day.isUnlocked())
            needsRefresh = true;
        // When the updated day's date matches the selected day by this comparison, the refresh is
        // applied at once.
        if (day != null && selectedDay != null && day.getDate().c(selectedDay.getDate())) {
            needsRefresh = true;
            applyPendingRefresh();
        }
    }

    private void applyPendingRefresh() {
        if (needsRefresh && selectedDay != null) {
            // selectedDay is cleared before checking attachment, so a refresh skipped here while
            // detached is not retried; needsRefresh itself is never reset.
            selectedDay = null;
            if (isAdded() && AppSession.isReady() && getActivity() != null && !getActivity().isFinishing()) {
                DiaryPagerHost page = currentPage();
                if (page != null)
                    page.refresh();
            }
        }
    }

    @Override
    public final void onDataChanged(DataSnapshot snapshot) {
        if (isAdded() && viewPager != null && AppSession.isReady()) {
            DiaryPagerHost page = currentPage();
            if (page != null)
                page.onDataChanged(snapshot);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // Pages come from the adapter's instantiateItem, so neighbours are requested even before
        // they are shown.
        pageAt(position).refresh();
        // preload direct pages
        if (position > 0)
            pageAt(position - 1).preload();
        // Neighbours are preloaded only within 0 to 2000; for example, at position 0 only page 1
        // is preloaded.
        if (position < 2000)
            pageAt(position + 1).preload();

        DiaryDayState day = pageAt(position).getDayState();
        if (canShowDay(position, day.getDate())) {
            showUnlockDialog(day.getDate());
        } else {
            dismissUnlockDialog();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // onPageShown fires once per scroll that settles, not on every state change.
        if (scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
            // settled on a page
            if (viewPager == null || !isAdded()) {
                return;
            }
            pageAt(viewPager.getCurrentItem()).onPageShown();
        }
        scrollState = state;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() == null)
            return;

        inflater.inflate(R.menu.new_diary, menu);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DeviceUtils.styleMenu(menu);
        // Kept for pages, which fetch it through getRightUpperMenuItem.
        rightUpperMenuItem = menu.findItem(R.id.right_upper_menuitem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // Both items are consumed even when the page is missing or not ready, so the click is
        // dropped instead of passed on.
        if (i == R.id.right_upper_menuitem) {
            DiaryPagerHost page = currentPage();
            if (page != null && page.isReady()) page.onRightMenuClick();
            return true;

        } else if (i == R.id.home) {
            DiaryPagerHost page = currentPage();
            if (page != null && page.isReady()) page.goBack();
            return true;

        } else {
            return super.onOptionsItemSelected(item);

        }
    }

    final void scheduleRefresh() {
        // Reusing the handler and removing the posted runnable keeps at most one refresh pending.
        if (refreshHandler == null)
            refreshHandler = new Handler();
        else
            refreshHandler.removeCallbacks(refreshRunnable);

        // When the session is not ready, nothing is re-posted, so an earlier pending refresh is
        // gone as well.
        if (!AppSession.isReady())
            return;

        long delayMillis = 60000L;

        final DayProgress dayProgress = AppSession.getData().getDayProgress();
        // Example: a reminder 20 s away gives 21000 ms; one 2 minutes away or already past keeps
        // 60000 ms. The extra second lands the refresh just after the reminder time.
        if (dayProgress != null && dayProgress.active && dayProgress.getReminderMillis() != -5364666000000L) {
            long reminderDelay = dayProgress.getReminderMillis() - System.currentTimeMillis() + 1000L;
            // refresh earlier if the reminder time comes within the next minute
            if (reminderDelay > 0 && reminderDelay < 60000L) {
                delayMillis = reminderDelay;
            }
        }
        refreshHandler.postDelayed(refreshRunnable, delayMillis);
    }

    private void cancelScheduledRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            // Nulling the handler makes the next scheduleRefresh create a new one.
            refreshHandler = null;
        }
    }

    final boolean isDayLocked() {
        if (todayDay != null)
            return !todayDay.isUnlocked();
        return false;
    }

    final DiaryPagerHost currentPage() {
        if (viewPager == null)
            return null;
        return pageAt(viewPager.getCurrentItem());
    }

    private DiaryPagerHost pageAt(int pos) {
        if (viewPager == null)
            return null;
        // The cast assumes every adapter item is a DiaryPagerHost.
        return (DiaryPagerHost)(viewPager.getAdapter().instantiateItem(viewPager, pos));
    }

    final void suppressUnlockDialog() {
        if (!isAdded())
            return;
        if (viewPager != null) {
            // Locks swiping until onSignedIn clears the flag.
            viewPager.swipeLocked = true;
        }
        if (unlockDialog != null && unlockDialog.getDialog() != null && unlockDialog.getDialog().isShowing())
            unlockDialog.dismiss();
    }

    private void showUnlockDialog(b_2 dateTime) {
        if (unlockDialog == null) {
            // The target fragment is this one, and onDestroyView clears it.
            unlockDialog = WatchToUnlockDayDialog.newInstance();
            unlockDialog.setTargetFragment(this, 0);
        }
        unlockDialog.setDay(dateTime);
        unlockDialog.refresh();

        // Day and content are updated on every call, but show runs only when the dialog is not
        // already showing, so it is not added twice.
        if (unlockDialog.getDialog() != null && unlockDialog.getDialog().isShowing())
            return;
        unlockDialog.show(getFragmentManager(), WatchToUnlockDayDialog.TAG);
    }

    private void dismissUnlockDialog() {
        if (unlockDialog == null || unlockDialog.getDialog() == null || !unlockDialog.getDialog().isShowing())
            return;
        unlockDialog.dismiss();
    }

    private boolean canShowDay(int pagerDay, b_2 dateTime) {
        getContext();
        AppSession.getData();
        DiaryHistoryDatabase.ensureOpen();
        return false;
    }

    @Override
    public final MenuItem getRightUpperMenuItem() {
        return rightUpperMenuItem;
    }

    @Override
    public final ExtendedViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public final void scrollToDay(b_2 dateTime, boolean smoothScrollToOpenWeather) {
        if (!isAdded() || dateTime == null || viewPager == null)
            return;
        // Converts the date to its pager index the same way onSignedIn does; the flag decides
        // between a smooth and a jump scroll.
        int pagerDay = DiaryDays.getDayIndex(DiaryDays.getDay(new b_2(dateTime), AppSession.getData().getReminderTime()));
        viewPager.setCurrentItem(pagerDay, smoothScrollToOpenWeather);
    }


    @Override
    public final void onWatchRewardEarned() {
        // Closes the dialog before forwarding the reward to the current page.
        if (unlockDialog != null && unlockDialog.getDialog() != null && unlockDialog.getDialog().isShowing())
            unlockDialog.dismiss();
        if (isAdded() && getContext() != null) {
            final AppPreferences preferences = AppPreferences.get(getContext());
            preferences.setUnlockDialogDelay(10);
        }
        currentPage().onRewardEarned();
    }

    @Override
    public final DiaryPagerHost getCurrentPage() {
        return currentPage();
    }

    @Override
    public final boolean consumeOpenAutoWeather(boolean consume) {
        boolean value = openAutoWeather;
        // Returns the value before clearing, so the first consuming caller sees true and later
        // callers see false.
        if (consume)
            openAutoWeather = false;
        return value;
    }

    @Override
    public final int consumeVerticalPagePos(boolean consume) {
        int value = verticalPagePos;
        if (consume)
            verticalPagePos = 1;
        return value;
    }

    @Override
    public final void startSyncIfNeeded(DiaryDayState dayState) {
        // Locked days return before anything starts, including the refresh timer.
        if (!dayState.isUnlocked())
            return;

        if (isSyncRunning()) {
            DateHelper.debug(logTag, "tried to restart actual sync");

        } else if (!AppSession.isInitialized()) {
            DateHelper.debug("TAG", "start sync - dataholder not initialized");

        } else {
            // The task is reused until onSyncDone or onPause nulls it.
            if (syncTask == null)
                syncTask = new SyncTask();

            if (isAdded() && viewPager != null) {
                DiaryPagerHost activeFragment = currentPage();
                activeFragment.showSyncing();
            }

            syncTask.start(getActivity(), PartnerConnections.getConnections(getActivity()), System.currentTimeMillis(), null, this);
        }

        // sync weather if needed

        AppSession.getData();
        DiaryHistoryDatabase.ensureOpen();

        if (isWeatherSyncing()) {
            DateHelper.trace();

        } else {

            // Weather sync starts only for an auto-located entry whose day is not unlocked.
            // Otherwise an entry not yet shown to the user goes to the current page if that page
            // allows weather.
            WeatherEntry weatherEntry = AppSession.getData().weatherEntry;
            if (weatherEntry != null && weatherEntry.getDay() != null && weatherEntry.getTemperature() != null) {
                if (!weatherEntry.hasLocation()) {
                    DateHelper.trace();
                } else if (!WeatherEntry.getIsAutoSafely(weatherEntry)) {
                    DateHelper.trace();
                } else if (!DiaryDays.getDay(new b_2(weatherEntry.getDay()), AppSession.getData().getReminderTime()).isUnlocked()) {
                    DateHelper.trace();
                    WeatherSyncHelper.update(getActivity(), AppSession.getData().getReminderTime());
                    if (isWeatherSyncing()) {
                        DateHelper.debug("WeatherSync2233", "start weather sync - canceled - already running");
                    } else if (!AppSession.isInitialized()) {
                        DateHelper.debug("WeatherSync2233", "start weather sync - canceled - dataholder not initialized");
                    } else {
                        if (weatherTask == null)
                            weatherTask = new WeatherSyncTask();

                        if (isAdded() && viewPager != null) {
                            currentPage();
                        }

                        weatherTask.start(getActivity(), null, new WeatherCallback(DiaryFragment.this));
                    }
                } else if (WeatherEntry.getNewAutoWeatherShownToUserSafely(weatherEntry)) {
                    DateHelper.trace();
                } else if (isAdded() && viewPager != null && AppSession.isInitialized()) {
                    final DiaryPagerHost page = currentPage();
                    if (page.isWeatherAllowed())
                        page.showWeather(weatherEntry);
                }

            } else {
                DateHelper.trace();
            }
        }

        // Reached after any sync outcome for an unlocked day, so the periodic refresh keeps
        // running even if sync was skipped.
        scheduleRefresh();
    }

    @Override
    public final void onSyncCompleted(DiaryDayState dayState) {
        if (!dayState.isUnlocked())
            return;

        // Stops the periodic refresh once sync for an unlocked day completes.
        cancelScheduledRefresh();
    }

    @Override
    public final String getScreenName() {
        return "DiaryFragment";
    }

    @Override
    public final boolean handleBack(boolean force) {

        // Order matters: an open page consumes back first, a forced back then exits, and only then
        // does a locked day scroll back to today and consume the press.
        if (!AppSession.isReady())
            return false;

        DiaryPagerHost page = currentPage();
        if (page == null)
            return false;

        // first check if a page is opened
        if (page.goBack())
            return true;

        DiaryDayState day = page.getDayState();
        if (force) {
            return false; // exit; nothing else to do
        }
        if (day != null && !day.isUnlocked()) {
            scrollToDay(b_2.a(), day.getDate().b(b_2.a().h(3)));
            return true;
        } else {
            return false; // exit
        }
    }

    @Override
    public final boolean isSyncRunning() {
        return syncTask != null && syncTask.running;
    }

    @Override
    public final void onSyncDone(List<String> additionalSetupErrors, List<String> finishedConnections, Object nothing) {
        // Cleared first so that the next startSyncIfNeeded creates a new task even when the
        // fragment is detached.
        syncTask = null;
        if (!isAdded() || viewPager == null)
            return;
        DiaryPagerHost activeFragment = currentPage();
        activeFragment.updateSyncedData(finishedConnections);
    }

    private boolean isWeatherSyncing() {
        return weatherTask != null && weatherTask.running;
    }

    public static boolean isDayUnlockable(Context context, SessionData sessionData, int pagerDay, b_2 dateTime) {
        DiaryHistoryDatabase.ensureOpen();
        return false;
    }
}
