/*
 * Screen that lists achievements in a RecyclerView, or an empty-state view when the user has
 * reached no goals. onCreateView sets up the host toolbar and the adapter. On the first visit it
 * also logs an analytics event, stores a launched flag in preferences and notifies the host
 * activity. The goal count comes from the session's current user data and is handed to the
 * adapter. Tapping an achievement opens AchievementActivity, with a shared-element transition on
 * Lollipop and later; the host activity must be a DiaryHostActivity.
 */
package com.zalrano.hydrocoach.ui.achievements;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.data.session.AppPreferences;
import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.achievements.AchievementState;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.achievements.adapter.AchievementClickListener;
import com.zalrano.hydrocoach.ui.achievements.adapter.AchievementsAdapter;

public class AchievementsFragment extends BaseScreenTrackerV4Fragment
        implements AchievementClickListener {
    private DiaryHostActivity mainActivity;

    @Nullable
    private ViewGroup container;
    /**
     * Inflated from a ViewStub only when the empty state is first needed; null means it has not
     * been inflated for the current view.
     */
    @Nullable
    private ViewGroup noAchievementsView = null;
    @Nullable
    private RecyclerView recyclerView;
    private View progressView;

    @Nullable
    private AchievementsAdapter adapter = null;

    /**
     * Final so the analytics screen name cannot be changed by subclasses.
     */
    @Override
    public final String getScreenName() {
        return "AchievementsFragment";
    }

    public static AchievementsFragment newInstance() {
        return new AchievementsFragment();
    }

    /**
     * Recomputed on each onCreateView; zero or below selects the empty state instead of the list.
     */
    private int totalGoalsReached = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.achievement_fragment, container, false);

        this.setHasOptionsMenu(false);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mainActivity = (DiaryHostActivity) getActivity();
        mainActivity.setupToolbar(getString(R.string.nav_title_achievements), false, GravityCompat.START,
                R.dimen.toolbar_elevation, R.color.white, null);

        this.container = (ViewGroup) view.findViewById(R.id.container);
        // Reset because the fragment instance can outlive its view, and a reference from an
        // earlier view would point at a detached layout.
        this.noAchievementsView = null;
        this.recyclerView =
                (RecyclerView) view.findViewById(R.id.recycler);
        this.progressView = view.findViewById(R.id.progress);

        adapter = new AchievementsAdapter(getContext(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Check if this is the first launch
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        // Runs only once per install: the flag set below makes later checks skip this block.
        if (!prefs.hasLaunchedAchievements()) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
            Context context = getContext();
            Bundle params = new Bundle();
            // Uses the extended analytics params rather than the default ones used by the dialogs.
            AnalyticsTracker.addExtendedParams(context, params);
            tracker.logEvent("achievements_first_shown", params);
            AppPreferences preferences = AppPreferences.getInstance(getContext());
            // Sets the in-memory field and persists the same flag with apply(), which writes to
            // disk asynchronously.
            preferences.launchedAchievements = Boolean.TRUE;
            preferences.sharedPreferences.edit().putBoolean("launchedAchievements", true).apply();
            mainActivity.onAchievementsLaunched();
        }
        // Reads the goal count from the user data of the current AppSession.
        totalGoalsReached =
                AchievementState
                        .getTotalGoalsReachedForAchievementSafely(AppSession.getInstance().getUserData());
        if (totalGoalsReached <= 0) {
            hideProgress();
            recyclerView.setVisibility(View.GONE);
            if (noAchievementsView == null) {
                // ViewStub.inflate replaces the stub with its layout and can succeed only once, so
                // the null check keeps it to the first time within this view.
                noAchievementsView =
                        (ViewGroup) ((ViewStub) this.container.findViewById(R.id.no_achievements_stub))
                                .inflate();
            }
            noAchievementsView.setVisibility(View.VISIBLE);
        } else {
            // The adapter gets the count before the list is made visible.
            adapter.setTotalGoalsReached(totalGoalsReached);
            hideProgress();
            if (noAchievementsView != null) {
                noAchievementsView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public final void onAchievementClick(View view, int achievementNum) {
        // ActivityOptions scene transitions need Lollipop; older versions start the activity
        // without animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each transition name must match the one on the matching view in AchievementActivity
            // for the shared-element animation to pair them.
            Pair<View, String> imagePair = Pair.create(view.findViewById(R.id.image),
                    "achievement_image");
            Pair<View, String> titlePair = Pair.create(view.findViewById(R.id.title),
                    "achievement_title");
            Pair<View, String> descPair = Pair.create(view.findViewById(R.id.desc),
                    "achievement_desc");
            ActivityOptions options = null;
            options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                    imagePair, titlePair, descPair);
            startActivity(AchievementActivity.newIntent(getContext(), achievementNum), options.toBundle());
        } else {
            // Same intent as above, just without transition options.
            startActivity(AchievementActivity.newIntent(getContext(), achievementNum));
        }
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
