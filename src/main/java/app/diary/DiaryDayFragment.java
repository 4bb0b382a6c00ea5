/*
 * Shows one diary day's drink entries in a RecyclerView, together with a swipe gesture, an
 * empty-state view, a progress view and a row per partner drink type in logContainer. The data
 * comes from a DiaryHost: the parent fragment, or the grandparent on large screens with a nested
 * host. The fragment asks the host for its drink log map, its user settings and whether its data
 * is loaded. The DiaryListener callbacks change the list one entry at a time only after the host
 * reports loaded, while updateEmptyState rebuilds everything from the host. onCreateView must run
 * first, because it sets host, repository and every view the callbacks use.
 */
package app.diary;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ToolbarElevationScrollListener;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;

import java.util.ArrayList;
import java.util.Collection;

import app.analytics.AnalyticsTracker;
import app.handler.DayRange;
import app.intake.ui.DrinkLogAdapter;
import app.runtime.AppConfig;
import app.runtime.TaskRunnable;
import app.settings.ClickDispatcher;
import app.base.BaseFragment;
import app.base.HydroActivity;
import app.sync.dispatch.MultiTypeDispatcher;
import app.compat.ResourceCompat;
import decoration.SpacingDecoration;
import app.partners.DrinkTypes;
import partner.connection.PartnerSyncProvider;
import app.prefs.AppPreferences;
import app.units.UnitType;
import app.util.AmountComparator;

public class DiaryDayFragment extends BaseFragment implements DiaryListener {

    public static final String TAG = AmountComparator.makeLogTag(DiaryDayFragment.class.getSimpleName());
    public RecyclerView recyclerView;
    public DrinkLogAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * The host's day, taken in onCreateView. Its range decides whether a sync start rebuilds
     * partner rows and whether unselected drinks get a row.
     */
    public DayRange repository;

    /**
     * Set in onCreateView. Most callbacks dereference it without a null check, so they rely on the
     * view having been created.
     */
    public DiaryHost host;
    public boolean isLargeScreen;
    public ViewGroup logContainer;
    public View emptyView;
    public ProgressView progressView;
    public ColorDrawable swipeBackground;
    public Drawable deleteIcon;
    public int iconMargin;
    public int iconPadding;

    @Override
    public void prepare(boolean hasData, boolean repaint, boolean hasError) {

        // Only repaint leads to a rebuild here; hasData and hasError are not read.
        if (repaint) {
            updateEmptyState(false);
        }

        AnalyticsTracker.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");

        if (UserData.getShowAds(AppConfig.getTracker().userData) && com.bumptech.glide.d_2.e(getContext())) {
            com.bumptech.glide.c_2.f();
        }
    }

    @Override
    public void onTargetChanged() {
    }

    @Override
    public void onWeatherChanged() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onAllDataLoaded() {
        // A full rebuild without animation, so the list or empty view switches at once.
        updateEmptyState(false);
    }

    @Override
    public DiaryHost getDiaryHost() {
        return host;
    }

    @Override
    public void prepareContent() {
    }

    @Override
    public boolean isWeatherDialogShowing() {
        return false;
    }

    @Override
    public void onDataLoaded() {
        // the day's drinks are in: the list leaves its loading state (setLocked(false) left it there)
        updateEmptyState(false);
    }

    @Override
    public void onDrinkAdded(DrinkEntry drinkEntry) {

        // Events that arrive before the host reports its data loaded are dropped. updateEmptyState
        // later reads the whole map from the host, which includes them.
        if (!host.isDataLoaded())
            return;

        adapter.upsertEntry(drinkEntry);
    }

    @Override
    public void onDrinkRemoved(DrinkEntry drinkEntry) {

        if (!host.isDataLoaded())
            return;

        // A highlighted entry, which has a pending undo, stays in the list and only its row is
        // redrawn.
        if (adapter.isHighlighted(drinkEntry)) {
            adapter.notifyItemChanged(adapter.indexOfEntry(drinkEntry));
        } else if (adapter.getItemCount() <= 2) {
            updateEmptyState(true);
        } else {
            if (adapter.isHighlighted(drinkEntry)) {
                // cancel the pending undo of the highlighted entry
                TaskRunnable pendingTask = adapter.pendingUndo;
                if (pendingTask != null) {
                    adapter.handler.removeCallbacks(pendingTask);
                }
                adapter.highlightedEntry = null;
            }
            adapter.entries.remove(drinkEntry);
        }
    }

    @Override
    public void onDrinkChanged(DrinkEntry newEntry, DrinkEntry oldEntry) {

        if (!host.isDataLoaded())
            return;

        // Only the new entry is applied: upsertEntry replaces or inserts it, and oldEntry is not
        // read.
        adapter.upsertEntry(newEntry);
    }

    @Override
    public void onDrinkMoved(DrinkEntry drinkEntry) {

        if (!host.isDataLoaded())
            return;

        if (adapter.isHighlighted(drinkEntry)) {
            // cancel the pending undo of the highlighted entry
            TaskRunnable pendingTask = adapter.pendingUndo;
            if (pendingTask != null) {
                adapter.handler.removeCallbacks(pendingTask);
            }
            // Clearing highlightedEntry drops the highlight, so the row at the entry's current index
            // is redrawn.
            adapter.highlightedEntry = null;
            adapter.notifyItemChanged(adapter.indexOfEntry(drinkEntry));
        } else if (adapter.getItemCount() <= 1) {
            updateEmptyState(true);
        } else {
            adapter.upsertEntry(drinkEntry);
        }
    }

    @Override
    public void notifyPageUpdate() { }

    @Override
    public void onSyncStarted() {
        // Partner rows are rebuilt only when the day's range contains the current time.
        if (repository.range.containsNow()) {
            rebuildDrinkRows();
        }
    }

    @Override
    public void togglePage() {
        DiaryHost currentHost = host;
        if (currentHost != null && currentHost.isDataLoaded()) {
            DrinkLogAdapter currentAdapter = adapter;
            AppPreferences preferences = AppPreferences.getInstance(getContext());
            Boolean storedOrder = preferences.reverseSortOrder;
            SharedPreferences sharedPreferences = preferences.sharedPreferences;
            // reverseSortOrder is a lazily filled cache of the stored preference; null means it
            // has not been read yet, and the stored default is false.
            if (storedOrder == null) {
                preferences.reverseSortOrder = sharedPreferences.getBoolean("reverseDiaryDrinksSortOrder", false);
            }
            // flip the stored sort order and re-sort the list
            boolean reversed = !preferences.reverseSortOrder;
            preferences.reverseSortOrder = reversed;
            // apply() writes in the background, but the in-memory field already holds the new
            // value, so later reads see it at once.
            sharedPreferences.edit().putBoolean("reverseDiaryDrinksSortOrder", preferences.reverseSortOrder).apply();
            Collection drinkLogs = host.getDrinkLogs().values();
            UnitType unitType = UserProfile.getUnitTypeSafely(host.getUserSettings());
            // For example, a stored false flips to true. That value goes to the adapter's compact
            // flag, and the list is re-sorted by replacing every entry from the host's map.
            currentAdapter.compact = reversed;
            currentAdapter.replaceEntries(drinkLogs, unitType);
        }
    }

    @Override
    public void setLocked(boolean visible) {
        // The guard avoids touching views or getActivity while the fragment is detached.
        if (!isAdded()) return;

        // When visible is false, the page is reset to its loading look: the adapter is emptied,
        // the partner rows are removed, the list and empty view are hidden, and the progress view
        // is shown.
        if (!visible) {
            if (adapter != null)
                adapter.replaceEntries(null, adapter.settings);

            if (logContainer != null) {
                logContainer.removeAllViews();
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            progressView.showProgress();
        }

        AnalyticsTracker.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");
    }

    /**
     * Rebuilds the partner rows and all adapter entries from the host, hides the progress view and
     * chooses the list or the empty view by whether the host's map has any entry. Nothing is
     * switched if the right view is already VISIBLE. With animate, the incoming view fades from 0
     * to 1 over 250 ms and the outgoing view fades out with a FadeOutListener (1 for the empty
     * view, 0 for the list). Without animate, visibility flips at once.
     */
    public void updateEmptyState(boolean animate) {
        rebuildDrinkRows();

        adapter.replaceEntries(host.getDrinkLogs().values(), UserProfile.getUnitTypeSafely(host.getUserSettings()));

        progressView.hideProgress();

        if (host.getDrinkLogs().size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                if (animate) {
                    // Alpha is zeroed before the view is made VISIBLE, so it does not flash at
                    // full opacity before the fade starts.
                    recyclerView.setAlpha(0);
                    recyclerView.setVisibility(View.VISIBLE);

                    recyclerView.animate()
                            .alpha(1f)
                            .setDuration(250)
                            .setListener(null);

                    // The empty view is faded only if it is showing, because a GONE view has
                    // nothing to fade.
                    if (emptyView.getVisibility() != View.GONE) {
                        emptyView.animate()
                                .alpha(0f)
                                .setDuration(250)
                                .setListener(new FadeOutListener(this, 1));
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAlpha(1f);
                }
            }
        } else {
            if (emptyView.getVisibility() != View.VISIBLE) {
                if (animate) {
                    emptyView.setAlpha(0);
                    emptyView.setVisibility(View.VISIBLE);

                    emptyView.animate()
                            .alpha(1f)
                            .setDuration(250)
                            .setListener(null);

                    // The list gets a fade-out only when it is not already GONE.
                    if (recyclerView.getVisibility() != View.GONE) {
                        recyclerView.animate()
                                .alpha(0f)
                                .setDuration(250)
                                .setListener(new FadeOutListener(this, 0));
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Clears logContainer and binds every partner drink type as unselected. bindDrinkRow adds no
     * row for types that are unsupported or disabled.
     */
    public void rebuildDrinkRows() {
        logContainer.removeAllViews();
        for (PartnerSyncProvider drink : DrinkTypes.getAll(getContext())) {
            bindDrinkRow(drink, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_diary_day, container, false);

        isLargeScreen = getContext().getResources().getBoolean(R.bool.isLargeScreen);

        HydroActivity context = (HydroActivity) getActivity();
        // On large screens with a nested host, the DiaryHost is the grandparent fragment;
        // otherwise it is the parent. The cast throws ClassCastException if that fragment is not a
        // DiaryHost.
        host = (DiaryHost) (isLargeScreen && AmountComparator.usesNestedHost(getContext()) ? getParentFragment().getParentFragment() : getParentFragment());

        recyclerView = contentView.findViewById(R.id.recyclerView);
        emptyView = contentView.findViewById(R.id.emptyListContainer);
        logContainer = contentView.findViewById(R.id.drinkLogContainer);
        progressView = contentView.findViewById(R.id.progressView);

        // The adapter below is built on this same day object from the host.
        repository = host.getDiaryDay();

        swipeBackground = new ColorDrawable(-65463);

        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource.
        deleteIcon = ResourceCompat.getDrawable(getActivity(), R.drawable.ic_delete_30dp).mutate();
        deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        iconMargin = getResources().getDimensionPixelSize(R.dimen.swipe_icon_margin);
        iconPadding = getResources().getDimensionPixelSize(R.dimen.swipe_icon_padding);

        //Prepare RecyclerView
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        AppPreferences preferences = AppPreferences.getInstance(getContext());
        // This is the same lazy read as in togglePage, so the adapter starts in the stored order.
        if (preferences.reverseSortOrder == null) {
            preferences.reverseSortOrder = preferences.sharedPreferences.getBoolean("reverseDiaryDrinksSortOrder", false);
        }
        adapter = new DrinkLogAdapter(repository, getActivity(), preferences.reverseSortOrder, new MultiTypeDispatcher(this, 22));

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        recyclerView.addOnScrollListener(new ToolbarElevationScrollListener(this, 1));
        // ItemTouchHelper routes swipe gestures on rows to SwipeCallback, which receives this
        // fragment.
        new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new DrinkLogDecoration(this));

        return contentView;
    }

    @Override
    public void onPartnersSynced(ArrayList<String> activeDrinks) {

        for (PartnerSyncProvider drink : DrinkTypes.getAll(getContext())) {

            // A drink counts as selected when its unique id appears anywhere in activeDrinks. Each
            // type scans the whole list.
            boolean isDrinkSelected = false;
            for (String s : activeDrinks) {
                if (s.equals(drink.getUniqueId()))
                    isDrinkSelected = true;
            }

            // On a day whose range does not contain now, only selected drinks are bound; on the
            // current day every type is bound, selected or not.
            if (!repository.range.containsNow() && !isDrinkSelected)
                continue;

            bindDrinkRow(drink, isDrinkSelected);
        }
    }

    @Override
    public void onPartnerSynced(String drinkId, boolean isDrinkSelected) {
        bindDrinkRow(DrinkTypes.getProvider(drinkId), isDrinkSelected);
    }

    public void bindDrinkRow(PartnerSyncProvider drink, boolean isSelected) {

        // A drink qualifies when it supports type 11 or 10 and has type 11 or 10 enabled; the two
        // checks may match different types. For example, supported 11 with enabled 10 still
        // qualifies.
        boolean isSupported = drink.isTransactionTypeSupported(11) || drink.isTransactionTypeSupported(10);
        boolean isEnabled = drink.isTransactionTypeEnabledInSettings(getContext(), 11) || drink.isTransactionTypeEnabledInSettings(getContext(), 10);
        boolean isSyncing = host.isSyncing(drink.getUniqueId());
        // Rows are found by a tag equal to the drink's unique id, so binding the same drink again
        // updates its row instead of adding a second one.
        View drinkContainer = logContainer.findViewWithTag(drink.getUniqueId());

        if (!isSupported || !isEnabled) {
            if (drinkContainer != null)
                logContainer.removeView(drinkContainer);

            return;
        }

        boolean isNew = false;
        if (drinkContainer == null) {
            drinkContainer = getLayoutInflater().inflate(R.layout.layout_drink_row, null);
            isNew = true;
        }

        drinkContainer.setTag(drink.getUniqueId());
        drinkContainer.findViewById(R.id.drinkRowButton).setTag(drink.getUniqueId());

        TextView drinkName = drinkContainer.findViewById(R.id.drinkRowName);
        drinkName.setText(drink.getDisplayName());

        int iconResource;

        // The check icon shows only for a selected drink that is not syncing. While syncing, the
        // drink's own icon shows with the progress view.
        if (!isSyncing && isSelected)
            iconResource = R.drawable.ic_check_24dp;
        else
            iconResource = drink.getIcon24dp();

        ImageView drinkIcon = drinkContainer.findViewById(R.id.drinkRowIcon);
        drinkIcon.setImageResource(iconResource);

        // INVISIBLE keeps the progress view's space, so the row layout does not shift when syncing
        // toggles.
        drinkContainer.findViewById(R.id.progressView).setVisibility(isSyncing ? View.VISIBLE : View.INVISIBLE);

        drinkContainer.findViewById(R.id.drinkRowButton).setOnClickListener(new ClickDispatcher(this, 16));

        // Only a newly inflated row is added, since an existing one is already in logContainer.
        if (isNew)
            logContainer.addView(drinkContainer);
    }

}
