/*
 * Shows one diary day as a vertical pager of pages and loads that day's records from the Firebase
 * database in stages. reloadDay clears old listeners and queries the day's drink logs;
 * onDrinkLogsLoaded then either relies on today's target from the session data holder or queries
 * the daily target, and onBasicsLoaded unlocks scrolling and shows the fab once both are present.
 * Weight, lifestyle, weather, pregnancy and nursing are loaded one after another through
 * loadNextData and the on*Loaded callbacks, started once page 0 is shown. The loading flag and the
 * *Loaded flags are shared by every step: removeListeners resets them, and each step returns early
 * when loading is false or the fragment is detached. Page callbacks and transformPage drive the
 * drawer lock, the parent pager's scroll lock, the toolbar look and the fab position.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker2;
import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.connections.PartnerConnections;
import com.zalrano.hydrocoach.connections.PartnerSync;
import com.zalrano.hydrocoach.connections.PartnerSyncListener;
import com.zalrano.hydrocoach.firebase.DatabaseQueries;
import com.zalrano.hydrocoach.firebase.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.DailyTarget;
import com.zalrano.hydrocoach.share.data.model.DrinkLog;
import com.zalrano.hydrocoach.share.data.model.LifestyleEntry;
import com.zalrano.hydrocoach.share.data.model.NursingEntry;
import com.zalrano.hydrocoach.share.data.model.PregnancyEntry;
import com.zalrano.hydrocoach.share.data.model.ReminderTimeAccessor;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.data.model.WeatherEntry;
import com.zalrano.hydrocoach.share.data.model.WeightEntry;
import com.zalrano.hydrocoach.share.utils.AmountSuffixes;
import com.zalrano.hydrocoach.share.utils.LogHelper;
import com.zalrano.hydrocoach.share.utils.diary.DiaryDayState;
import com.zalrano.hydrocoach.ui.BaseFragmentV4;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.components.ExtendedViewPager;
import com.zalrano.hydrocoach.ui.components.VerticalTransformListener;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.ErrorLogger;
import com.zalrano.hydrocoach.util.LogUtil;
import com.zalrano.hydrocoach.util.StringUtils;
import com.zalrano.hydrocoach.util.diary.DiaryDayFactory;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.joda.time.b_2;

/**
 * Acts as the DiaryDataSource for its page fragments, as the PartnerSyncListener for partner
 * syncs, and as the page-change and vertical-transform listener of its own vertical pager.
 */
public class DiaryDayFragment extends BaseFragmentV4
	    implements ViewPager.OnPageChangeListener, PartnerSyncListener,
		    VerticalTransformListener, DiaryDataSource {

	// region constants

	/**
	 * diaryDay of this fragment
	 */
	private static final String KEY_DIARYDAY = "diaryday.diaryday";

	/**
	 * position inside pager, saved in arguments
	 */
	private static final String KEY_POSITION = "diaryday.pos";

	/**
	 * Log tag, used by startSync when a sync is already running.
	 */
	static final String TAG = LogUtil.makeLogTag(DiaryDayFragment.class);

	// endregion constants

	// region fields

	/**
	 * the day which this fragment holds
	 */
	DiaryDayState diaryDay;

	/**
	 * Index of this day in the parent pager, read from the arguments in onCreateView; per the
	 * code's own checks 1999 is today and higher positions are future days.
	 */
	private int position;

	private CoordinatorLayout coordinator;

	/**
	 * Inner vertical pager; the code handles pages 0, 1 and 2, with page 1 as the start page.
	 * Stays null for future days, which every pager method checks.
	 */
	private ExtendedViewPager verticalPager;
	/**
	 * Parent fragment, whose pager's scrollLocked flag this fragment sets so the day cannot be
	 * swiped away while a page other than 1 is shown.
	 */
	private DiaryPagerController diaryFragment;
	private DiaryPagerAdapter pagerAdapter;
	/**
	 * Starts at 1 to match setCurrentItem(1, false) in onCreateView; updated when a scroll settles
	 * to idle and directly in onBasicsLoaded.
	 */
	private int currentPage = 1;

	private DiaryHostActivity hostActivity;

	/**
	 * Set by transformPage while the pie page is part-way through a slide; togglePage ignores
	 * calls and handleBackPress swallows back presses while it is true.
	 */
	private boolean slideInProgress = false;

	/**
	 * Pixel elevation from resources, scaled by the slide progress in transformPage.
	 */
	private int toolbarElevation = 0;

	private boolean isLargeScreen = false;

	/**
	 * Previous scroll state, so onPageScrollStateChanged can detect the settling-to-idle
	 * transition.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	private View fab;
	private View background;
	/**
	 * Moving the fab down by twice (fabSize + fabMarginBottom) puts it out of view; with 56 px and
	 * 16 px that is 144 px.
	 */
	private int fabSize;
	private int fabMarginBottom;

	/**
	 * Created on the first setFabIcon call and restarted on later calls.
	 */
	private ValueAnimator animator;

	/**
	 * True from reloadDay until stopLoading or onPause; every load step and most listener
	 * callbacks check it, so results arriving after a pause do nothing.
	 */
	boolean loading;

	/**
	 * true until the first page was selected
	 */
	private boolean firstLoad = true;

	/**
	 * true while the vertical pager is locked until the basics are loaded
	 */
	private boolean lockRequested = false;

	/**
	 * datePicker to be dismissed
	 */
	DatePickerDialog datePicker = null;

	/**
	 * Set by the load callbacks and reset by removeListeners. isReady needs drink logs and daily
	 * target; allDataLoaded needs all seven.
	 */
	boolean drinkLogsLoaded = false;
	boolean dailyTargetLoaded = false;
	boolean weightLoaded = false;
	boolean lifestyleLoaded = false;
	boolean weatherLoaded = false;
	boolean pregnancyLoaded = false;
	boolean nursingLoaded = false;

	/**
	 * Set in onPageSelected when a page other than 0 is selected before all data is present.
	 */
	private boolean pendingLoad = false;

	/**
	 * Filled by the query listeners or, for today, copied from the session data holder in
	 * reloadDay; each getter throws until its matching flag is true.
	 */
	DailyTarget dailyTarget = null;
	WeightEntry actualWeight = null;
	LifestyleEntry lifestyle = null;
	WeatherEntry weather = null;
	PregnancyEntry pregnancy = null;
	NursingEntry nursing = null;

	/**
	 * Reset to 0, 0 and an empty map in reloadDay before the drink listeners are attached, so
	 * totals start from zero on each reload.
	 */
	long drinkTotal = 0;
	long drinkCount = 0;
	HashMap<String, DrinkLog> drinkLogs = null;

	/**
	 * Reference under the profiles node for childKey, set by loadProfile.
	 */
	DatabaseReference profileRef = null;

	Query targetQuery = null;

	private Query weightQuery = null;
	private Query lifestyleQuery = null;
	private Query weatherQuery = null;
	private Query pregnancyQuery = null;
	private Query nursingQuery = null;
	private DatabaseReference drinksRef = null;

	/**
	 * For each query one kind is attached per load: a child listener when the session is offline,
	 * a value listener otherwise. removeListeners detaches both kinds.
	 */
	ValueEventListener targetListener = null;
	ChildEventListener targetChildListener = null;
	ValueEventListener profileListener = null;

	private ValueEventListener weightListener = null;
	private ChildEventListener weightChildListener = null;
	private ValueEventListener lifestyleListener = null;
	private ChildEventListener lifestyleChildListener = null;
	private ValueEventListener weatherListener = null;
	private ChildEventListener weatherChildListener = null;
	private ValueEventListener pregnancyListener = null;
	private ChildEventListener pregnancyChildListener = null;
	private ValueEventListener nursingListener = null;
	private ChildEventListener nursingChildListener = null;
	private ValueEventListener drinksListener = null;
	private ChildEventListener drinksChildListener = null;

	/**
	 * Timer for the offline paths; its 500 ms tasks are scheduled when a query starts and the
	 * timer is cancelled when data arrives or another query starts.
	 */
	Timer timeout = null;

	/**
	 * PartnerSync objects keyed by partner id; created on the first startSync, entries removed on
	 * a completed sync, and all stopped and dropped in removeListeners.
	 */
	HashMap<String, PartnerSync> partnerSyncs = null;
	Snackbar partnerSnackbar = null;
	Snackbar weatherSnackbar = null;
	/**
	 * Child key under the profiles reference; must be set before loadProfile runs.
	 */
	String childKey = null;

	// endregion fields

	// region static methods

	public static DiaryDayFragment newInstance(int pos, DiaryDayState diaryDay) {
		// Stores the position and, only when a day is given, its date as a long; onCreateView
		// rebuilds the day from that long if present, otherwise from the position.
		DiaryDayFragment frag = new DiaryDayFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, pos);
		if (diaryDay != null) {
			args.putLong(KEY_DIARYDAY, diaryDay.getDate().a);
		}
		frag.setArguments(args);
		return frag;
	}

	// endregion static methods

	// region lifecycle callbacks

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diary_day, container, false);

		// Read first because both ways of building the day below need it.
		position = getArguments().getInt(KEY_POSITION);

		if (getArguments().containsKey(KEY_DIARYDAY)) {
			// Logged in, the day is built with the live data holder's reminder; otherwise with the
			// cached one, and diaryDay stays null when the cached reminder is null.
			if (AppSession.isLoggedIn()) {

				diaryDay = DiaryDayFactory.create(new b_2(getArguments().getLong(
						KEY_DIARYDAY)), AppSession.getDataHolder().getReminder());
			} else {
				if (AppSession.getCachedDataHolder().getReminder() != null) {
					diaryDay = DiaryDayFactory.create(new b_2(getArguments().getLong(
							KEY_DIARYDAY)), AppSession.getCachedDataHolder().getReminder());
				}
				// should not or rarely happen
				Exception exception = new Exception(
						"DiaryDayFragment-1 has no loaded DataHolder for position (1999 = today): " +
								position + " reminder is " + (AppSession.getCachedDataHolder().getReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppSession.getDataHolderState() );
				// In the logged-out branch a non-fatal exception is reported every time, even when
				// the cached reminder allowed the day to be built; the message carries the
				// position, whether the reminder is null and the data holder state.
				ErrorLogger.prepare();
				Crashlytics.logException(exception);

			}
		} else {
			if (AppSession.isLoggedIn()) {
				diaryDay = DiaryDayFactory.create(position, AppSession.getDataHolder().getReminder());
			} else {
				if (AppSession.getCachedDataHolder().getReminder() != null) {
					diaryDay = DiaryDayFactory.create(position, AppSession.getCachedDataHolder().getReminder());
				}
				// should not or rarely happen
				Exception exception = new Exception(
						"DiaryDayFragment has no loaded DataHolder for position (1999 = today): " +
								position + " reminder is " + (AppSession.getCachedDataHolder().getReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppSession.getDataHolderState() );
				ErrorLogger.prepare();
				Crashlytics.logException(exception);
			}
		}

		// don't load days in the future (positions after 1999 = today)
		if (diaryDay != null) {
			// Returns the bare layout before any view field is set, so verticalPager, fab and
			// hostActivity stay null for future days. When diaryDay is null this check is skipped
			// and setup continues.
			if (diaryDay.isInFuture() || position > 1999) {
				return view;
			}
		}

		toolbarElevation = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);
		fabMarginBottom = getResources().getDimensionPixelSize(R.dimen.diary_fab_margin_bottom);
		fabSize = getResources().getDimensionPixelSize(R.dimen.diary_fab_size);

		isLargeScreen = DeviceUtils.isTablet(getContext());

		hostActivity = (DiaryHostActivity) getActivity();

		diaryFragment = (DiaryPagerController) getParentFragment();

		verticalPager = (ExtendedViewPager) view.findViewById(R.id.pager_vertical);

		background = view.findViewById(R.id.background);
		fab = view.findViewById(R.id.fab);

		// The fab starts hidden below the screen; it slides in once the basics are loaded.
		fab.setTranslationY((fabSize + fabMarginBottom) * 2);

		coordinator = (CoordinatorLayout) view.findViewById(R.id.coordinator);

		pagerAdapter =
				new DiaryPagerAdapter(getChildFragmentManager(), isLargeScreen);
		verticalPager.setAdapter(pagerAdapter);
		// Starts on page 1 without animation, matching the initial currentPage.
		verticalPager.setCurrentItem(1, false); // don't animate
		verticalPager.addOnPageChangeListener(this);
		verticalPager.setVerticalTransformListener(this);
		verticalPager.setLockScrollDownForLastItem(true);

		fab.setOnClickListener(new FabClickListener(this));

		// a locked day has no fab
		if (AppSession.isLoggedIn()) {
			// isDayLocked reads the live data holder, so it is only consulted when logged in.
			if (isDayLocked()) {
				fab.setVisibility(View.GONE);
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAdded()) {
			if (verticalPager != null) {
				if (AppSession.isLoggedIn()) {
					if (AppSession.isSyncEnabled()) {
						// While sync is enabled the inner pager is locked on resume; lockScroll
						// itself does nothing if a lock is already requested or this day is not
						// the parent pager's current item.
						lockScroll();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		// Cleared before the listeners go so any callback still in flight fails its loading check.
		loading = false;
		removeListeners();
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Dismissed here so the dialog does not stay on screen after the fragment is destroyed.
		if (datePicker != null && datePicker.isShowing()) {
			datePicker.dismiss();
		}

		super.onDestroy();
	}

	private boolean isDayLocked() {
		// Delegates to DiaryFragment.isDayLocked with the live data holder, position and date;
		// diaryDay must not be null here.
		return DiaryFragment.isDayLocked(getContext(), AppSession.getDataHolder(), position,
				diaryDay.getDate());
	}

	// endregion lifecycle callbacks

	// region datasource methods

	public final void removeListeners() {

		// Cancel and purge so no pending timeout task fires after the listeners are gone.
		if (timeout != null) {
			timeout.cancel();
			timeout.purge();
		}

		// Both listener kinds are detached because which one was attached depended on the offline
		// state at load time; each query field is then set to null.
		if (targetQuery != null) {
			if (targetListener != null) {
				targetQuery.removeEventListener(targetListener);
			}
			if (targetChildListener != null) {
				targetQuery.removeEventListener(targetChildListener);
			}
			targetQuery = null;
		}

		if (profileRef != null) {
			if (profileListener != null) {
				profileRef.removeEventListener(profileListener);

			}
			profileRef = null;
		}

		if (weightQuery != null) {
			if (weightListener != null) {
				weightQuery.removeEventListener(weightListener);
			}
			if (weightChildListener != null) {
				weightQuery.removeEventListener(weightChildListener);
			}
			weightQuery = null;
		}
		if (lifestyleQuery != null) {
			if (lifestyleListener != null) {
				lifestyleQuery.removeEventListener(lifestyleListener);
			}
			if (lifestyleChildListener != null) {
				lifestyleQuery.removeEventListener(lifestyleChildListener);
			}
			lifestyleQuery = null;
		}
		if (weatherQuery != null) {
			if (weatherListener != null) {
				weatherQuery.removeEventListener(weatherListener);
			}
			if (weatherChildListener != null) {
				weatherQuery.removeEventListener(weatherChildListener);
			}
			weatherQuery = null;
		}
		if (pregnancyQuery != null) {
			if (pregnancyListener != null) {
				pregnancyQuery.removeEventListener(pregnancyListener);
			}
			if (pregnancyChildListener != null) {
				pregnancyQuery.removeEventListener(pregnancyChildListener);
			}
			pregnancyQuery = null;
		}
		if (nursingQuery != null) {
			if (nursingListener != null) {
				nursingQuery.removeEventListener(nursingListener);
			}
			if (nursingChildListener != null) {
				nursingQuery.removeEventListener(nursingChildListener);
			}
			nursingQuery = null;
		}
		if (drinksRef != null) {
			if (drinksListener != null) {
				drinksRef.removeEventListener(drinksListener);
			}
			if (drinksChildListener != null) {
				drinksRef.removeEventListener(drinksChildListener);
			}
		}

		// Resetting the flags makes isReady and allDataLoaded false until the next load, and makes
		// the getters throw; the loaded values themselves are kept.
		dailyTargetLoaded = false;
		weightLoaded = false;
		lifestyleLoaded = false;
		weatherLoaded = false;
		pregnancyLoaded = false;
		nursingLoaded = false;
		drinkLogsLoaded = false;

		// All running partner syncs are stopped; startSync creates a new map on demand.
		if (partnerSyncs != null) {
			for (PartnerSync sync : partnerSyncs.values()) {
				sync.stop();
			}
			partnerSyncs.clear();
			partnerSyncs = null;
		}
	}

	@Override
	public final void togglePage() {
		// Does nothing when detached, mid-slide, before the basics are loaded, or for a locked
		// day. Swaps pages 0 and 1; on page 2 only onPageEnter runs.
		if (verticalPager != null) {

			if (!isAdded()) {
				return;
			}

			// avoid double execute
			if (slideInProgress) {
				return;
			}

			if (!isReady()) {
				return;
			}

			if (isDayLocked()) {
				return;
			}

			// scrollLocked is cleared before each programmatic page change, as in setPage and
			// handleBackPress.
			if (currentPage == 0) {
				verticalPager.scrollLocked = false;
				verticalPager.setCurrentItem(1);
			} else if (currentPage == 1) {
				verticalPager.scrollLocked = false;
				verticalPager.setCurrentItem(0);
			}

			// ViewPager.setCurrentItem updates the current item at once, so this reaches the page
			// being switched to.
			getCurrentFragment().onPageEnter();
		}
	}

	@Override
	public final boolean handleBackPress() {
		// Returns true when the press was consumed: pages 0 and 2 go back to page 1. On page 1,
		// with no pager, or when detached it returns false so the host handles the press.
		boolean useCustomHandling = false;

		if (verticalPager != null) {
			if (!isAdded()) {
				return false;
			}

			// consume back presses while sliding
			if (slideInProgress) {
				// A press during a slide is swallowed so the pager is not moved mid-animation.
				return true;
			}

			if (currentPage == 0 || currentPage == 2) {
				useCustomHandling = true;
				verticalPager.scrollLocked = false;
				verticalPager.setCurrentItem(1);
			}
		}

		return useCustomHandling;
	}

	@Override
	public final void refreshCurrent() {
		getCurrentFragment();
	}

	@Override
	public final void onDataRefresh() {
		// Only for today, and it notifies page 1 whichever page is visible.
		if (diaryDay.isToday()) {
			if (isAdded()) {
				getPageFragment(1).onScrollDone();
			}
		}
	}

	/**
	 * reload the full day (not only data)
	 */
	@Override
	public final void reloadDay() {

		// Without a host, day, pager, context or a live activity nothing can load, so loading is
		// cleared and nothing else happens.
		if (hostActivity == null || diaryDay == null || verticalPager == null ||
				getContext() == null ||
				getActivity() == null ||
				getActivity().isFinishing()) {
			loading = false;
			return;
		}

		loading = true;

		// Computed before removeListeners; the lock state decides whether data is loaded at all.
		boolean dayLocked = isDayLocked();

		removeListeners();

		// A locked day only hides the fab; no queries are started and loading stays true.
		if (!dayLocked) {
			lockScroll();
		} else {
			fab.setVisibility(View.GONE);
		}

		// reload
		diaryDay = DiaryDayFactory.create(diaryDay.getDate(), AppSession.getDataHolder().getReminder());

		// diaryDay has just been rebuilt from the same date with the current reminder, and the
		// title is computed from the new object.
		hostActivity.setToolbarTitle(StringUtils.getDiaryDayTitle(getContext(), diaryDay, AppSession.getDataHolder()
				.getReminder()));

		// A locked day gets no back listener and never enables the drawer.
		hostActivity.setBackListener(dayLocked ? null : new DrawerBackListener(this));

		// enable drawer only on the main page
		hostActivity.setDrawerEnabled(
				currentPage == 1 && !dayLocked);

		final DiaryDayDrinkLogsListener fragment = getCurrentFragment();
		fragment.setDayLocked(dayLocked);
		if (!dayLocked) {
			fragment.reload();
			// Keeps the inner pager locked until onBasicsLoaded unlocks it.
			setScrollLocked(true);

			AnalyticsTracker2.startTrace(diaryDay, "diary_day_load_basics");

			// today's targets are already held by the data holder
			if (diaryDay.isToday()) {
				// For today all six non-drink entries are copied from the data holder and flagged,
				// so only the drink logs are queried; onDrinkLogsLoaded then goes straight to
				// onBasicsLoaded and loadNextData finds nothing to load.
				dailyTarget = AppSession.getDataHolder().dailyTarget;
				dailyTargetLoaded = true;
				actualWeight = AppSession.getDataHolder().weight;
				weightLoaded = true;
				lifestyle = AppSession.getDataHolder().lifestyle;
				lifestyleLoaded = true;
				weather = AppSession.getDataHolder().weather;
				weatherLoaded = true;
				pregnancy = AppSession.getDataHolder().pregnancy;
				pregnancyLoaded = true;
				nursing = AppSession.getDataHolder().nursing;
				nursingLoaded = true;
			}

			// Stops here if loading was cleared or the fragment detached.
			if (!loading || !isAdded()) {
				return;
			}

			AnalyticsTracker2.startTrace(diaryDay, "diary_day_drinks_query");

			if (drinksRef != null) {
				if (drinksListener != null) {
					drinksRef.removeEventListener(drinksListener);
				}
				if (drinksChildListener != null) {
					drinksRef.removeEventListener(drinksChildListener);
				}
			}

			if (timeout != null) {
				timeout.cancel();
			}

			// The drink logs for this date are read from the reference DatabaseQueries gives for
			// it.
			drinksRef = DatabaseQueries.getDrinkLogsRef(diaryDay.getDate());

			// The map and totals are reset before any drink listener is attached so the listeners
			// start from empty.
			drinkLogs = new HashMap<>();
			drinkTotal = 0;
			drinkCount = 0;
			drinksChildListener = new DrinksChildListener(this);

			// Offline, the child listener is paired with a DrinksTimeoutTask after 500 ms. Online,
			// a one-shot value listener is added next to the child listener.
			if (AppSession.isOffline()) {
				timeout = new Timer();
				timeout.schedule(new DrinksTimeoutTask(this), 500);

				drinksRef.addChildEventListener(drinksChildListener);
			} else {
				drinksListener = new DrinksValueListener(this);

				drinksRef.addChildEventListener(drinksChildListener);
				drinksRef.addListenerForSingleValueEvent(drinksListener);
			}
		}

	}

	@Override
	public final boolean isReady() {
		// Basics are drink logs plus daily target; for today the target is already flagged in
		// reloadDay, so only the drink logs count.
		return drinkLogsLoaded && dailyTargetLoaded;
	}

	@Override
	public final void stopLoading() {

		// Cleared first so any pending step returns at its loading check even if the cleanup below
		// is skipped.
		loading = false;

		// The rest needs an attached fragment and a live activity.
		if (!isAdded() || hostActivity == null ||
					diaryDay == null ||
						getContext() == null ||
						getActivity() == null ||
						getActivity().isFinishing()) {
			return;
		}

		removeListeners();

		// Cancels every trace name the load methods can start, whichever were running.
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_target_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_load_targets");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_load_basics");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_weight_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_lifestyle_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_weather_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_pregnant_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_nursing_query");
		AnalyticsTracker2.cancelTrace(diaryDay, "diary_day_drinks_query");

		getCurrentFragment().stop();

		// Tells the parent this day's load stopped.
		if (diaryFragment != null) {
			diaryFragment.onDayLoadStopped(diaryDay);
		}
	}

	@Override
	public final DiaryDayState getDiaryDay() {
		return diaryDay;
	}

	@Override
	public final int getPosition() {
		return position;
	}

	@Override
	public final DiaryPagerController getDiaryFragment() {
		return diaryFragment;
	}

	@Override
	public final DiaryDayDrinkLogsListener getVisiblePage() {
		return getCurrentFragment();
	}

	@Override
	public final void setPage(int page, boolean animated) {

		if (verticalPager == null) {
			return;
		}

		if (!isAdded()) {
			return;
		}

		// Cleared so the programmatic change below is not blocked by a load lock.
		verticalPager.scrollLocked = false;

		verticalPager.setCurrentItem(page, animated);
	}

	@Override
	public final void setScrollLocked(boolean locked) {

		if (verticalPager == null) {
			return;
		}

		// Sets the inner pager's flag directly; ignored when there is no pager.
		if (locked) {
			verticalPager.scrollLocked = true;
		} else {
			verticalPager.scrollLocked = false;
		}
	}

	@Override
	public final boolean isLoading() {
		return loading;
	}

	@Override
	public final int getCurrentPageIndex() {
		// -1 when there is no pager, as for future days.
		if (verticalPager == null) {
			return -1;
		}
		return verticalPager.getCurrentItem();
	}

	// endregion datasource methods

	// region methods

	/**
	 * locks scrolling of the vertical pager once per load
	 */
	private void lockScroll() {
		// Locks at most once per load; onBasicsLoaded clears lockRequested so the next load can
		// lock again.
		if (lockRequested) {
			return;
		}

		if (!isAdded()) {
			return;
		}

		if (verticalPager == null) {
			return;
		}

		// only lock when the positions match
		if (diaryFragment != null && diaryFragment.getPager() != null && position != diaryFragment.getPager().getCurrentItem()) {
			return;
		}

		lockRequested = true;

		verticalPager.scrollLocked = true;
	}

	@Override
	public final void onUnlocked() {
		// After an unlock the fab is shown again and the day is reloaded, now taking the data path
		// in reloadDay.
		fab.setVisibility(View.VISIBLE);
		reloadDay();
		Snackbar.make(coordinator, R.string.dialog_watch_to_unlock_day_successful_unlocked,
				Snackbar.LENGTH_LONG).show();
	}

	// endregion methods

	// region page change callbacks

	@Override
	public final void onPageSelected(int position) {

		// Needs the host, drawer, drawer helper, parent pager and an attached fragment; otherwise
		// the selection is ignored.
		if (hostActivity != null && diaryFragment != null && hostActivity.getDrawer() != null
				&& hostActivity.getDrawerHelper() != null && diaryFragment.getPager() != null
				&& isAdded()) {
			// The selected page is told whether this is the first selection, whether the basics
			// are loaded and whether everything is.
			boolean allLoaded = allDataLoaded();

			getPageFragment(position)
					.setBasicsReady(firstLoad, isReady(), allLoaded);

			// With everything loaded the page can use the targets at once; otherwise selecting
			// page 0 starts the query chain, for example with weight missing loadNextData starts
			// loadWeightQuery.
			if (allLoaded) {
				getPageFragment(position)
						.onTargetsDone();
			} else if (position == 0) {
				// page is visible, load data of page
				loadNextData();
			}

			if (position != 0 && !allLoaded) {
				pendingLoad = true;
			}

			if (firstLoad) {
				firstLoad = false;
			}

			// The drawer and the parent pager are only usable on page 1; on any other page the
			// drawer is locked closed and the parent pager frozen, so the user must return to page
			// 1 before changing day.
			if (position == 1) {
				// unlock drawer when we scroll to index 1
				hostActivity.getDrawerHelper().getDrawerLayout()
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				// also enable pager scroll
				diaryFragment.getPager().scrollLocked = false;
			} else {
				// lock drawer
				hostActivity.getDrawerHelper().getDrawerLayout()
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				// also disable pager scroll
				diaryFragment.getPager().scrollLocked = true;
			}

			// Page 1 hides the fab below; pages 0 and 2 bring it to 0. The icon set through
			// setFabIcon goes to the parent's toolbar.
			if (position == 1) {
				setFabIcon(R.drawable.md_goal_24dp);
				fab.setTranslationY((fabSize + fabMarginBottom) * 2);
				background.setAlpha(1);
			} else if (position == 0) {
				setFabIcon(R.drawable.md_check_24dp);
				fab.setTranslationY(0);
				background.setAlpha(1);
			} else if (position == 2){
				fab.setTranslationY(0);
				background.setAlpha(1);
				setFabIcon(R.drawable.md_sort_24dp);
			}

			// Enables the host's drawer only on page 1.
			hostActivity.setDrawerEnabled(position == 1);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// currentPage is updated only on the settling-to-idle transition, when a scroll has come
		// to rest; onBasicsLoaded assigns currentPage itself alongside its non-animated setPage
		// calls.
		if (this.scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
			if (verticalPager == null || diaryFragment == null) {
				return;
			}
			if (!isAdded()) {
				return;
			}
			final int newCurrentPage = verticalPager.getCurrentItem();
			this.currentPage = newCurrentPage;
			getPageFragment(newCurrentPage);
		}
		// Kept for comparison on the next call.
		this.scrollState = state;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
	                           int positionOffsetPixels) {

	}

	// endregion page change callbacks

	// region temp_load

	final void onBasicsLoaded() {
		// avoid reload after fragment moved away from pager
		if (!loading || !isAdded()) {
			// Returns when the load was stopped or the fragment detached, and again below until
			// both drink logs and daily target are loaded, since either callback can arrive first.
			return;
		}

		if (!isReady()) {
			return;
		}

		AnalyticsTracker2.stopTrace(diaryDay, "diary_day_load_basics");

		// The parent pager stays frozen unless page 1 is shown; the inner pager is released from
		// the load lock.
		if (currentPage != 1) {
			diaryFragment.getPager().scrollLocked = true;
		} else {
			diaryFragment.getPager().scrollLocked = false;
		}

		verticalPager.scrollLocked = false;

		if (isAdded()) {

			// Allows the next load to lock again.
			lockRequested = false;

			if (verticalPager != null) {
				// Slides the fab up over 300 ms when page 0 is not shown.
				if (verticalPager.getCurrentItem() != 0) {
					fab.setVisibility(View.VISIBLE);
					fab.clearAnimation();
					fab.animate().translationY(0).setDuration(300).start();
				}
			}
		}

		getCurrentFragment().onBasicsDone();

		// A page requested by the parent is applied here: a pending first page forces page 0, and
		// any other pending page besides 1 is taken and shown. Both paths return without
		// onDayLoaded, and the resulting onPageSelected decides whether to start the remaining
		// queries.
		if (diaryFragment.hasPendingFirstPage(false)) {
			currentPage = 0;
			diaryFragment.getPendingPage(true);
			setPage(0, false);
			return;
		} else if(diaryFragment.getPendingPage(false) != 1) {
			// set the view pager to the requested page
			currentPage = diaryFragment.getPendingPage(true);
			setPage(currentPage, false);
			return;
		}

		// Page 0 is already visible, so its data is loaded now.
		if (currentPage == 0) {
			loadNextData();
		}

		if (diaryFragment != null) {
			// Tells the parent the basics of this day are loaded.
			diaryFragment.onDayLoaded(diaryDay);
		}
	}

	private void loadNextData() {

		// Picks the first missing entry in the fixed order weight, lifestyle, weather, pregnancy,
		// nursing; each on*Loaded callback starts the next one and onNursingLoaded ends with
		// onTargetsLoaded. With all five flagged it goes straight to onTargetsLoaded.
		if (!loading || !isAdded()) {
			return;
		}

		if (!weightLoaded) {
			AnalyticsTracker2.startTrace(diaryDay, "diary_day_load_targets");
			loadWeightQuery();
		} else if (!lifestyleLoaded) {
			loadLifestyleQuery();
		} else if (!weatherLoaded) {
			loadWeatherQuery();
		} else if (!pregnancyLoaded) {
			loadPregnancyQuery();
		} else if (!nursingLoaded) {
			loadNursingQuery();
		} else {
			onTargetsLoaded();
		}
	}

	final void onTargetsLoaded() {

		// The timer is cancelled first, even when the load was stopped.
		if (timeout != null) {
			timeout.cancel();
		}

		// avoid reload after fragment moved away from pager
		if (!loading || !isAdded()) {
			return;
		}

		// All seven flags are required, drink logs and daily target included.
		if (!allDataLoaded()) {
			return;
		}

		AnalyticsTracker2.stopTrace(diaryDay, "diary_day_load_targets");

		getCurrentFragment().onTargetsDone();
	}

	final void onDrinkLogsLoaded() {

		if (timeout != null) {
			timeout.cancel();
		}

		AnalyticsTracker2.stopTrace(diaryDay, "diary_day_drinks_query");

		// Flagged before the branch so isReady can succeed in onBasicsLoaded.
		drinkLogsLoaded = true;

		// Today's target was flagged in reloadDay, so the basics are complete; other days still
		// need the target query, started only while loading.
		if (diaryDay.isToday()) {
			// today's daily target is already held by the data holder
			onBasicsLoaded();
		} else if (loading) {
			loadTargetQuery();
		}
	}

	/**
	 * Queries the daily target for this day. Unlike the other loaders it schedules no timeout
	 * task: offline it attaches a child listener, online a value listener that stays attached
	 * until removeListeners.
	 */
	private void loadTargetQuery() {

		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_target_query");

		if (targetQuery != null) {
			if (targetListener != null) {
				targetQuery.removeEventListener(targetListener);
			}
			if (targetChildListener != null) {
				targetQuery.removeEventListener(targetChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		targetQuery = DatabaseQueries.getDailyTargetQuery(diaryDay.getDate());

		if (AppSession.isOffline()) {
			targetChildListener = new TargetChildListener(this);
			targetQuery.addChildEventListener(targetChildListener);
		} else {
			targetListener = new TargetValueListener(this);
			targetQuery.addValueEventListener(targetListener);
		}
	}

	final void loadProfile() {

		if (!loading || !isAdded()) {
			return;
		}

		// Any earlier profile listener is detached so only one stays attached.
		if (profileRef != null && profileListener != null) {
			profileRef.removeEventListener(profileListener);
		}

		// childKey must be set; the listener stays attached until removeListeners.
		profileRef = DatabaseQueries.getProfilesRef().child(childKey);
		profileListener = new ProfileValueListener(this);
		profileRef.addValueEventListener(profileListener);
	}

	/**
	 * Flags the target and tries onBasicsLoaded, which still waits for the drink logs if they are
	 * missing.
	 */
	final void onDailyTargetLoaded() {
		AnalyticsTracker2.stopTrace(diaryDay, "diary_day_target_query");
		dailyTargetLoaded = true;
		onBasicsLoaded();
	}

	/**
	 * Each of these callbacks cancels the timer so its timeout task cannot also fire, sets its
	 * flag, and starts the next query in the order loadNextData uses.
	 */
	final void onWeightLoaded() {
		if (timeout != null) {
			timeout.cancel();
		}
		weightLoaded = true;
		loadLifestyleQuery();
	}

	final void onLifestyleLoaded() {
		if (timeout != null) {
			timeout.cancel();
		}
		lifestyleLoaded = true;
		loadWeatherQuery();
	}

	final void onWeatherLoaded() {
		if (timeout != null) {
			timeout.cancel();
		}
		weatherLoaded = true;
		loadPregnancyQuery();
	}

	final void onPregnancyLoaded() {
		if (timeout != null) {
			timeout.cancel();
		}
		pregnancyLoaded = true;
		loadNursingQuery();
	}

	final void onNursingLoaded() {
		if (timeout != null) {
			timeout.cancel();
		}
		nursingLoaded = true;
		onTargetsLoaded();
	}

	/**
	 * Queries the weight entry with the greatest key not above this day's key, so a day without
	 * its own entry uses the latest earlier one. Offline a child listener is paired with a 500 ms
	 * WeightTimeoutTask; online a value listener stays attached until removeListeners.
	 */
	private void loadWeightQuery() {

		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_weight_query");

		// The previous query's listeners are detached before the query is replaced.
		if (weightQuery != null) {
			if (weightListener != null) {
				weightQuery.removeEventListener(weightListener);
			}
			if (weightChildListener != null) {
				weightQuery.removeEventListener(weightChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		// latest entry up to this day
		weightQuery =
				DatabaseQueries.getWeightsRef().orderByKey().endAt(
						DatabaseQueries.getDayKey(
								diaryDay.getDate())).limitToLast(1);

		if (AppSession.isOffline()) {
			timeout = new Timer();
			timeout.schedule(new WeightTimeoutTask(this), 500);

			weightChildListener = new WeightChildListener(this);
			weightQuery.addChildEventListener(weightChildListener);
		} else {

			weightListener = new WeightValueListener(this);

			weightQuery.addValueEventListener(weightListener);
		}
	}

	/**
	 * Same pattern as loadWeightQuery for the lifestyle entry, followed by onLifestyleLoaded.
	 */
	final void loadLifestyleQuery() {
		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_lifestyle_query");

		if (lifestyleQuery != null) {
			if (lifestyleListener != null) {
				lifestyleQuery.removeEventListener(lifestyleListener);
			}
			if (lifestyleChildListener != null) {
				lifestyleQuery.removeEventListener(lifestyleChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		// Latest lifestyle entry whose key is not above this day's key.
		lifestyleQuery =
				DatabaseQueries.getLifestylesRef().orderByKey().endAt(
						DatabaseQueries.getDayKey(
								diaryDay.getDate())).limitToLast(1);

		if (AppSession.isOffline()) {
			timeout = new Timer();
			timeout.schedule(new LifestyleTimeoutTask(this), 500);

			lifestyleChildListener = new LifestyleChildListener(this);
			lifestyleQuery.addChildEventListener(lifestyleChildListener);
		} else {

			lifestyleListener = new LifestyleValueListener(this);

			lifestyleQuery.addValueEventListener(lifestyleListener);
		}
	}

	/**
	 * Same pattern for the weather entry, with a WeatherTimeoutTask when offline.
	 */
	final void loadWeatherQuery() {
		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_weather_query");

		if (weatherQuery != null) {
			if (weatherListener != null) {
				weatherQuery.removeEventListener(weatherListener);
			}
			if (weatherChildListener != null) {
				weatherQuery.removeEventListener(weatherChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		// Latest weather entry whose key is not above this day's key.
		weatherQuery =
				DatabaseQueries.getWeathersRef().orderByKey().endAt(
						DatabaseQueries.getDayKey(
								diaryDay.getDate())).limitToLast(1);

		if (AppSession.isOffline()) {
			timeout = new Timer();
			timeout.schedule(new WeatherTimeoutTask(this), 500);

			weatherChildListener = new WeatherChildListener(this);
			weatherQuery.addChildEventListener(weatherChildListener);
		} else {

			weatherListener = new WeatherValueListener(this);

			weatherQuery.addValueEventListener(weatherListener);
		}
	}

	/**
	 * Same pattern for the pregnancy entry, with a PregnancyTimeoutTask when offline.
	 */
	final void loadPregnancyQuery() {
		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_pregnant_query");

		if (pregnancyQuery != null) {
			if (pregnancyListener != null) {
				pregnancyQuery.removeEventListener(pregnancyListener);
			}
			if (pregnancyChildListener != null) {
				pregnancyQuery.removeEventListener(pregnancyChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		// Latest pregnancy entry whose key is not above this day's key.
		pregnancyQuery =
				DatabaseQueries.getPregnanciesRef().orderByKey().endAt(
						DatabaseQueries.getDayKey(
								diaryDay.getDate())).limitToLast(1);

		if (AppSession.isOffline()) {
			timeout = new Timer();
			timeout.schedule(new PregnancyTimeoutTask(this), 500);

			pregnancyChildListener = new PregnancyChildListener(this);
			pregnancyQuery.addChildEventListener(pregnancyChildListener);
		} else {

			pregnancyListener = new PregnancyValueListener(this);

			pregnancyQuery.addValueEventListener(pregnancyListener);
		}
	}

	/**
	 * Same pattern for the nursing entry, the last in the chain.
	 */
	final void loadNursingQuery() {
		if (!loading || !isAdded()) {
			return;
		}

		AnalyticsTracker2.startTrace(diaryDay, "diary_day_nursing_query");

		if (nursingQuery != null) {
			if (nursingListener != null) {
				nursingQuery.removeEventListener(nursingListener);
			}
			if (nursingChildListener != null) {
				nursingQuery.removeEventListener(nursingChildListener);
			}
		}

		if (timeout != null) {
			timeout.cancel();
		}

		// Latest nursing entry whose key is not above this day's key.
		nursingQuery =
				DatabaseQueries.getNursingsRef().orderByKey().endAt(
						DatabaseQueries.getDayKey(
								diaryDay.getDate())).limitToLast(1);

		if (AppSession.isOffline()) {
			timeout = new Timer();
			timeout.schedule(new NursingTimeoutTask(this), 500);

			nursingChildListener = new NursingChildListener(this);
			nursingQuery.addChildEventListener(nursingChildListener);
		} else {

			nursingListener = new NursingValueListener(this);

			nursingQuery.addValueEventListener(nursingListener);
		}
	}

	private boolean allDataLoaded() {
		// All seven flags, so a missing drink-log load also counts as not loaded.
		return dailyTargetLoaded && weightLoaded && lifestyleLoaded && weatherLoaded &&
				pregnancyLoaded && nursingLoaded && drinkLogsLoaded;
	}

	private void setFabIcon(final int iconRes) {
		if (animator == null) {
			// Built once: animates an int from 0 to 234-96, that is 138, over 500 ms with a
			// decelerating curve, and each value becomes the toolbar icon's alpha.
			animator = ValueAnimator.ofInt(0, 234-96);
			animator.setDuration(500);
			animator.setInterpolator(new DecelerateInterpolator(2.0f));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator _animator) {
					diaryFragment.getToolbar().getIcon().setAlpha((int) _animator.getAnimatedValue());
				}
			});
		}

		diaryFragment.getToolbar().setIcon(iconRes);
		// mutate gives this icon its own state, so the alpha changes do not reach other users of
		// the same drawable.
		diaryFragment.getToolbar().getIcon().mutate();
		// Each call starts the new icon fully transparent and restarts the shared animator.
		diaryFragment.getToolbar().getIcon().setAlpha(0);
		animator.start();
	}

	@Override
	public final UnitAccessor getUserProfile() {
		// Comes from the live data holder, not from this day's data.
		return AppSession.getDataHolder().getProfile();
	}

	// region target getters

	@Override
	public final WeightEntry getActualWeight() {
		// Each getter throws until its flag is set; because removeListeners resets the flags, a
		// call during a reload throws too.
		if (!weightLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getActualWeight() called but was not" +
							" yet loaded");
		}
		return actualWeight;
	}

	@Override
	public final LifestyleEntry getLifestyle() {
		if (!lifestyleLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getLifestyle() called but was not" +
							" yet loaded");
		}
		return lifestyle;
	}

	@Override
	public final WeatherEntry getWeather() {
		if (!weatherLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getWeather() called but was not" +
							" yet loaded");
		}
		return weather;
	}

	@Override
	public final PregnancyEntry getPregnancy() {
		if (!pregnancyLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getPregnancy() called but was not" +
							" yet loaded");
		}
		return pregnancy;
	}

	@Override
	public final NursingEntry getNursing() {
		if (!nursingLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getNursing() called but was not" +
							" yet loaded");
		}
		return nursing;
	}

	@Override
	public final DailyTarget getDailyTarget() {
		if (!dailyTargetLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.calculateWeatherAmount() called but " +
							"dailyTarget was not yet loaded");
		}
		return dailyTarget;
	}

	// endregion target getters

	@Override
	public final HashMap<String, DrinkLog> getDrinkLogsOfToday() {
		if (!drinkLogsLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet" +
							" loaded");
		}
		// Returns the field itself, so the caller sees later changes to the map.
		return drinkLogs;
	}

	@Override
	public final long getDrinkTotal() {
		if (!drinkLogsLoaded) {
			throw new RuntimeException(
					"Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet" +
							" loaded");
		}
		return drinkTotal;
	}

	// endregion temp_load

	// region partner sync

	@Override
	public final void startSync(String partnerId) {
		// An empty id is rejected, and an id that is already syncing is not restarted.
		if (TextUtils.isEmpty(partnerId)) {
			throw new RuntimeException(
					"can not sync get empty partner-id");
		}
		if (isSyncing(partnerId)) {
			LogHelper.debug(TAG, "tried to restart sync");
			return;
		}
		if (partnerSyncs == null) {
			partnerSyncs = new HashMap<>();
		}
		// One PartnerSync per partner id, reused across restarts.
		PartnerSync sync = partnerSyncs.get(partnerId);
		if (sync == null) {
			sync = new PartnerSync();
			partnerSyncs.put(partnerId, sync);
		}
		// Starts with the activity, the id, this day's date as a long, the id again, and this
		// fragment as the listener.
		sync.start(getActivity(), partnerId, diaryDay.getDate().a, partnerId, this);
	}

	@Override
	public final boolean isSyncing(String partnerId) {
		if (TextUtils.isEmpty(partnerId)) {
			throw new RuntimeException(
					"can not sync get empty partner-id");
		}
		// For today a sync running in the parent counts as syncing for every partner.
		if (diaryDay.isToday() && diaryFragment.isPartnerSyncRunning()) {
			return true;
		}
		if (partnerSyncs == null) {
			return false;
		}
		PartnerSync sync = partnerSyncs.get(partnerId);
		// False for an id without an entry.
		return sync != null && sync.syncing;
	}

	@Override
	public final void onPartnersChanged() {
		// Forwarded only while loading.
		if (loading) {
			getCurrentFragment().onPartnersChanged();
		}
	}

	@Override
	public final void onSyncFailed(List<String> reasons) {
		if (loading) {
			getCurrentFragment().onSyncFailed(reasons);
			showSyncProblem(reasons);
		}
	}

	@Override
	public final void onSyncResult(List<String> completedSyncs,
	                               List<String> notCompletedSyncs,
	                               Object data) {
		// Only the first completed id is handled; an empty list or an empty first id throws.
		if (completedSyncs.size() > 0 && !TextUtils.isEmpty(completedSyncs.get(0))) {

			final String completedSync = completedSyncs.get(0);

			if (partnerSyncs != null) {
				partnerSyncs.remove(completedSync);
			}

			if (loading) {
				// The page learns whether any sync did not complete, and the failed ones are
				// listed in a snackbar.
				getCurrentFragment().onSyncResult(completedSync, notCompletedSyncs.size() > 0);
				showSyncProblem(notCompletedSyncs);
			}
		} else {
			throw new RuntimeException("can proceed sync get empty partner-id");
		}
	}

	private void showSyncProblem(List<String> notCompletedSyncs) {
		// Nothing is shown for a null or empty list.
		if (notCompletedSyncs == null) {
			return;
		}
		if (notCompletedSyncs.size() > 0) {
			if (partnerSnackbar != null) {
				partnerSnackbar.dismiss();
			}

			StringBuilder names = new StringBuilder();

			// Joins the display names of known partners with ", " and skips unknown ids; for ids a
			// and b with only b known, only b's name appears.
			for (int i = 0; i < notCompletedSyncs.size(); i++) {
				final PartnerConnection connection = PartnerConnections.get(notCompletedSyncs.get(i));
				if (connection != null) {
					if (names.length() > 0) {
						names.append(", ");
					}
					names.append(connection.getDisplayName());
				}
			}

			// Replaces any earlier partner snackbar; the details action gets the full list,
			// unknown ids included.
			partnerSnackbar = Snackbar
						.make(coordinator,
						getString(R.string.partner_app_sync_problem, names.toString()),
						Snackbar.LENGTH_LONG);
			partnerSnackbar.setAction(R.string.dialog_button_details,
					new SyncProblemClickListener(this, notCompletedSyncs));
			partnerSnackbar.show();
		}
	}

	// endregion partner sync

	// region weather

	@Override
	public final void onWeatherReceived(WeatherEntry weatherEntry) {
		showWeatherMessage(weatherEntry);
	}

	@Override
	public final void onWeatherResult(boolean success, WeatherEntry weatherEntry) {

		if (success) {
			showWeatherMessage(weatherEntry);
		} else {
			// A failure shows an error snackbar only while attached and loading, replacing any
			// earlier weather snackbar.
			if (isAdded() && loading) {
				if (weatherSnackbar != null) {
					weatherSnackbar.dismiss();
				}
				weatherSnackbar = Snackbar.make(coordinator,
						R.string.weather_forecast_error_message, Snackbar.LENGTH_LONG);
				weatherSnackbar.show();
			}
		}
	}

	private void showWeatherMessage(WeatherEntry weatherEntry) {
		if (isAdded() && loading) {
			// clear existing snackbar if present
			if (weatherSnackbar != null) {
				weatherSnackbar.dismiss();
			}
			// Without a temperature nothing is shown or stored.
			if (weatherEntry != null && weatherEntry.getTemperature() != null) {
				// mark the message as shown
				weatherEntry.setNewAutoWeatherShownToUser(true);
				// store the weather for the current day
				ReminderTimeAccessor r = AppSession.getDataHolder().getReminder();
				// The weather is stored under the date createCurrent gives for now and the
				// reminder, not under this fragment's day, after being marked as shown.
				DiaryDayState newDiaryDay = DiaryDayFactory.createCurrent(b_2.a(), r);
				DatabaseQueries.getWeatherRef(
						newDiaryDay.getDate()).setValue(weatherEntry);

				// The message carries the formatted temperature in the profile's unit and the
				// place name, or ".." when it is empty.
				weatherSnackbar = Snackbar.make(coordinator,
						getString(R.string.weather_forecast_received_message,
								AmountSuffixes.format(WeatherEntry.getTemperatureSafely(weatherEntry),
										UnitAccessor.getUnitSafely(AppSession.getDataHolder().getProfile())),
								TextUtils.isEmpty(weatherEntry.getPlaceName()) ? ".." : weatherEntry
										.getPlaceName()),
						Snackbar.LENGTH_LONG);
				weatherSnackbar.show();
			}
		}
	}

	// endregion weather

	// region full refresh

	@Override
	public final void onDataChanged(DataSnapshot snapshot) {
		// Ignored when not loading.
		if (!loading) {
			return;
		}

		if (!isAdded()) {
			// fragment is not attached
			return;
		}

		final String key = snapshot.getKey();
		// Profile changes reach any day; target, weight, lifestyle and weather changes only matter
		// for today, whose values come from the data holder.
		if (TextUtils.equals(key, "prof")) {
			getCurrentFragment().onTargetChanged();
			AppSession.getDataHolder().getProfile();
		} else if (diaryDay.isToday()) {
			// target related changes
			if (TextUtils.equals(key, "trgt")) {
				dailyTarget = AppSession.getDataHolder().dailyTarget;
				getCurrentFragment().onTargetChanged();
			} else if (TextUtils.equals(key, "wgt")) {
				actualWeight = AppSession.getDataHolder().weight;
				getCurrentFragment().onTargetChanged();
			} else if (TextUtils.equals(key, "lfstl")) {
				lifestyle = AppSession.getDataHolder().lifestyle;
				getCurrentFragment().onTargetChanged();
			} else if (TextUtils.equals(key, "wtr")) {
				weather = AppSession.getDataHolder().weather;

				// An automatic weather entry not yet shown gets its message; showWeatherMessage
				// marks it as shown and stores it, so the message is not repeated.
				if (diaryDay != null && diaryDay.isToday() &&
						WeatherEntry.getIsAutoSafely(weather) &&
						!WeatherEntry.getNewAutoWeatherShownToUserSafely(weather)) {
					showWeatherMessage(weather);
				}

				getCurrentFragment().onWeatherChanged();
			}
		}
	}

	// endregion full refresh

	//region vertical methods

	final DiaryDayDrinkLogsListener getCurrentFragment() {
		// Null when there is no pager.
		if (verticalPager == null) {
			return null;
		}

		return getPageFragment(verticalPager.getCurrentItem());
	}

	private DiaryDayDrinkLogsListener getPageFragment(int position) {
		if (verticalPager == null) {
			return null;
		}

		// Asks the adapter's instantiateItem for the page object at that position and casts it.
		return (DiaryDayDrinkLogsListener) verticalPager.getAdapter().instantiateItem(verticalPager, position);
	}

	//endregion vertical methods

	// region Vertical Pager

	@Override
	public void transformPage(View page, float position) {

		// Only the pie page drives the toolbar, drawer, fab and background effects.
		if (page.getId() != R.id.diary_day_pie) {
			return;
		}

		// elevationOffset peaks mid-slide: position 0.25 gives 0.5, 0.5 gives 1.0, 0.75 gives 0.5,
		// and 1.0 gives 0.
		float absPosition = Math.abs(position);

		// rises to 1 until the middle of the slide and falls back to 0
		float elevationOffset = (absPosition > 0.5 ? 1.0f - absPosition : absPosition) * 2.0f;

		float slideOffset;

		// slideOffset is 0 when the page is centred and 1 at or beyond either side; for positions
		// between 0 and 1 it equals the position, so 0.3 gives 0.3.
		if (position <= -1.0f ) {
			// [-Infinity, -1.0]
			slideOffset = 1;
		} else if( position == 0.0f ) {
			slideOffset = 0;
		} else if( position >= 1.0f) {
			// [1.0, Infinity)
			slideOffset = 1;
		} else if (position > -1 && position < 0) {
			// Negative positions are mapped through DeviceUtils.normalize over the range -1 to 0
			// and inverted.
			slideOffset = 1.0f - DeviceUtils.normalize(position, -1, 0);
		} else {
			slideOffset = position;
		}

		boolean currentSlideInProgress = slideInProgress;

		// A slide counts as in progress only strictly between 0 and 1; the toolbar background
		// changes only when that state flips, white on start and transparent on end.
		slideInProgress = slideOffset > 0 && slideOffset < 1;

		if (slideInProgress && !currentSlideInProgress) {
			hostActivity.getToolbarView().setBackgroundResource(R.color.white);
		} else if (!slideInProgress && currentSlideInProgress) {
			hostActivity.getToolbarView().setBackgroundResource(R.color.transparent);
		}

		// From Lollipop on, the toolbar elevation is scaled; earlier versions fade a separate
		// shadow view instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			    hostActivity.getToolbarView().setElevation(
					                                     toolbarElevation * elevationOffset);
				} else {
			    hostActivity.getShadowView().setAlpha(elevationOffset);
				}

		// The drawer's onDrawerSlide receives the slide offset with no drawer view.
		hostActivity.getDrawer().onDrawerSlide(null, slideOffset);

		// On the positive side the fab moves out with the slide: at 0.5 it is (fabSize +
		// fabMarginBottom) down. On the negative side it follows elevationOffset, back at 0 at
		// both ends.
		if (position >= 0) {
			fab.setTranslationY(slideOffset * (fabSize + fabMarginBottom) * 2.0f);
		} else {
			fab.setTranslationY((fabSize + fabMarginBottom) * elevationOffset * 2.0f);
		}

		// The background fades to 0 at both ends of the slide.
		background.setAlpha(toolbarElevation * elevationOffset);

	}

	// endregion Vertical Pager
}
