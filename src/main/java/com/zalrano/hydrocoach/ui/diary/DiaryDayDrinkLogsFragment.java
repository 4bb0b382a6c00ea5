/*
 * Shows one diary day's drink logs in a RecyclerView with swipe-to-delete, an empty-state layout,
 * a progress indicator and a row of partner-connection chips. All data is read from a
 * DiaryDataSource fragment found in onCreateView, so that method has to run before any callback.
 * onDataLoading clears the views and shows progress. onDataLoaded and onDrinkLogsChanged rebuild
 * everything through showListOrEmpty, while the single drink-log callbacks patch the adapter in
 * place once the data source reports ready. Partner chips are tagged with the partner's unique id,
 * so rebinding a partner updates its existing chip rather than adding another.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker3;
import com.zalrano.hydrocoach.adapter.DrinkLogAdapter;
import com.zalrano.hydrocoach.data.local.AppPreferences;
import com.zalrano.hydrocoach.data.local.AppSession;
import com.zalrano.hydrocoach.connections.PartnerConnection;
import com.zalrano.hydrocoach.connections.PartnerConnections;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.DrinkLog;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.state.diary.DiaryDayState;
import com.zalrano.hydrocoach.ui.BaseFragmentV4;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.components.GridSpacingDecoration;
import com.zalrano.hydrocoach.ui.components.ProgressView;
import com.zalrano.hydrocoach.util.AppSessionHelper;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogUtil;

import java.util.List;

public class DiaryDayDrinkLogsFragment extends BaseFragmentV4 implements DiaryDayDrinkLogsListener {
    static final String TAG = LogUtil.makeLogTag(DiaryDayDrinkLogsFragment.class);

    private DiaryHostActivity hostActivity;
    DiaryDataSource dataSource;
    /**
     * The day's state object taken from the data source; it decides whether partner chips are
     * shown outside of sync failures.
     */
    DiaryDayState syncStatus;

    private ViewGroup partnerContainer;
    RecyclerView recyclerView;
    View emptyLayout;
    private ProgressView progressView;
    DrinkLogAdapter adapter;
    LinearLayoutManager layoutManager;
    private GridSpacingDecoration itemDecoration;
    private boolean isTablet;

    // Swipe delete
    Drawable deleteBackground;
    Drawable deleteIcon;
    int deleteIconSize;
    int deleteIconMargin;

    public static DiaryDayDrinkLogsFragment newInstance() {
        return new DiaryDayDrinkLogsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_day_drink_logs, container, false);

        isTablet = DeviceUtils.isTablet(getContext());
        hostActivity = (DiaryHostActivity) getActivity();
        // On a landscape tablet the data source is the grandparent fragment, otherwise the direct
        // parent. The cast throws if the chosen fragment does not implement DiaryDataSource.
        dataSource = (DiaryDataSource) (isTablet && DeviceUtils.isLandscape(getContext()) ? getParentFragment().getParentFragment() : getParentFragment());

        recyclerView = (RecyclerView) view.findViewById(R.id.drinks_recycler);
        emptyLayout = view.findViewById(R.id.empty_layout);
        partnerContainer = (ViewGroup) view.findViewById(R.id.partner_connection_container);
        progressView = (ProgressView) view.findViewById(R.id.progress);
        syncStatus = dataSource.getDiaryDayState();

        // Swipe delete
        deleteBackground = new ColorDrawable(0xFFFF0049);
        // mutate() gives this icon its own drawable state, so the white color filter does not tint
        // other drawables loaded from the same resource.
        deleteIcon = ContextCompat.getDrawable(getActivity(), R.drawable.md_delete_24dp).mutate();
        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        deleteIconMargin = getResources().getDimensionPixelSize(R.dimen.delete_icon_margin);
        deleteIconSize = getResources().getDimensionPixelSize(R.dimen.delete_icon_size);

        // Create the layout manager
        layoutManager = new LinearLayoutManager(getActivity());

        // Create the recycler
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Create the adapter
        adapter = new DrinkLogAdapter(syncStatus, getActivity(), AppPreferences.getInstance(getContext()).isReverseDiaryDrinksSortOrder(), new DrinkLogListener(this));
        recyclerView.setAdapter(adapter);

        this.itemDecoration = new GridSpacingDecoration(getContext(), 0, 2);
        recyclerView.addItemDecoration(this.itemDecoration);

        // Set the scroll listener
        recyclerView.addOnScrollListener(new DiaryScrollListener(this));

        // Set swipe (for delete) listener
        SwipeDeleteCallback callback = new SwipeDeleteCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new SpacingDecoration(this));

        return view;
    }

    /**
     * Removes every chip first, then binds each known connection with no failure flag. A partner
     * that fails the checks in bindPartnerChip therefore ends up with no chip.
     */
    private void populatePartnerChips() {
        partnerContainer.removeAllViews();

        for (PartnerConnection partner : PartnerConnections.getConnections(getContext())) {
            bindPartnerChip(partner, false);
        }
    }

    private void bindPartnerChip(PartnerConnection partner, boolean connectFailed) {
        // A chip is shown only when the partner supports at least one of transaction types 11 or
        // 10 and at least one of them is enabled in settings. Otherwise any existing chip for that
        // partner is removed.
        boolean anyInputTransactionType = partner.isTransactionTypeSupported(11) || partner.isTransactionTypeSupported(10);
        boolean anyInputTransactionEnabled = partner.isTransactionTypeEnabledInSettings(getContext(), 11) || partner.isTransactionTypeEnabledInSettings(getContext(), 10);
        boolean isConnected = dataSource.isPartnerSyncing(partner.getUniqueId());
        // Chips are found by their unique-id tag, so a later bind for the same partner reuses the
        // chip instead of inflating a duplicate.
        View partnerChip = partnerContainer.findViewWithTag(partner.getUniqueId());

        if (anyInputTransactionType && anyInputTransactionEnabled) {
            if (partnerChip == null) {
                // Inflated with no parent, so getParent() stays null until the chip is added
                // below.
                partnerChip = getLayoutInflater().inflate(R.layout.layout_partner_chip, null);
            }

            partnerChip.setTag(partner.getUniqueId());
            partnerChip.findViewById(R.id.partner).setTag(partner.getUniqueId());

            TextView text = (TextView) partnerChip.findViewById(R.id.text);
            text.setText(partner.getDisplayName());

            ImageView imageView = (ImageView) partnerChip.findViewById(R.id.partner_connection_image);
            // The warning icon appears only when the sync failed and the partner is not currently
            // syncing. For example, failed=true while still syncing keeps the normal icon and
            // shows the progress view.
            imageView.setImageResource(!isConnected && connectFailed ? R.drawable.md_warning_24dp : partner.getIcon24dp());

            partnerChip.findViewById(R.id.progress).setVisibility(!isConnected ? View.INVISIBLE : View.VISIBLE);

            partnerChip.findViewById(R.id.partner).setOnClickListener(new PartnerChipClickListener(this));

            // Only a newly inflated chip has no parent, so an existing chip is updated in place
            // and never added twice.
            if (partnerChip.getParent() == null) {
                partnerContainer.addView(partnerChip);
            }
        } else if (partnerChip != null) {
            partnerContainer.removeView(partnerChip);
        }
    }

    /**
     * Rebuilds the chips and the adapter contents from the data source, then hides progress. It
     * switches between the list and the empty layout only when the target view is not already
     * visible, so repeated calls with the same data do not restart fades. With animate set, the
     * incoming view fades from alpha 0 to 1 over 250 ms, and the outgoing view fades to 0 through
     * a listener.
     */
    final void showListOrEmpty(boolean animate) {
        populatePartnerChips();

        adapter.setDrinkLogs(dataSource.getDrinkLogs().values(), UnitAccessor.getUnitSafely(dataSource.getProfile()));

        progressView.hide();

        // The empty layout is chosen when the data source holds no logs, even though the adapter
        // was just given that empty collection.
        if(dataSource.getDrinkLogs().size() <= 0) {
            if(emptyLayout.getVisibility() != View.VISIBLE) {
                if (!animate) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setAlpha(1f);
                } else {
                    emptyLayout.setAlpha(0f);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.animate().alpha(1f).setDuration(250).setListener(null);

                    // No fade-out is started when the list is already GONE, for example right
                    // after onDataLoading hid it.
                    if (recyclerView.getVisibility() != View.GONE) {
                        recyclerView.animate().alpha(0f).setDuration(250).setListener(new FadeOutListener(this));
                    }
                }
            }
        } else {
            if(recyclerView.getVisibility() != View.VISIBLE) {
                if (animate) {
                    recyclerView.setAlpha(0f);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.animate().alpha(1f).setDuration(250).setListener(null);

                    if (emptyLayout.getVisibility() != View.GONE) {
                        emptyLayout.animate().alpha(0f).setDuration(250).setListener(new FadeInListener(this));
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAlpha(1f);
                }
            }
        }
    }

    @Override
    public final void onLifestyleChanged() {
    }

    @Override
    public final void onWeatherChanged() {
    }

    @Override
    public final void onDataLoaded(boolean finalLoad, boolean animate, boolean first) {
        // Always shows the list without animation, whatever the animate argument says.
        showListOrEmpty(false);

        AnalyticsTracker3.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");

        AppSession.notifyDataLoaded();
        AppSessionHelper.notifyDataLoaded();
    }

    @Override
    public final void onDataLoading(boolean finalLoad) {
        // Returns early when the fragment is not attached to an activity, since getActivity()
        // would be unusable for tracking.
        if(!isAdded()) {
            return;
        }

        // Only a non-final load clears the adapter and chips and swaps both views for the progress
        // indicator. A final load leaves the shown content and only tracks the screen.
        if (!finalLoad) {
            if(adapter != null) {
                adapter.setDrinkLogs(null, adapter.unit);
            }

            if(partnerContainer != null) {
                partnerContainer.removeAllViews();
            }

            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            progressView.show(true, 20);
        }

        AnalyticsTracker3.trackScreen(getActivity(), "DiaryDayDrinkLogsFragment");
    }

    @Override
    public final void onDayChanged() {
    }

    @Override
    public final void onGoalChanged() {
    }

    @Override
    public final void onDrinkLogsChanged() {
        showListOrEmpty(false);
    }

    @Override
    public final void onCupSizesChanged() {
    }

    @Override
    public final void onProfileChanged() {
    }

    @Override
    public final void toggleSortOrder() {
        // Ignored until the data source reports ready, so the preference never flips while nothing
        // is listed.
        if(dataSource == null || !dataSource.isDataReady()) {
            return;
        }

        AppPreferences preferences = AppPreferences.getInstance(getContext());
        boolean reverse = !preferences.isReverseDiaryDrinksSortOrder();
        preferences.reverseDiaryDrinksSortOrder = reverse;
        // Writes both the in-memory field and the stored boolean, so later reads of
        // isReverseDiaryDrinksSortOrder and later app sessions agree.
        preferences.sharedPreferences.edit().putBoolean("reverseDiaryDrinksSortOrder", preferences.reverseDiaryDrinksSortOrder).apply();

        // The adapter is refilled from the data source after its flag changes, which makes the new
        // order take effect immediately.
        adapter.reverseSortOrder = reverse;
        adapter.setDrinkLogs(dataSource.getDrinkLogs().values(), UnitAccessor.getUnitSafely(dataSource.getProfile()));
    }

    @Override
    public final void onDrinkLogAdded(DrinkLog drinkLog) {
        if(!dataSource.isDataReady()) {
            return;
        }

        // A log that is already listed is refreshed and its row redrawn at its current index.
        if(adapter.contains(drinkLog)) {
            adapter.refresh();
            adapter.notifyItemChanged(adapter.indexOf(drinkLog));
        } else if(adapter.getItemCount() <= 1) {
            showListOrEmpty(true);
        } else {
            adapter.addOrUpdate(drinkLog);
        }
    }

    @Override
    public final void onDrinkLogReplaced(DrinkLog removed, DrinkLog added) {
        if(!dataSource.isDataReady()) {
            return;
        }

        adapter.addOrUpdate(added);
    }

    @Override
    public final void onDrinkLogRemoved(DrinkLog drinkLog) {
        if(!dataSource.isDataReady()) {
            return;
        }

        // Logs the adapter does not hold are ignored, which makes repeated removals harmless.
        if(!adapter.contains(drinkLog)) {
            return;
        } else if(adapter.getItemCount() <= 2) {
            showListOrEmpty(true);
        } else {
            adapter.remove(drinkLog);
        }
    }

    @Override
    public final void onDrinkLogChanged(DrinkLog drinkLog) {
        if(!dataSource.isDataReady()) {
            return;
        }

        adapter.addOrUpdate(drinkLog);
    }

    @Override
    public final void onPartnerSyncStateChanged(String partnerId, boolean failed) {
        // Rebinds one partner's chip with the reported failure flag, which can add, update or
        // remove that chip.
        bindPartnerChip(PartnerConnections.getConnection(partnerId), failed);
    }

    @Override
    public final boolean handlesBackPress() {
        return false;
    }

    @Override
    public final void onPartnerConnectionsChanged() {
        // Chips are rebuilt only when the day's state shows partner connections.
        if(syncStatus.showsPartnerConnections()) {
            populatePartnerChips();
        }
    }

    @Override
    public final void onPartnerSyncFinished(List<String> failedInputConnections) {
        for (PartnerConnection partnerConnection : PartnerConnections.getConnections(getContext())) {
            boolean failed = false;

            // Marks the partner as failed if its unique id appears anywhere in the failure list.
            for (String id : failedInputConnections) {
                if (id.equals(partnerConnection.getUniqueId())) {
                    failed = true;
                }
            }

            // Partners are skipped when the state hides chips and they did not fail, so a failed
            // sync still gets a warning chip even when chips are otherwise hidden.
            if (!syncStatus.showsPartnerConnections() && !failed) {
                continue;
            }

            bindPartnerChip(partnerConnection, failed);
        }
    }
}
