/*
 * Shows one diary day as an inner three-page vertical pager (pages 0, 1 and 2, starting on 1)
 * inside the parent DiaryFragment's outer day pager. The parent calls activate and deactivate.
 * activate rebuilds the day, locks or unlocks paging, sets the toolbar, and for today copies the
 * tracker's stored values before attaching Firebase listeners to the day's drink logs. Listener
 * objects built with kind numbers call back into this fragment; observeTargetInterval marks the
 * drink logs loaded and then either calls refreshData (today) or observes the "trgt-i" node. The
 * *Loaded flags gate the getters, which throw until their record arrives. removeListeners clears
 * every flag, so each activation loads again from scratch.
 */
package app.diary;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.actions.SnackbarAction;
import app.anim.IconAnimationListener;
import app.base.BaseFragment;
import app.base.HydroActivity;
import app.binding.MainBinding;
import app.compat.ResourceCompat;
import com.google.firebase.database.DatabaseReference;
import P5.c_2;
import app.format.TimeFormatter;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.intake.tasks.ClickActionHandler;
import app.drinks.DrinkRepository;
import app.partners.DrinkTypes;
import app.paths.PathBuilder;
import com.google.firebase.database.Query;
import app.repository.DiaryRepository;
import app.runtime.AppConfig;
import com.google.android.material.snackbar.Snackbar;
import app.sync.dispatch.MultiTypeDispatcher;
import app.transform.VerticalTransformListener;
import app.units.GoalUnitConverter;
import app.util.AmountComparator;
import app.views.MainViews;
import app.weather.WeatherSync;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;

import partner.connection.DataCallback;
import partner.connection.PartnerSyncProvider;
import partner.connection.SyncSession;

/**
 * Registers itself in onCreateView as page change listener and vertical transform listener of its
 * own pager, and passes itself as the callback to SyncSession.start for per-partner syncs.
 */
public class DiaryPagerFragment extends BaseFragment implements DiaryHost, ViewPager.OnPageChangeListener, VerticalTransformListener, DataCallback {

	// region fields
	public static final String logTag = AmountComparator.makeLogTag(DiaryPagerFragment.class.getSimpleName());
	/**
	 * Cast from getActivity() in onCreateView and later cast to MainActivity to reach the toolbar,
	 * drawer and panel mode, so the host must be a MainActivity; it stays null when onCreateView
	 * returns early.
	 */
	public HydroActivity hostActivity;
	/**
	 * The parent fragment; it is cast to DiaryFragment wherever the outer pager, startPage,
	 * menuItem, adRequest or weatherSync are needed.
	 */
	public DiaryDateListener parentListener;
	/**
	 * Inner pager with three pages; null before onCreateView and for days that return early, which
	 * is why most methods check it first.
	 */
	public ExtendedViewPager viewPager;
	public View overlayView;
	/**
	 * Moved out of sight by (bottomInset + topInset) * 2 on page 1 and back to 0 on pages 0 and 2.
	 */
	public View bottomView;
	/**
	 * Parent view of every snackbar this fragment shows.
	 */
	public CoordinatorLayout coordinatorLayout;
	//end region

	//region state
	public int position;
	/**
	 * True between activate and deactivate or onPause; loads, callbacks, snackbars and sync
	 * results are ignored while false.
	 */
	public boolean active;
	/**
	 * observeTarget returns without doing anything while this is null.
	 */
	public String dateKey = null;
	/**
	 * Mirrors the inner pager's item; it starts at 1 to match setCurrentItem(1, false) and is
	 * refreshed when a scroll settles to idle or when refreshData jumps to a page.
	 */
	public int currentPage = 1;
	/**
	 * While true, handleBackPressed consumes the back press and togglePage does nothing.
	 */
	public boolean swipeLocked = false;
	public int headerHeight = 0;
	public int topInset;
	public int bottomInset;
	/**
	 * Previous pager scroll state, kept so onPageScrollStateChanged can detect a SETTLING to IDLE
	 * transition.
	 */
	public int scrollState = 0;
	/**
	 * Passed to the page's prepare on the first onPageSelected, then cleared.
	 */
	public boolean firstRun = true;
	/**
	 * Dismissed in onDestroy if it is still showing.
	 */
	public DatePickerDialog datePickerDialog = null;
	/**
	 * Read from R.bool.isLargeScreen and passed to the page adapter.
	 */
	public boolean isTablet = false;
	/**
	 * Makes lockPaging run once: lockPaging sets it, and refreshData clears it once target and
	 * drink logs are loaded.
	 */
	public boolean pendingScrollLock = false;
	// the vertical pager's transformer (SwitchHandler kind 25) moves these with the pie page
	public boolean isTransitioning = false;
	// activate() was called before this page's view existed (the day pager not laid out yet)
	public boolean activationPending = false;
	/**
	 * Same object as hostActivity.
	 */
	public HydroActivity hostListener;
	/**
	 * Density times 4, e.g. density 2.5 gives 10 pixels.
	 */
	public float elevationFactor;
	/**
	 * Read from the same dimension as headerHeight.
	 */
	public int toolbarHeight;
	public View headerView;
	public View shadowView;
	//end region

	//region data
	public DayRange diaryDay;
	/**
	 * Each flag is set by its listener callback, or by activate for today, and cleared by
	 * removeListeners; the matching getter throws while it is false.
	 */
	public boolean drinkLogsLoaded = false;
	public boolean targetLoaded = false;
	public boolean weightLoaded = false;
	public boolean lifestyleLoaded = false;
	public boolean weatherLoaded = false;
	public boolean pregnancyLoaded = false;
	public boolean nursingLoaded = false;
	/**
	 * A flag can be true while its value is null, so callers of the getters must handle null
	 * values.
	 */
	public Measurement dailyTarget = null;
	public WeightRecord actualWeight = null;
	public LifestyleRecord lifestyle = null;
	public WeatherRecord weather = null;
	public Pregnancy pregnancy = null;
	public Nursing nursing = null;
	/**
	 * Reset to 0 by activate before the drink-log listeners are attached.
	 */
	public long drinkLogsTotal = 0;
	/**
	 * Replaced by a new empty map on each activation.
	 */
	public HashMap drinkLogMap = null;
	//end region

	//region firebase listeners and references
	public DatabaseReference trgtQuery = null;
	/**
	 * Each query below gets either a DiaryQueryListener (value mode) or its child-event partner
	 * (child mode), depending on AppConfig.useChildListeners.
	 */
	public Query targetIntervalQuery = null;
	public Query weightQuery = null;
	public Query styleQuery = null;
	public Query weatherQuery = null;
	public Query pregnancyQuery = null;
	public Query nursingQuery = null;
	public DatabaseReference drinkLogQuery = null;
	/**
	 * DiaryQueryListener kinds: 0 lifestyle, 1 weather, 2 pregnancy, 3 nursing, 4 drink logs, 5
	 * target interval, 6 trgt, 7 weight.
	 */
	public DiaryQueryListener targetIntervalListener = null;
	public DiaryDataListener targetIntervalUpdater = null;
	public DiaryQueryListener trgtListener = null;
	public DiaryQueryListener weightListener = null;
	public DiaryCountListener weightUpdater = null;
	public DiaryQueryListener styleListener = null;
	public DiaryDatabaseListener styleUpdater = null;
	public DiaryQueryListener weatherListener = null;
	public DiaryDataListener weatherUpdater = null;
	public DiaryQueryListener pregnancyListener = null;
	public DiaryCountListener pregnancyUpdater = null;
	public DiaryQueryListener nursingListener = null;
	public DiaryDatabaseListener nursingUpdater = null;
	public DiaryQueryListener drinkLogListener = null;
	/**
	 * MultiTypeDispatcher kind 23, attached as child listener to the drink-log reference in both
	 * listener modes.
	 */
	public MultiTypeDispatcher drinkLogUpdater = null;
	/** A state kept for the page while it is inactive; its drink listener keeps tracking then. None is kept today. */
	public Object pendingState = null;
	//end region

	//region temporary references
	public Timer timeoutTimer = null;
	/**
	 * Inflated at most once, by showEmptyView.
	 */
	public ViewStub emptyStub = null;
	public View emptyView = null;
	/**
	 * One SyncSession per partner id, created lazily by syncPartner, removed in onSyncResult, and
	 * cancelled and dropped in removeListeners.
	 */
	public HashMap partnerSyncs = null;
	/**
	 * Dismissed before a replacement is shown, so at most one sync snackbar is up at a time.
	 */
	public Snackbar syncSnackbar = null;
	/**
	 * Same one-at-a-time rule as syncSnackbar, for weather messages.
	 */
	public Snackbar weatherSnackbar = null;
	//end region

	public static DiaryPagerFragment newInstance(int position, DayRange day) {
		DiaryPagerFragment dayFragment2 = new DiaryPagerFragment();
		Bundle args = new Bundle();
		args.putInt("diaryday.pos", position);
		if(day != null)
			args.putLong("diaryday.diaryday", day.day.getMillis());
		dayFragment2.setArguments(args);
		return dayFragment2;
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_diary_day_page, container, false);
		// getArguments() is never null here when the fragment is built through newInstance.
		this.position = getArguments().getInt("diaryday.pos");
		if(getArguments().containsKey("diaryday.diaryday")) {
			// Builds the day from the stored millis and the tracker's reminder.
			if (AppConfig.isInitialized()) {
				@NonNull DateTime now = new DateTime(getArguments().getLong("diaryday.diaryday"));
				this.diaryDay = DayRangeFactory.forDate(AppConfig.getTracker().getReminder(), now);
			} else {
				// Even when AppConfig is not initialized, a day is still built if a reminder
				// exists; otherwise diaryDay stays null.
				if (AppConfig.getTracker().getReminder() != null) {
					@NonNull DateTime now = new DateTime(getArguments().getLong("diaryday.diaryday"));
					this.diaryDay = DayRangeFactory.forDate(AppConfig.getTracker().getReminder(), now);
				}
				com.bumptech.glide.c_2.s(new Exception("DiaryDayFragment-1 has no loaded DataHolder for position (1999 = today): " + this.position + " reminder is " + (AppConfig.getTracker().getReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppConfig.getStateName()));
			}
		} else {
			if (AppConfig.isInitialized()) {
				// Without stored millis, the day is derived from the outer pager position instead.
				this.diaryDay = DayRangeFactory.forPosition(AppConfig.getTracker().getReminder(), this.position);
			} else {
				if (AppConfig.getTracker().getReminder() != null) {
					this.diaryDay = DayRangeFactory.forPosition(AppConfig.getTracker().getReminder(), this.position);
				}
				com.bumptech.glide.c_2.s(new Exception("DiaryDayFragment has no loaded DataHolder for position (1999 = today): " + this.position + " reminder is " + (AppConfig.getTracker().getReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppConfig.getStateName()));
			}
		}

		// days that start in the future and positions after today stay empty
		if(this.diaryDay != null) {
			// Returning here leaves viewPager, hostActivity and the other views null, so later
			// calls find nothing to act on.
			if (this.diaryDay.range.getStartMillis() > System.currentTimeMillis() || this.position > 1999) {
				return view;
			}
		}

		// Insets come from resources; e.g. a top inset of 8 px and a bottom inset of 16 px move
		// bottomView by (16 + 8) * 2 = 48 px.
		this.headerHeight = getResources().getDimensionPixelSize(R.dimen.diary_header_height);
		this.topInset = getResources().getDimensionPixelSize(R.dimen.diary_bottom_inset_top);
		this.bottomInset = getResources().getDimensionPixelSize(R.dimen.diary_bottom_inset_bottom);
		this.isTablet = getContext().getResources().getBoolean(R.bool.isLargeScreen);
		this.hostActivity = (HydroActivity) getActivity();
		this.hostListener = this.hostActivity;
		this.elevationFactor = getResources().getDisplayMetrics().density * 4f;
		this.toolbarHeight = getResources().getDimensionPixelSize(R.dimen.diary_header_height);
		// The parent fragment must implement DiaryDateListener, or this cast throws
		// ClassCastException.
		this.parentListener = (DiaryDateListener) getParentFragment();
		this.viewPager = view.findViewById(R.id.diaryFragment_viewPager);
		this.overlayView = view.findViewById(R.id.dimOverlay);
		this.headerView = this.overlayView;
		this.shadowView = this.overlayView;
		this.bottomView = view.findViewById(R.id.hideableBottomUiContainer);
		// Starts hidden, matching page 1, which the pager is set to below.
		this.bottomView.setTranslationY((this.bottomInset + this.topInset) *2);

		this.coordinatorLayout = view.findViewById(R.id.coordinator);
		emptyStub = view.findViewById(R.id.emptyDayViewStub);
		// Uses the child fragment manager so the three pages are nested in this fragment.
		DiaryDayAdapter adapter = new DiaryDayAdapter(this.getChildFragmentManager(), this.isTablet, AmountComparator.usesNestedHost(getContext()));
		this.viewPager.setAdapter(adapter);
		// No animation, so the pager opens directly on page 1, which equals the initial
		// currentPage.
		this.viewPager.setCurrentItem(1, false);
		this.viewPager.addOnPageChangeListener(this);
		this.viewPager.setVerticalTransformListener(this);
		this.viewPager.setLockScrollDownForLastItem(true);
		// DiaryClickListener kind 0 handles taps on the bottom container.
		this.bottomView.setOnClickListener(new DiaryClickListener(this, 0));

		// diaryDay can be null only when AppConfig is not initialized, and the first condition
		// rules that out before diaryDay.day is read.
		if (AppConfig.isInitialized() && DiaryFragment.isLockedByAd(getContext(), AppConfig.getTracker(), this.position, this.diaryDay.day)) {
			// Locked day: the bottom container is removed, scrolling is locked through
			// setPagingEnabled(true), and the empty view is shown.
			this.bottomView.setVisibility(View.GONE);
			setPagingEnabled(true);
			showEmptyView();
		}

		return view;
	}

	@Override
	public final DiaryDateListener getParentListener() {
		return this.parentListener;
	}

	@Override
	public final void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the fragment's window.
		if(datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		// Marked inactive before listeners are removed, so callbacks arriving in between are
		// ignored; removeListeners also clears the loaded flags, so the next activate reloads.
		this.active = false;
		this.removeListeners();
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// lockPaging only runs once AppConfig reports ready.
		if(isAdded() && viewPager != null && AppConfig.isInitialized()) {
			if (AppConfig.isReady())
				this.lockPaging();
		}
		// shown once this page and its own pages are laid out
		if(this.activationPending && getView() != null) {
			this.activationPending = false;
			getView().post(this::activate);
		}
	}

	//region page change listener
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		if(this.hostActivity != null && this.parentListener != null) {
			MainViews mainViews = ((MainActivity) this.hostActivity).mainViews;
			// mainViews is null-checked before its binding is read, so a missing mainViews skips
			// the whole update.
			if ((mainViews == null ? null : ((MainBinding) mainViews.binding).content) != null && ((MainActivity) this.hostActivity).mainViews != null && ((DiaryFragment)this.parentListener).viewPager != null && isAdded()) {
				boolean dataLoaded = this.isAllDataLoaded();
				DiaryListener page = this.getPageAt(position);
				if (page != null) {
					page.prepare(this.firstRun, this.isDataLoaded(), dataLoaded);

					// Only page 0 starts loading the extra records; any other page is told
					// onAllDataLoaded only if all seven records are already loaded.
					if ((position == 0 && !dataLoaded)) {
						this.loadMissingData();
					} else if (dataLoaded) {
						page.onAllDataLoaded();
					}

					if (firstRun) firstRun = false;

					// the drawer and the outer day paging are only free on the panel page
					if (position == 1) {
						((MainBinding) ((MainActivity) this.hostActivity).mainViews.binding).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						((DiaryFragment) this.parentListener).viewPager.scrollLocked = false;
					} else {
						((MainBinding) ((MainActivity) this.hostActivity).mainViews.binding).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						((DiaryFragment) this.parentListener).viewPager.scrollLocked = true;
					}

					// Page 1 hides the bottom container, pages 0 and 2 show it at translation 0,
					// and each page gets its own toolbar icon.
					if (position == 1) {
						this.animateToolbarIcon(R.drawable.ic_diary_day_pie);
						this.bottomView.setTranslationY((this.bottomInset + this.topInset)*2);
						this.overlayView.setAlpha(1f);
					} else if (position == 0) {
						this.animateToolbarIcon(R.drawable.ic_diary_day_goal);
						this.bottomView.setTranslationY(0);
						this.overlayView.setAlpha(1f);
					} else if (position == 2) {
						this.bottomView.setTranslationY(0);
						this.overlayView.setAlpha(1f);
						this.animateToolbarIcon(R.drawable.ic_diary_day_drinks);
					}

					((MainActivity) this.hostActivity).setPanelMode(position == 1);
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// currentPage changes only when a settle finishes, e.g. after a fling or an animated
		// setCurrentItem; a change straight from DRAGGING to IDLE leaves it as it was.
		if(this.scrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
			if (this.viewPager == null || this.parentListener == null || !isAdded())
				return;
			this.currentPage = this.viewPager.getCurrentItem();
		}
		// Stored so the next call can compare against it.
		this.scrollState = state;
	}
	// endregion

	public final void animateToolbarIcon(int id) {
		// Created lazily once and reused; its end value is one of two constants picked by w_2.C.
		// It runs 500 ms with a DecelerateInterpolator(2f), and IconAnimationListener kind 6
		// receives each value.
		if(iconAnimator == null) {
			iconAnimator = ValueAnimator.ofInt(0, !com.google.common.util.concurrent.w_2.C(getContext()) ? 138 : 179);
			iconAnimator.setDuration(500);
			iconAnimator.setInterpolator(new DecelerateInterpolator(2f));
			iconAnimator.addUpdateListener(new IconAnimationListener(this, 6));
		}

		// recoloring always happens instant
		Drawable d = ResourceCompat.getDrawable(this.getContext(), id);
		if (d != null) {
			d = d.mutate();
			// The tint is looked up through w_2.x from the colorToolbarIcon attribute, with
			// toolbar_icon_tint as the colour resource.
			int tintColor = com.google.common.util.concurrent.w_2.x(getContext(), R.attr.colorToolbarIcon, R.color.toolbar_icon_tint);
			d.setTint(tintColor);
			d.setAlpha(0);
			// after a recreation the pager restores its page before the options menu exists
			if (((DiaryFragment) this.parentListener).menuItem != null)
				((DiaryFragment) this.parentListener).menuItem.setIcon(d);
		}

		// and animate the alpha from 0
		iconAnimator.start();
	}

	/**
	 * Shared across calls; start() restarts the same animator for every icon change.
	 */
	public ValueAnimator iconAnimator;

	//region setters
	@Override
	public final void setPagingEnabled(boolean enabled) {
		if(this.viewPager == null)
			return;

		if(enabled) {
			this.viewPager.scrollLocked = true;
		} else {
			this.viewPager.scrollLocked = false;
		}
	}

	@Override
	public final void setCurrentPage(int page, boolean animate) {
		if(this.viewPager != null && isAdded()) {
			this.viewPager.scrollLocked = false;
			this.viewPager.setCurrentItem(page, animate);
		}
	}
	//endregion

	//region getters
	@Override
	public final int getPosition() {
		return this.position;
	}

	@Override
	public final boolean isActive() {
		return this.active;
	}

	@Override
	public final int getCurrentPageIndex() {
		// Returns -1 when no pager exists, e.g. for a day that returned early from onCreateView.
		if (this.viewPager != null)
			return this.viewPager.getCurrentItem();
		else
			return -1;
	}

	@Override
	public final DayRange getDiaryDay() { return this.diaryDay; }

	@Override
	public final UserProfile getUserSettings() {
		// Read from the tracker on each call, not cached.
		return AppConfig.getTracker().getProfile();
	}

	@Override
	public final Measurement getDailyTarget() {
		// This and the following getters throw a RuntimeException unless their loaded flag is set,
		// so callers first check isDataLoaded or isAllDataLoaded.
		if(this.targetLoaded)
			return this.dailyTarget;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.calculateWeatherAmount() called but dailyTarget was not yet loaded");
	}

	@Override
	public final long getDrinkLogsTotal() {
		if(this.drinkLogsLoaded) {
			return this.drinkLogsTotal;
		} else {
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
		}
	}

	@Override
	public final HashMap getDrinkLogs() {
		if(this.drinkLogsLoaded) {
			return drinkLogMap;
		} else {
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
		}
	}

	@Override
	public final WeatherRecord getWeather() {
		if(this.weatherLoaded)
			return this.weather;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getWeather() called but was not yet loaded");
	}

	@Override
	public final WeightRecord getActualWeight() {
		if(this.weightLoaded)
			return this.actualWeight;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getActualWeight() called but was not yet loaded");
	}

	@Override
	public final LifestyleRecord getLifestyle() {
		if(this.lifestyleLoaded)
			return this.lifestyle;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getLifestyle() called but was not yet loaded");
	}

	@Override
	public final Pregnancy getPregnancy() {
		if(this.pregnancyLoaded)
			return this.pregnancy;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getPregnancy() called but was not yet loaded");
	}

	@Override
	public final Nursing getNursing() {
		if(this.nursingLoaded)
			return this.nursing;
		else
			throw new RuntimeException("Developer-Error: DiaryDayFragment.getNursing() called but was not yet loaded");
	}
	//endregion

	@Override
	public final boolean isDataLoaded() {
		// Only target and drink logs are required here; isAllDataLoaded adds weight, lifestyle,
		// weather, pregnancy and nursing.
		return this.targetLoaded && drinkLogsLoaded;
	}

	@Override
	public final boolean isAllDataLoaded() {
		return this.targetLoaded && this.weightLoaded && this.lifestyleLoaded && this.weatherLoaded && this.pregnancyLoaded && this.nursingLoaded && this.drinkLogsLoaded;
	}

	@Override
	public final boolean handleBackPressed() {
		// Returns true when it consumed the press: always while swipeLocked, or on page 0 or 2,
		// which go back to page 1 with the default animation. It returns false on page 1 or
		// without a pager. Decides from currentPage, not the pager item.
		if(this.viewPager != null && isAdded()) {
			if(this.swipeLocked)
				return true;

			if (this.currentPage == 0 || this.currentPage == 2) {
				this.viewPager.scrollLocked = false;
				this.viewPager.setCurrentItem(1);
				return true;
			}
		}
		return false;
	}

	//region others
	@Override
	public final void notifyPageUpdate() {
		// Only for today, and always targets page 1 whatever page is shown.
		if(this.diaryDay.range.containsNow() && isAdded())
			getPageAt(1).notifyPageUpdate();
	}

	@Override
	public final void onSyncStarted() {
		// Only the visible page is told, and only while active.
		if(active)
			getCurrentPageFragment().onSyncStarted();
	}

	@Override
	public final void refreshPage() {
		this.getCurrentPageFragment();
	}

	/**
	 * Runs only while active, attached and with target plus drink logs loaded. It sets the outer
	 * pager lock (free only on page 1), unlocks the inner pager, slides the bottom container in,
	 * and tells the page onDataLoaded. Then exactly one of three things happens: a jump to page 0
	 * for auto weather, a one-time jump to the parent's startPage, or the today syncs.
	 */
	public final void refreshData() {
		if(active && isAdded()) {
			if(isDataLoaded()) {
				// Outer day swiping is allowed only while the panel page is current.
				if (this.currentPage != 1)
					((DiaryFragment) parentListener).viewPager.scrollLocked = true;
				else
					((DiaryFragment) parentListener).viewPager.scrollLocked = false;

				this.viewPager.scrollLocked = false;

				if (isAdded()) {
					this.pendingScrollLock = false;
					// Slides in over 300 ms, except on page 0.
					if (this.viewPager != null && this.viewPager.getCurrentItem() != 0) {
						this.bottomView.setVisibility(View.VISIBLE);
						this.bottomView.clearAnimation();
						this.bottomView.animate().translationY(0f).setDuration(300).start();
					}
				}

				DiaryListener page = getCurrentPageFragment();
				page.onDataLoaded();
				// Auto weather wins over startPage and resets startPage to 1, so a pending start
				// page is dropped.
				if(((DiaryFragment)this.parentListener).openAutoWeather) {
					this.currentPage = 0;
					((DiaryFragment) this.parentListener).startPage = 1;
					this.setCurrentPage(0, false);
				} else if(((DiaryFragment)this.parentListener).startPage != 1) {
					int pageIndex = ((DiaryFragment)this.parentListener).startPage;
					((DiaryFragment)this.parentListener).startPage = 1;
					this.currentPage = pageIndex;
					setCurrentPage(pageIndex, false);
				} else {
					// In the default branch, the extra records load only if page 0 is shown.
					if(this.currentPage == 0)
						this.loadMissingData();

					if (this.parentListener != null) {
						DayRange day = this.diaryDay;
						DiaryFragment parent = (DiaryFragment) this.parentListener;
						// Partner sync, weather sync and scheduleRefresh run only for the page
						// whose day contains now.
						if (day.range.containsNow()) {
							// start the partner sync of today
							SyncSession actualSync = parent.adRequest;
							// parent.adRequest is the all-provider sync for today; it is not
							// restarted while running and is not started before AppConfig is
							// initialized.
							if (actualSync != null && actualSync.running) {
								Log.w(DiaryFragment.TAG, "tried to restart actual sync");
							} else if (!AppConfig.isInitialized()) {
								Log.w("TAG", "start sync - dataholder not initialized");
							} else {
								// Created lazily; the visible page is told the sync started before
								// start is called.
								if (parent.adRequest == null)
									parent.adRequest = new SyncSession();
								if (parent.isAdded() && parent.viewPager != null)
									parent.getCurrentPage().onSyncStarted();
								// Syncs every connected provider at the current time with a null
								// partner id, and reports to the parent rather than to this
								// fragment.
								parent.adRequest.start(parent.getActivity(), DrinkTypes.getConnectedProviders(parent.getActivity()), System.currentTimeMillis(), null, parent);
							}

							// start the automatic weather sync for pro users
							if (UserData.getHasProFeatures(AppConfig.getTracker().userData)) {
								WeatherSync weatherSync = parent.weatherSync;
								if (weatherSync == null || !weatherSync.running) {
									WeatherRecord todayWeather = AppConfig.getTracker().preferences;
									// Needs a stored weather record with a day, a temperature, a
									// location and the auto flag.
									if (todayWeather != null && todayWeather.getDay() != null && todayWeather.getCelsius() != null && todayWeather.hasLocation()
											&& WeatherRecord.getIsAutoSafely(todayWeather)) {
										DateTime weatherDay = new DateTime(todayWeather.getDay());
										// If the stored weather belongs to another day, the
										// repository is refreshed and a new WeatherSync reports
										// through MultiTypeDispatcher kind 24. Running and
										// initialized are checked again before it starts.
										if (!DayRangeFactory.forDate(AppConfig.getTracker().getReminder(), weatherDay).range.containsNow()) {
											DiaryRepository.refresh(parent.getActivity(), AppConfig.getTracker().getReminder());
											WeatherSync runningSync = parent.weatherSync;
											if (runningSync != null && runningSync.running) {
												Log.w("WeatherSync2233", "start weather sync - canceled - already running");
											} else if (!AppConfig.isInitialized()) {
												Log.w("WeatherSync2233", "start weather sync - canceled - dataholder not initialized");
											} else {
												if (parent.weatherSync == null)
													parent.weatherSync = new WeatherSync();
												if (parent.isAdded() && parent.viewPager != null)
													parent.getCurrentPage();
												parent.weatherSync.start(parent.getActivity(), null, new MultiTypeDispatcher(parent, 24));
											}
										} else if (!WeatherRecord.getNewAutoWeatherShownToUserSafely(todayWeather) && parent.isAdded() && parent.viewPager != null
												&& AppConfig.isInitialized()) {
											DiaryHost host = parent.getCurrentPage();
											if (host.isActive())
												host.onWeatherAvailable(todayWeather);
										}
									}
								}
							}
							// Scheduled for today whatever the sync branches above did.
							parent.scheduleRefresh();
						}
					}
				}
			}
		}
	}

	@Override
	public final void syncPartner(String partnerId) {
		if(TextUtils.isEmpty(partnerId))
			throw new RuntimeException("can not sync get empty partner-id");
		else if(this.isSyncing(partnerId))
			Log.w(logTag, "tried to restart sync");
		else {
			if (partnerSyncs == null) {
				partnerSyncs = new HashMap<>();
			}

			// The same SyncSession is reused for repeated syncs of one partner id.
			SyncSession currentSync = (SyncSession)partnerSyncs.get(partnerId);
			if(currentSync == null) {
				currentSync = new SyncSession();
				partnerSyncs.put(partnerId, currentSync);
			}

			FragmentActivity activity = this.getActivity();
			long dayMillis = this.diaryDay.day.getMillis();
			ArrayList<PartnerSyncProvider> partners = new ArrayList<>();
			if(!TextUtils.isEmpty(partnerId)) {
				PartnerSyncProvider partner = DrinkTypes.getProvider(partnerId);
				if(partner != null)
					partners.add(partner);
			}
			// The provider list holds the one matching provider, or is empty when the id is
			// unknown, and the sync covers this page's day.
			currentSync.start(activity, partners, dayMillis, partnerId, this);
		}
	}

	@Override
	public final void onSyncResult(Object partnerApi, ArrayList notifications, ArrayList successes) {
		if(notifications.size() > 0 && !TextUtils.isEmpty((String) notifications.get(0))) {
			String partnerId = (String) notifications.get(0);
			if(partnerSyncs != null)
				partnerSyncs.remove(partnerId);

			if(active) {
				DiaryListener page = this.getCurrentPageFragment();
				page.onPartnerSynced(partnerId, successes.size() > 0);
				this.showSyncSnackbar(successes);
			}
		} else {
			throw new RuntimeException("can proceed sync get empty partner-id");
		}
	}

	@Override
	public final void onPartnersSynced(ArrayList<String> successes) {
		if(this.active) {
			DiaryListener page = this.getCurrentPageFragment();
			page.onPartnersSynced(successes);
			this.showSyncSnackbar(successes);
		}
	}

	@Override
	public final boolean isSyncing(String partnerId) {
		if(TextUtils.isEmpty(partnerId))
			throw new RuntimeException("can not sync get empty partner-id");
		else {
			if (this.diaryDay.range.containsNow() && ((DiaryFragment)this.parentListener).adRequest != null && ((DiaryFragment)this.parentListener).adRequest.running)
				return true;
			else if (this.partnerSyncs != null) {
				SyncSession currentSync = (SyncSession)this.partnerSyncs.get(partnerId);
				return currentSync != null && currentSync.running;
			}
		}
		return false;
	}

	@Override
	public final void onWeatherAvailable(WeatherRecord weather) {
		this.showWeatherSnackbar(weather);
	}

	@Override
	public final void onWeatherSyncResult(boolean success, WeatherRecord weather) {
		if(success) {
			this.showWeatherSnackbar(weather);
			return;
		}
		if(this.isAdded() && active) {
			if(this.weatherSnackbar != null) {
				this.weatherSnackbar.dismiss();
			}
			this.weatherSnackbar = com.google.common.util.concurrent.w_2.F(this.coordinatorLayout, R.string.weather_sync_failed, 0);
			this.weatherSnackbar.show();
		}
	}

	public final void showEmptyView() {
		// A ViewStub can be inflated once, because it replaces itself in the layout, so later
		// calls only make the inflated view visible again.
		if (this.emptyView == null) {
			this.emptyView = this.emptyStub.inflate();
			TextView datetext = this.emptyView.findViewById(R.id.emptyDateTextview);
			View buyButton = this.emptyView.findViewById(R.id.emptyGetAdFreeButton);
			// Shows only the day of the month, e.g. "7" for the seventh.
			datetext.setText(String.valueOf(diaryDay.day.getDayOfMonth()));
			// ClickActionHandler kind 6 handles the empty view's button.
			buyButton.setOnClickListener(new ClickActionHandler(this, 6));
		} else {
			this.emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void togglePage() {
		if(this.viewPager != null && isAdded() && !this.swipeLocked && this.isDataLoaded() && !DiaryFragment.isLockedByAd(this.getContext(), AppConfig.getTracker(), this.position, this.diaryDay.day)) {
			if(this.currentPage == 0) {
				this.viewPager.scrollLocked = false;
				this.viewPager.setCurrentItem(1);
			} else if(this.currentPage == 1) {
				this.viewPager.scrollLocked = false;
				this.viewPager.setCurrentItem(0);
			}
			this.getCurrentPageFragment().togglePage();
		}
	}

	public final void loadMissingData() {
		// Starts at most one load per call, in the order weight, lifestyle, weather, pregnancy,
		// nursing. E.g. with weight and lifestyle loaded it only observes weather. Once all five
		// are loaded it refreshes the visible page instead.
		if(this.active && isAdded() && this.getContext() != null && this.getActivity() != null && this.diaryDay != null) {
			if (!this.weightLoaded) {
				observeWeight();
			} else if (!this.lifestyleLoaded) {
				observeLifestyle();
			} else if (!this.weatherLoaded) {
				this.observeWeather();
			} else if (!this.pregnancyLoaded) {
				this.observePregnancy();
			} else if (!this.nursingLoaded) {
				this.observeNursing();
			} else {
				this.refreshCurrentPage();
			}
		}
	}

	/**
	 * The pending timer is cancelled even when the fragment is inactive; the page is notified only
	 * with all seven records loaded.
	 */
	public final void refreshCurrentPage() {
		// cancel a possible pending timeout to avoid delayed refresh
		if(this.timeoutTimer != null)
			this.timeoutTimer.cancel();

		if(this.active && this.isAdded()) {
			if (this.isAllDataLoaded()) {
				DiaryListener currentPage = this.getCurrentPageFragment();
				if(currentPage != null) {
					currentPage.onAllDataLoaded();
				}
			}
		}
	}

	@Override
	public final void activate() {
		// Gives up while the view, day or activity are missing; it marks the activation as pending
		// only when hostActivity is null, for onResume to retry.
		if(this.hostActivity == null || this.diaryDay == null || this.viewPager == null || getContext() == null || getActivity() == null || getActivity().isFinishing()) {
			this.active = false;
			this.activationPending = this.hostActivity == null;
			return;
		}

		this.active = true;

		// Computed from the day as it was before the rebuild below.
		boolean lockedPage = DiaryFragment.isLockedByAd(this.getContext(), AppConfig.getTracker(), this.position, this.diaryDay.day);

		this.removeListeners();

		// refreshes the day range to ensure it is not obsolete
		com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule firstLogDay = AppConfig.getTracker().getReminder();
		DateTime oldDT = this.diaryDay.day;
		// Rebuilt from the reminder as it is now, keeping the same date.
		this.diaryDay = DayRangeFactory.forDate(firstLogDay, oldDT);

		// set lock or show empty view if user can not access data
		if(!lockedPage) {
			// An unlocked day hides an earlier empty view and applies the one-time paging lock.
			if(this.emptyView != null)
				this.emptyView.setVisibility(View.GONE);
			this.lockPaging();
		} else {
			this.bottomView.setVisibility(View.GONE);
			this.setPagingEnabled(true);
			this.showEmptyView();
		}

		// The toolbar title shows the formatted day.
		final String toastLabel = TimeFormatter.formatDay(this.getContext(), diaryDay, AppConfig.getTracker().getReminder());
		((TextView) ((MainActivity)this.hostActivity).toolbarViews.titleView).setText(toastLabel);
		((Toolbar) ((MainActivity)this.hostActivity).toolbarViews.toolbar).setVisibility(View.VISIBLE);
		// DiaryClickListener kind 1 handles title taps; a locked day gets a null listener, so its
		// title does nothing.
		DiaryClickListener titleClickListener = lockedPage ? null : new DiaryClickListener(this, 1);
		MainViews toolbarViews = ((MainActivity)this.hostActivity).toolbarViews;
		if (toolbarViews != null)
			((TextView) toolbarViews.titleView).setOnClickListener(titleClickListener);
		((MainActivity)this.hostActivity).setPanelMode(this.currentPage == 1 && !lockedPage);

		// load page content when using a real diary-day
		DiaryListener activePage = this.getCurrentPageFragment();
		// The page is told the lock state before any content is prepared.
		activePage.setLocked(lockedPage);
		if(!lockedPage) {
			activePage.prepareContent();
			// Scrolling stays locked through setPagingEnabled(true) until refreshData clears it.
			this.setPagingEnabled(true);

			// for today take the values of the data holder
			if (this.diaryDay.range.containsNow()) {
				// Today needs no queries for these six records, so only the drink logs are
				// observed and isDataLoaded waits on them alone.
				this.dailyTarget = AppConfig.getTracker().intakeLog;
				this.targetLoaded = true;

				this.actualWeight = AppConfig.getTracker().settings;
				this.weightLoaded = true;

				this.lifestyle = AppConfig.getTracker().appFlags;
				this.lifestyleLoaded = true;

				this.weather = AppConfig.getTracker().preferences;
				this.weatherLoaded = true;

				this.pregnancy = AppConfig.getTracker().profileConfig;
				this.pregnancyLoaded = true;

				this.nursing = AppConfig.getTracker().notificationPrefs;
				this.nursingLoaded = true;
			}

			// Re-checked because prepareContent and the code above run in between.
			if (active && isAdded() && this.getContext() != null && this.getActivity() != null && diaryDay != null) {

				// cleanup old firebase listener
				if (this.drinkLogQuery != null) {
					if (this.drinkLogListener != null) {
						this.drinkLogQuery.removeEventListener(this.drinkLogListener);
					}
					if (this.drinkLogUpdater != null) {
						this.drinkLogQuery.removeEventListener(this.drinkLogUpdater);
					}
				}

				// cleanup possible pending query
				if (this.timeoutTimer != null) {
					this.timeoutTimer.cancel();
				}

				// then observe the drink logs of the day
				DateTime today = diaryDay.day;
				// Reference to the drink logs of this page's day for the current FirebaseAuth
				// instance.
				this.drinkLogQuery = DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today);

				// A fresh map and zero total keep counts from a previous activation out of this
				// one.
				this.drinkLogMap = new HashMap();
				this.drinkLogsTotal = 0;
				// MultiTypeDispatcher kind 23 is the child listener in both modes.
				this.drinkLogUpdater = new MultiTypeDispatcher(this, 23);

				// Child mode: a RefreshTimerTask kind 4 is scheduled 500 ms out before the child
				// listener is attached.
				if (AppConfig.useChildListeners()) {
					// listen for child changes, refresh after a timeout
					if (this.timeoutTimer != null) {
						this.timeoutTimer.cancel();
					}
					this.timeoutTimer = new Timer();
					this.timeoutTimer.schedule(new RefreshTimerTask(this, 4), 500);
					this.drinkLogQuery.addChildEventListener(this.drinkLogUpdater);
				} else {
					// add snapshot-listener
					this.drinkLogListener = new DiaryQueryListener(this, 4);
					this.drinkLogQuery.addChildEventListener(this.drinkLogUpdater);
					this.drinkLogQuery.addListenerForSingleValueEvent(this.drinkLogListener);
				}
			}
		}
	}

	@Override
	public final void deactivate() {
		this.active = false;

		if(this.isAdded() && this.hostActivity != null && this.diaryDay != null && this.getContext() != null && this.getActivity() != null && !this.getActivity().isFinishing()) {

			// remove listeners
			this.removeListeners();

			// deactivate adapting this pages' values
			getCurrentPageFragment().deactivate();

			// stop the scheduled refresh of today
			if(this.parentListener != null) {
				DayRange day = this.diaryDay;
				DiaryFragment parent = (DiaryFragment) this.parentListener;
				if (day.range.containsNow()) {
					Handler refreshHandler = parent.handler;
					if (refreshHandler != null) {
						// Clearing parent.handler lets a later refresh schedule start anew.
						refreshHandler.removeCallbacks(parent.refreshRunnable);
						parent.handler = null;
					}
				}
			}
		}
	}

	/**
	 * Needs attachment and an active page. It dismisses any weather snackbar, and shows a new one
	 * only if the record has a temperature.
	 */
	public final void showWeatherSnackbar(final WeatherRecord currentWeather) {
		if(this.isAdded() && active) {
			if(this.weatherSnackbar != null) {
				this.weatherSnackbar.dismiss();
			}

			if(currentWeather != null && currentWeather.getCelsius() != null) {
				// mark new weather data as shown
				currentWeather.setNewAutoWeatherShownToUser(true);
				com.bumptech.glide.c_2.z(DayRangeFactory.forToday(AppConfig.getTracker().getReminder()).day).setValue(currentWeather);

				// The temperature is formatted in the tracker's unit type, and "..." stands in for
				// an empty place name.
				this.weatherSnackbar = com.google.common.util.concurrent.w_2.G(this.coordinatorLayout, this.getString(R.string.weather_sync_success, GoalUnitConverter.formatTemperature(WeatherRecord.getCelsiusSafely(currentWeather), AppConfig.getTracker().getUnitType()), TextUtils.isEmpty(currentWeather.getPlaceName()) ? "..." : currentWeather.getPlaceName()), 0);
				this.weatherSnackbar.show();
			}
		}
	}

	/**
	 * shows a snackbar naming the partners that were synced, with an action for them
	 */
	public final void showSyncSnackbar(ArrayList<String> syncsWithAmountAdded) {
		// A null or empty list shows nothing and leaves any current snackbar up.
		if(syncsWithAmountAdded != null && syncsWithAmountAdded.size() > 0) {
			if (this.syncSnackbar != null) {
				this.syncSnackbar.dismiss();
			}

			StringBuilder providerNames = new StringBuilder();
			// Display names are joined with ", " and unknown ids are skipped, e.g. ids a, x, b
			// with x unknown give "A, B".
			for (int i = 0 ; i < syncsWithAmountAdded.size(); i++) {
				PartnerSyncProvider currentPartner = DrinkTypes.getProvider(syncsWithAmountAdded.get(i));
				if(currentPartner != null) {
					if(providerNames.length() > 0)
						providerNames.append(", ");
					providerNames.append(currentPartner.getDisplayName());
				}
			}
			this.syncSnackbar = com.google.common.util.concurrent.w_2.G(this.coordinatorLayout, this.getString(R.string.diary_partner_synced, providerNames.toString()), 0);

			final ArrayList<String> finalSyncs = syncsWithAmountAdded;
			// SnackbarAction kind 3 receives the synced ids for the details action.
			SnackbarAction onAction = new SnackbarAction(this, finalSyncs, 3, false);
			this.syncSnackbar.setAction(this.syncSnackbar.getContext().getText(R.string.common_details), onAction);
			this.syncSnackbar.show();
		}
	}

	/**
	 * Locks only the page that the outer pager currently shows, e.g. position 1998 while the outer
	 * pager is on 1999 returns without locking. Once pendingScrollLock is set, later calls do
	 * nothing until refreshData clears it.
	 */
	public final void lockPaging() {
		if (!this.pendingScrollLock && this.isAdded() && this.viewPager != null) {
			if (this.parentListener != null) {
				ViewPager parentPager = ((DiaryFragment)this.parentListener).viewPager;
				if (parentPager != null && this.position != parentPager.getCurrentItem())
					return;
			}
			this.pendingScrollLock = true;
			this.viewPager.scrollLocked = true;
		}
	}
	//endregion


	// region observeNursing, observePregnancy, observeLifestyle, observeWeight, observeWeather, observeTarget

	@Override
	public final void onDataChanged(c_2 dataSnapshot) {
		// The key of dataSnapshot.b picks the record. "prof" is handled on any day; "trgt", "wgt",
		// "lfstl" and "wtr" only on today's page, and each copies the tracker's value into this
		// fragment.
		if (this.active && this.isAdded()) {
			final DatabaseReference ref = dataSnapshot.b;
			if(TextUtils.equals(ref.getKey(), "prof")) {
				this.getCurrentPageFragment();
				AppConfig.getTracker().getProfile();
			} else if(this.diaryDay.range.containsNow()) {
				// Only a "trgt" or "wtr" change notifies the visible page through its own
				// callback.
				if(TextUtils.equals(ref.getKey(), "trgt")) {
					dailyTarget = AppConfig.getTracker().intakeLog;
					DiaryListener current = this.getCurrentPageFragment();
					current.onTargetChanged();
				} else if(TextUtils.equals(ref.getKey(), "wgt")) {
					actualWeight = AppConfig.getTracker().settings;
					this.getCurrentPageFragment();
				} else if(TextUtils.equals(ref.getKey(), "lfstl")) {
					lifestyle = AppConfig.getTracker().appFlags;
					this.getCurrentPageFragment();
				}
				else if(TextUtils.equals(ref.getKey(), "wtr")) {
					weather = AppConfig.getTracker().preferences;
					// Automatic weather is shown in a snackbar only if not already marked as
					// shown, before the page is told the weather changed.
					if (this.diaryDay != null && diaryDay.range.containsNow() && WeatherRecord.getIsAutoSafely(weather)) {
						if (!WeatherRecord.getNewAutoWeatherShownToUserSafely(weather)) {
							// show the automatic weather that was not yet shown
							this.showWeatherSnackbar(weather);
						}
					}
					DiaryListener current = this.getCurrentPageFragment();
					current.onWeatherChanged();
				}
			}
		}
	}

	/**
	 * Detaches the earlier weight listeners and cancels the shared timer. It then observes the
	 * "wgt" node for this day, with DiaryCountListener kind 1 plus a 500 ms RefreshTimerTask kind
	 * 5 in child mode, or DiaryQueryListener kind 7 otherwise.
	 */
	private void observeWeight() {
		if(active && isAdded() && this.getContext() != null && this.getActivity() != null && this.diaryDay != null) {
			// cleanup previous query
			if (this.weightQuery != null) {
				if (this.weightListener != null)
					this.weightQuery.removeEventListener(this.weightListener);
				if (this.weightUpdater != null)
					this.weightQuery.removeEventListener(this.weightUpdater);
			}

			// cleanup possible pending query
			if (this.timeoutTimer != null)
				this.timeoutTimer.cancel();

			// then observe weight update
			this.weightQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "wgt");
			this.weightQuery = PathBuilder.forDay(this.diaryDay.day, this.weightQuery);

			if (AppConfig.useChildListeners()) {
				// listen for child changes, refresh after a timeout
				if (this.timeoutTimer != null)
					this.timeoutTimer.cancel();
				// A new Timer is needed because the old one was cancelled and cannot schedule
				// again.
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new RefreshTimerTask(this, 5), 500);
				this.weightUpdater = new DiaryCountListener(this, 1);
				this.weightQuery.addChildEventListener(this.weightUpdater);
			} else {
				// add snapshot-listener
				this.weightListener = new DiaryQueryListener(this, 7);
				// A value listener stays attached until removeListeners or the next observeWeight
				// detaches it.
				this.weightQuery.addValueEventListener(this.weightListener);
			}
		}
	}

	/**
	 * Same pattern as observeWeight for the "lfstl" node: DiaryDatabaseListener kind 0 with
	 * RefreshTimerTask kind 0, or DiaryQueryListener kind 0.
	 */
	public final void observeLifestyle() {
		if(active && isAdded() && this.getContext() != null && this.getActivity() != null && this.diaryDay != null) {
			// cleanup previous query
			if(this.styleQuery != null) {
				if(this.styleListener != null)
					this.styleQuery.removeEventListener(this.styleListener);
				if(this.styleUpdater != null)
					this.styleQuery.removeEventListener(this.styleUpdater);
			}

			// cleanup possible pending query
			if(this.timeoutTimer != null)
				this.timeoutTimer.cancel();

			// then observe lifestyle update
			this.styleQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "lfstl");
			this.styleQuery = PathBuilder.forDay(this.diaryDay.day, this.styleQuery);
			if (AppConfig.useChildListeners()) {
				// listen for child changes, refresh after a timeout
				if(this.timeoutTimer != null)
					this.timeoutTimer.cancel();
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new RefreshTimerTask(this, 0), 500);
				this.styleUpdater = new DiaryDatabaseListener(this, 0);
				this.styleQuery.addChildEventListener(this.styleUpdater);
			} else {
				// add snapshot-listener
				this.styleListener = new DiaryQueryListener(this, 0);
				this.styleQuery.addValueEventListener(this.styleListener);
			}
		}
	}

	/**
	 * Same pattern for the "wtr" node: DiaryDataListener kind 0 with RefreshTimerTask kind 1, or
	 * DiaryQueryListener kind 1.
	 */
	public final void observeWeather() {
		if(active && isAdded() && this.getContext() != null && this.getActivity() != null && this.diaryDay != null) {
			// cleanup previous query
			if(this.weatherQuery != null) {
				if(this.weatherListener != null)
					this.weatherQuery.removeEventListener(this.weatherListener);
				if(this.weatherUpdater != null)
					this.weatherQuery.removeEventListener(this.weatherUpdater);
			}

			// cleanup possible pending query
			if(this.timeoutTimer != null)
				this.timeoutTimer.cancel();

			// then observe weather update
			this.weatherQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "wtr");
			this.weatherQuery = PathBuilder.forDay(this.diaryDay.day, this.weatherQuery);
			if (AppConfig.useChildListeners()) {
				// listen for child changes, refresh after a timeout
				if(this.timeoutTimer != null)
					this.timeoutTimer.cancel();
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new RefreshTimerTask(this, 1), 500);
				this.weatherUpdater = new DiaryDataListener(this, 0);
				this.weatherQuery.addChildEventListener(this.weatherUpdater);
			} else {
				// add snapshot-listener
				this.weatherListener = new DiaryQueryListener(this, 1);
				this.weatherQuery.addValueEventListener(this.weatherListener);
			}
		}
	}

	/**
	 * Same pattern for the "prgnc" node: DiaryCountListener kind 0 with RefreshTimerTask kind 2,
	 * or DiaryQueryListener kind 2.
	 */
	public final void observePregnancy() {
		if(active && isAdded() && this.getContext() != null && this.getActivity() != null && diaryDay != null) {
			// cleanup previous query
			if(this.pregnancyQuery != null) {
				if(this.pregnancyListener != null)
					this.pregnancyQuery.removeEventListener(this.pregnancyListener);
				if(this.pregnancyUpdater != null)
					this.pregnancyQuery.removeEventListener(this.pregnancyUpdater);
			}

			// cleanup possible pending query
			if(this.timeoutTimer != null)
				this.timeoutTimer.cancel();

			// then observe pregnancy update
			this.pregnancyQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "prgnc");
			this.pregnancyQuery = PathBuilder.forDay(this.diaryDay.day, this.pregnancyQuery);
			if (AppConfig.useChildListeners()) {
				// listen for child changes, refresh after a timeout
				if(this.timeoutTimer != null)
					this.timeoutTimer.cancel();
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new RefreshTimerTask(this, 2), 500);
				this.pregnancyUpdater = new DiaryCountListener(this, 0);
				this.pregnancyQuery.addChildEventListener(this.pregnancyUpdater);
			} else {
				// add snapshot-listener
				this.pregnancyListener = new DiaryQueryListener(this, 2);
				this.pregnancyQuery.addValueEventListener(this.pregnancyListener);
			}
		}
	}

	/**
	 * Same pattern for the "nrsg" node: DiaryDatabaseListener kind 1 with RefreshTimerTask kind 3,
	 * or DiaryQueryListener kind 3.
	 */
	public final void observeNursing() {
		if(active && isAdded() && this.getContext() != null && getActivity() != null && diaryDay != null) {
			// cleanup previous query
			if(this.nursingQuery != null) {
				if(this.nursingListener != null)
					this.nursingQuery.removeEventListener(this.nursingListener);
				if(this.nursingUpdater != null)
					this.nursingQuery.removeEventListener(this.nursingUpdater);
			}

			// cleanup possible pending query
			if(this.timeoutTimer != null)
				this.timeoutTimer.cancel();

			// then observe nursing update
			this.nursingQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "nrsg");
			this.nursingQuery = PathBuilder.forDay(this.diaryDay.day, this.nursingQuery);
			if (AppConfig.useChildListeners()) {
				// listen for child changes, refresh after a timeout
				if(this.timeoutTimer != null)
					this.timeoutTimer.cancel();
				this.timeoutTimer = new Timer();
				this.timeoutTimer.schedule(new RefreshTimerTask(this, 3), 500);
				this.nursingUpdater = new DiaryDatabaseListener(this, 1);
				this.nursingQuery.addChildEventListener(this.nursingUpdater);
			} else {
				// add snapshot-listener
				this.nursingListener = new DiaryQueryListener(this, 3);
				this.nursingQuery.addValueEventListener(this.nursingListener);
			}
		}
	}

	/**
	 * Called from onPause, activate and deactivate. It cancels and purges the shared timer, then
	 * detaches both listener kinds of every query and nulls each query except the drink-log
	 * reference, whose listeners activate detaches again before replacing it.
	 */
	public final void removeListeners() {
		// TIMEOUTS
		if(this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer.purge();
		}

		// TARGET_INTERVAL
		if(this.targetIntervalQuery != null) {
			if(this.targetIntervalListener != null)
				this.targetIntervalQuery.removeEventListener(this.targetIntervalListener);
			if(this.targetIntervalUpdater != null)
				this.targetIntervalQuery.removeEventListener(this.targetIntervalUpdater);
			this.targetIntervalQuery = null;
		}

		// TARGET
		if(this.trgtQuery != null) {
			if(this.trgtListener != null)
				this.trgtQuery.removeEventListener(this.trgtListener);
			this.trgtQuery = null;
		}

		// WEIGHT
		if(this.weightQuery != null) {
			if(this.weightListener != null)
				this.weightQuery.removeEventListener(this.weightListener);
			if(this.weightUpdater != null)
				this.weightQuery.removeEventListener(this.weightUpdater);
			this.weightQuery = null;
		}

		// LIFESTYLE
		if(this.styleQuery != null) {
			if(this.styleListener != null)
				this.styleQuery.removeEventListener(this.styleListener);
			if(this.styleUpdater != null)
				this.styleQuery.removeEventListener(this.styleUpdater);
			this.styleQuery = null;
		}

		// WEATHER
		if(this.weatherQuery != null) {
			if(this.weatherListener != null)
				this.weatherQuery.removeEventListener(this.weatherListener);
			if(this.weatherUpdater != null)
				this.weatherQuery.removeEventListener(this.weatherUpdater);
			this.weatherQuery = null;
		}

		// PREGNANCY
		if(this.pregnancyQuery != null) {
			if(this.pregnancyListener != null)
				this.pregnancyQuery.removeEventListener(this.pregnancyListener);
			if(this.pregnancyUpdater != null)
				this.pregnancyQuery.removeEventListener(this.pregnancyUpdater);
			this.pregnancyQuery = null;
		}

		// NURSING
		if(this.nursingQuery != null) {
			if(this.nursingListener != null)
				this.nursingQuery.removeEventListener(this.nursingListener);
			if(this.nursingUpdater != null)
				this.nursingQuery.removeEventListener(this.nursingUpdater);
			this.nursingQuery = null;
		}

		// DRINK LOGS
		if(this.drinkLogQuery != null) {
			if(this.drinkLogListener != null)
				this.drinkLogQuery.removeEventListener(this.drinkLogListener);
			if(this.drinkLogUpdater != null)
				this.drinkLogQuery.removeEventListener(this.drinkLogUpdater);
		}

		// With every flag cleared, the getters throw until the records load again.
		this.lifestyleLoaded = false;
		this.pregnancyLoaded = false;
		this.nursingLoaded = false;
		this.weatherLoaded = false;
		this.weightLoaded = false;
		this.targetLoaded = false;
		this.drinkLogsLoaded = false;

		// Only the per-partner sessions are cancelled; the parent's today sync keeps running.
		if(this.partnerSyncs != null) {
			Collection<SyncSession> syncedPartners = this.partnerSyncs.values();
			for(SyncSession ad : syncedPartners) {
				ad.cancel();
			}
			this.partnerSyncs.clear();
			this.partnerSyncs = null;
		}
	}

	// endregion

	// region getters

	public final DiaryListener getCurrentPageFragment() {
		// Returns null without a pager, e.g. for a day that returned early from onCreateView.
		if(this.viewPager == null)
			return null;

		return this.getPageAt(this.viewPager.getCurrentItem());
	}

	@Override
	public final DiaryListener getCurrentPageFragment2() {
		return this.getCurrentPageFragment();
	}

	public final DiaryListener getPageAt(int index) {
		if(this.viewPager == null)
			return null;
		// Uses the PagerAdapter's instantiateItem to get the page object at index; the adapter's
		// pages must implement DiaryListener for this cast to succeed.
		return (DiaryListener)this.viewPager.getAdapter().instantiateItem(this.viewPager, index);
	}

	// endregion

	public static void observeTarget(DiaryPagerFragment fragment) {
		// Static, like observeTargetInterval, and takes the fragment explicitly. It needs an
		// active, attached fragment and a non-null dateKey, then swaps in a DiaryQueryListener
		// kind 6 on child "trgt" then dateKey.
		if(fragment.active && fragment.isAdded() && fragment.getContext() != null && fragment.getActivity() != null && fragment.dateKey != null) {
			if(fragment.trgtQuery != null && fragment.trgtListener != null) {
				// cleanup previous listener
				fragment.trgtQuery.removeEventListener(fragment.trgtListener);
			}

			// then observe trgt update
			fragment.trgtQuery = android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("trgt").child(fragment.dateKey);
			fragment.trgtListener = new DiaryQueryListener(fragment, 6);
			fragment.trgtQuery.addValueEventListener(fragment.trgtListener);
		}
	}

	public static void observeTargetInterval(DiaryPagerFragment fragment) {
		// cleanup possible pending query
		if (fragment.timeoutTimer != null) {
			fragment.timeoutTimer.cancel();
		}

		// drink logs are loaded now
		fragment.drinkLogsLoaded = true;

		// Today already has its target from activate, so refreshData can run at once; other days
		// first observe "trgt-i".
		if(fragment.diaryDay.range.containsNow()) {
			fragment.refreshData();
		} else if (fragment.active && fragment.isAdded() && fragment.getContext() != null && fragment.getActivity() != null && fragment.diaryDay != null) {

			// cleanup previous query
			if (fragment.targetIntervalQuery != null) {
				if (fragment.targetIntervalListener != null)
					fragment.targetIntervalQuery.removeEventListener(fragment.targetIntervalListener);
				if (fragment.targetIntervalUpdater != null)
					fragment.targetIntervalQuery.removeEventListener(fragment.targetIntervalUpdater);
			}

			// cleanup possible pending query
			if (fragment.timeoutTimer != null)
				fragment.timeoutTimer.cancel();

			// then observe target interval update
			fragment.targetIntervalQuery = PathBuilder.userNode(FirebaseAuth.getInstance().f, "trgt-i");
			fragment.targetIntervalQuery = PathBuilder.forDay(fragment.diaryDay.day, fragment.targetIntervalQuery);
			// Child mode attaches DiaryDataListener kind 1 without a timeout task; value mode
			// attaches DiaryQueryListener kind 5.
			if (AppConfig.useChildListeners()) {
				// listen for child changes
				fragment.targetIntervalUpdater = new DiaryDataListener(fragment, 1);
				fragment.targetIntervalQuery.addChildEventListener(fragment.targetIntervalUpdater);
			} else {
				// add snapshot-listener
				fragment.targetIntervalListener = new DiaryQueryListener(fragment, 5);
				fragment.targetIntervalQuery.addValueEventListener(fragment.targetIntervalListener);
			}
		}
	}
	// endregion
}
