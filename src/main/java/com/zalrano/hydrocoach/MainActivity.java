/*
 * Runs the watch's paged screen and keeps in-memory copies of the user's cups, intakes inside the
 * current working-hours window, and unit, target and default-cup settings, pushing refreshes to
 * pager fragments when data-layer items change. onCreate reads startup extras, builds
 * googleApiClient and waits for the WatchViewStub layout callback. That callback wires the pager
 * views and calls b() on the client, and the connected callback a(Bundle) passes this activity to
 * ab.a.a and calls loadData. a(dataEvents) works in two modes: while syncInProgress is true it
 * only watches for the initial-sync item; otherwise it merges changed or deleted items into the
 * lists by path prefix. onStop passes this and syncListener to the matching removal calls before
 * calling c() on the client.
 */
package com.zalrano.hydrocoach;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.MainPagerAdapter;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.services.WearSyncServiceOnWatch;
import com.zalrano.hydrocoach.share.a.CupSizesPath;
import com.zalrano.hydrocoach.share.a.CurrentAccountPath;
import com.zalrano.hydrocoach.share.a.DrinkLogPath;
import com.zalrano.hydrocoach.share.a.InitialSyncPath;
import com.zalrano.hydrocoach.share.a.RemindingTimesPath;
import com.zalrano.hydrocoach.share.a.SettingsPath;
import com.zalrano.hydrocoach.share.utils.AccountValidator;
import com.zalrano.hydrocoach.share.b.Logger;
import com.zalrano.hydrocoach.share.b.RandomIds;
import com.zalrano.hydrocoach.share.b.ReminderDefaults;
import com.zalrano.hydrocoach.share.b.TimeParser;
import com.zalrano.hydrocoach.share.b.b.Cup;
import com.zalrano.hydrocoach.share.b.b.CupComparator;
import com.zalrano.hydrocoach.share.b.b.CupItemComparator;
import com.zalrano.hydrocoach.share.b.b.CupSize;
import com.zalrano.hydrocoach.share.b.a.TimeWindow;
import com.zalrano.hydrocoach.util.DataLayerUtils;
import com.zalrano.hydrocoach.util.PlayServicesUtils;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends Activity
        implements android.support.wearable.view.ad, android.support.wearable.view.aj,
        com.google.android.gms.common.api.l, com.google.android.gms.common.api.m,
        com.google.android.gms.wearable.i {
    /**
     * Null until the error stub has been inflated and something assigns it; both error-display
     * methods write text only when it is non-null.
     */
    TextView errorText = null;
    /**
     * Null means the error stub has not been inflated yet, which is how showError and
     * showErrorMessage choose between inflating and updating in place.
     */
    View errorView = null;
    MainPagerAdapter pagerAdapter;
    com.google.android.gms.common.api.i googleApiClient;
    private GridViewPager pager;
    private DotsPageIndicator pageIndicator;
    private View progressView;
    private ViewStub errorStub = null;
    /**
     * Set in the layout callback: false when pager_square exists, true when it is absent and
     * pager_round is used instead.
     */
    public boolean isSquare = false;
    /**
     * Read from the STARTUP_ROW and STARTUP_COLUMN extras and default to 0; any non-zero value
     * makes setupPager post a DeferredRefreshRunnable.
     */
    int startupRow = 0;
    int startupColumn = 0;
    private boolean fromNotification = false;
    /**
     * Set at the end of the layout callback; onStart checks it so it does not touch the client
     * before the pager views exist.
     */
    private boolean viewStubInflated = false;
    boolean isSyncPending = false;
    boolean initialSyncDone = false;
    /**
     * While true, a(dataEvents) ignores every item except the initial-sync path; it is cleared
     * when that item arrives.
     */
    boolean syncInProgress = false;

    /**
     * Part of every drink-log, cup-size, reminding-times and settings path built here, so
     * data-change prefixes only match items stored under this id.
     */
    String userId = "guest";
    /**
     * Null until assigned from loadWorkingHours by a caller; loadIntakes and the drink-log change
     * branch call isActive on it, so it must be set before those run.
     */
    public TimeWindow workingHours = null;
    public ArrayList<Cup> cups = new ArrayList<>();
    public ArrayList<CupSize> intakes = new ArrayList<>();
    public Cup defaultCup = null;
    /**
     * -1 until the first settings item is read; the settings branch compares the old value against
     * the new one to set its change flags.
     */
    public int unitType = -1;
    public int targetAmount = -1;
    public boolean noWorkingHours = false;
    /**
     * Passed with the "initial_sync" name to the removal call in onStop.
     */
    final com.google.android.gms.wearable.b_2 syncListener =
            new DataChangedListener(this);
    /**
     * Becomes true on the first connection failure; after that later failures are ignored and
     * onStart no longer calls b() on the client.
     */
    private boolean resolutionPending = false;

    /**
     * Must run after the layout callback has assigned pager. When the startup position is not
     * (0,0), the refresh is posted on a Handler bound to the current thread's looper, so it runs
     * after this method returns and the adapter is attached.
     */
    final void setupPager() {
        pagerAdapter = new MainPagerAdapter(this, getFragmentManager());
        pager.setAdapter(pagerAdapter);

        if (startupColumn != 0 || startupRow != 0) {
            Handler handler = new Handler();
            handler.post(new DeferredRefreshRunnable(this));
        }
        pager.setOnPageChangeListener(this);
    }

    /**
     * On the first call the stub is inflated and ErrorViewInflateListener receives the response;
     * later calls rewrite the existing text, using the code from response.a() or the generic
     * message when response is null. Before the layout callback both errorStub and errorText are
     * null and nothing is shown.
     */
    private void showError(com.google.android.gms.common.api.r response) {
        if (errorStub != null && errorView == null) {
            errorStub.setOnInflateListener(new ErrorViewInflateListener(this, response));
            errorStub.inflate();
        } else if (errorText != null) {
            if (response != null) {
                errorText.setText(getString(R.string.wear_error_with_code, response.a()));
            } else {
                errorText.setText(getString(R.string.wear_error_unknown));
            }
            errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
        }
    }

    /**
     * Queries the current-account item; InitialSyncCallback receives the result. It runs from the
     * connected callback, so every reconnect queries again.
     */
    private void loadData() {
        Uri accountUri = DataLayerUtils.buildWearUri(CurrentAccountPath.currentAccountPath());
        Logger.debug("MainActivityOnWatch", "tryLoadData() request " + accountUri.getPath());
        com.google.android.gms.wearable.ab.a.a(googleApiClient, accountUri).a(new InitialSyncCallback(this));
    }

    /**
     * Same inflate-once pattern as showError, but with a fixed string and top icon;
     * ErrorStubInflateListener receives both ids so the first inflation shows them too.
     */
    final void showErrorMessage(int resId, int imgResId) {
        if (errorStub != null && errorView == null) {
            errorStub.setOnInflateListener(new ErrorStubInflateListener(this, resId, imgResId));
            errorStub.inflate();
        } else if (errorText != null) {
            errorText.setText(resId);
            errorText.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
        }
    }

    /**
     * A non-null saved state is used instead of the intent extras, not merged with them, so after
     * recreation the intent's values are ignored. Missing keys fall back to row 0, column 0 and
     * false.
     */
    private void readStartupExtras(Bundle savedInstanceState) {
        Bundle extras = savedInstanceState;
        if (extras == null) {
            if (getIntent() != null) {
                extras = getIntent().getExtras();
            }
        }

        if (extras != null) {
            startupRow = extras.getInt("STARTUP_ROW", 0);
            startupColumn = extras.getInt("STARTUP_COLUMN", 0);
            fromNotification = extras.getBoolean("FROM_NOTIFICATION", false);
        }
    }

    /**
     * Passes the "initial_sync" name and 1 to ab.b.a; CapabilityCallback handles the result.
     */
    final void requestInitialSync() {
        com.google.android.gms.wearable.ab.b.a(googleApiClient, "initial_sync", 1).a(new CapabilityCallback(this));
    }

    /**
     * Success needs a non-null result whose a().e() is true. Otherwise the error view is updated,
     * the failure is logged with a().f() and a().c(), d_() is called on the result and false is
     * returned; a null result shows the unknown-error text, because showError receives null.
     */
    private boolean handleDataItemsResult(com.google.android.gms.wearable.o result) {
        boolean IsSucccessful = true;
        if (!(result != null && result.a().e())) {
            IsSucccessful = false;
            showError(result);
            if (result != null) {
                Logger.error("MainActivityOnWatch", "data items request failed for path " + result.toString() + " - error " + result.a().f() + ": " + result.a().c());
                result.d_();
            } else {
                Logger.error("MainActivityOnWatch", "data items request failed for: NULL ");
            }
        }
        return IsSucccessful;
    }

    /**
     * Same account URI as loadData, but the result goes to AccountFetchCallback instead of
     * InitialSyncCallback.
     */
    final void requestSettings() {
        Uri dataUri = DataLayerUtils.buildWearUri(CurrentAccountPath.currentAccountPath());
        com.google.android.gms.wearable.ab.a.a(googleApiClient, dataUri).a(new AccountFetchCallback(this));
    }

    final void showPhoneSetupNeeded() {
        showErrorMessage(R.string.wear_error_phone_setup_needed, R.drawable.ic_phone_setup);
    }

    private void showSetupPrompt() {
        showErrorMessage(R.string.wear_error_phone_setup_needed, R.drawable.ic_phone_setup);
    }

    final void showOfflineError() {
        showErrorMessage(R.string.wear_error_initial_sync_offline, R.drawable.ic_offline);
    }

    private void showUnknownError() {
        showErrorMessage(R.string.wear_error_unknown, R.drawable.ic_error);
    }

    final void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    final void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Every int key falls back to -1 when absent; the cup-sizes change branch drops a cup whose id
     * is still -1.
     */
    public Cup cupFromDataMap(com.google.android.gms.wearable.p dataMap) {
        return new Cup(
                dataMap.b("id", -1),
                dataMap.b("amount", -1),
                dataMap.d("title"),
                dataMap.b("is_favorit"),
                dataMap.b("cup_type_id", -1),
                dataMap.b("cup_theme_id", -1),
                dataMap.b("max_amount_ml", -1),
                dataMap.b("max_amount_floz", -1),
                dataMap.b("color", -1),
                dataMap.b("hydration_factor", -1),
                dataMap.b("use_count", -1)
        );
    }

    /**
     * The id comes from the caller, which takes it from the item's last URI path segment, not from
     * the map. The date default is the same constant the drink-log branch and loadIntakes use
     * before their isActive check.
     */
    public CupSize intakeFromDataMap(com.google.android.gms.wearable.p dataMap, long intakeId) {
        return new CupSize(
                intakeId,
                dataMap.b("amount", -1),
                dataMap.d("title"),
                dataMap.b("cup_type_id", -1),
                dataMap.b("cup_theme_id", -1),
                dataMap.b("max_amount_ml", -1),
                dataMap.b("max_amount_floz", -1),
                dataMap.b("color", -1),
                dataMap.b("hydration_factor", -1),
                dataMap.b("intake_date_time", -5364666000000L)
        );
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void a(int row, int column) {
    }

    @Override
    public void a(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels) {
    }

    public void setCurrentPage(int row, int col, boolean refresh) {
        pager.a(row, col, refresh);
    }

    /**
     * Logs the hint, hands this activity to ab.a.a with the client, then starts the account query.
     */
    @Override
    public void a(Bundle connectionHint) {
        Logger.debug("MainActivityOnWatch", "GoogleApiClient onConnected(): " + connectionHint);
        com.google.android.gms.wearable.ab.a.a(googleApiClient, this);
        loadData();
    }

    /**
     * Runs once the round or square layout has been inflated, so the views can only be looked up
     * here and not in onCreate. The client's b() is called only when both d() and e() are false,
     * the same test onStart makes.
     */
    @Override
    public void a(WatchViewStub watchViewStub) {
        View gridView = findViewById(R.id.pager_square);

        if (gridView == null) {
            pager = (GridViewPager) findViewById(R.id.pager_round);
            isSquare = true;
        } else {
            pager = (GridViewPager) gridView;
            isSquare = false;
        }

        errorStub = (ViewStub) findViewById(R.id.view_stub_error);
        progressView = findViewById(R.id.progress_view);
        pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);

        pageIndicator.setPager(pager);

        if (!googleApiClient.d() && !googleApiClient.e()) {
            googleApiClient.b();
        }

        viewStubInflated = true;
    }

    /**
     * The path is built from userId, the current time and a fresh random id, and intake_date_time
     * stores the same createdDate, so the path and the stored date agree. Eight cup fields are
     * copied; the id, favourite flag and use count are not. DrinkLogPutCallback receives the
     * result.
     */
    public void saveCup(Cup cup) {
        long createdDate = System.currentTimeMillis();
        long randomId = RandomIds.nextId();
        com.google.android.gms.wearable.aa dataMapRequest = com.google.android.gms.wearable.aa.a(
                DrinkLogPath.drinkLogsPathForRange(userId, createdDate, randomId)
        );
        com.google.android.gms.wearable.p dataMap = dataMapRequest.a();
        dataMap.a("amount", cup.b);
        dataMap.a("color", cup.i);
        dataMap.a("cup_theme_id", cup.f);
        dataMap.a("cup_type_id", cup.e);
        dataMap.a("title", cup.c);
        dataMap.a("max_amount_ml", cup.g);
        dataMap.a("max_amount_floz", cup.h);
        dataMap.a("hydration_factor", cup.j);
        dataMap.a("intake_date_time", createdDate);

        com.google.android.gms.wearable.ab.a.a(googleApiClient, dataMapRequest.b()).a(new DrinkLogPutCallback(this));
    }

    /**
     * Rebuilds the path with cup.j and cup.a in the positions that saveCup fills with createdDate
     * and randomId. The URI has the wear scheme and no authority.
     */
    public void deleteIntake(CupSize cup) {
        Uri deleteUri = new Uri.Builder()
                .scheme("wear").path(
                        DrinkLogPath.drinkLogsPathForRange(userId, cup.j, cup.a)
                ).build();
        Logger.debug("MainActivityOnWatch", "Deleting Uri on watch: " + deleteUri.toString());
        com.google.android.gms.wearable.ab.a.b(googleApiClient, deleteUri).a(new DrinkLogDeleteCallback(this));
    }

    /**
     * Only the first failure is handled. When connectionResult.a() is true, resolutionPending is
     * set before calling a(this, 1001), and a SendIntentException leads to another b() call on the
     * client; otherwise the flag is just set.
     */
    @Override
    public void a(ConnectionResult connectionResult) {
        if (!resolutionPending) {
            if (connectionResult.a()) {
                try {
                    resolutionPending = true;
                    connectionResult.a(this, 1001);
                } catch (IntentSender.SendIntentException e) {
                    googleApiClient.b();
                }
            } else {
                resolutionPending = true;
            }
        }
    }

    /**
     * A null argument is only logged. A result with a failed status or zero items is logged, d_()
     * is called and nothing is applied. Every later exit calls d_() as well.
     */
    @Override
    public void a(com.google.android.gms.wearable.l dataEvents) {
        if (dataEvents == null) {
            Logger.error("MainActivityOnWatch", "onDataChanged() failed");
            return;
        }

        if (!(dataEvents.a().e() && dataEvents.b() > 0)) {
            Logger.error("MainActivityOnWatch", "onDataChanged() failed for path " + dataEvents.toString() + " - error " + dataEvents.a().f() + ": " + dataEvents.a().c());
            dataEvents.d_();
            return;
        }

        if (!syncInProgress) {
            for (com.google.android.gms.wearable.k event : (Iterable<com.google.android.gms.wearable.k>) dataEvents) {
                Uri dataItemUri = event.b().b();
                String dataItemPath = dataItemUri.getPath();

                // Type 1 handles changed items and type 2 deleted ones; other types are skipped.
                if (event.c() == 1) {
                    Logger.debug("MainActivityOnWatch", "DataItem changed in app on watch: " + dataItemPath);
                    // The return stops processing, so any later events in the same batch are never
                    // applied. A valid account changes nothing on screen.
                    if (CurrentAccountPath.currentAccountPath().equals(dataItemPath)) {
                        com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(event.b()).a();
                        String account = dataMap.d("account");
                        if (!AccountValidator.isValid(account)) {
                            showSetupPrompt();
                        }
                        dataEvents.d_();
                        return;
                    } else if (dataItemPath.startsWith(DrinkLogPath.drinkLogsPath(userId))) {
                        com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(event.b()).a();
                        // Only intakes inside the current working-hours window are kept; an item
                        // with no date gets the fallback constant and goes through the same
                        // isActive check.
                        long intakeDate = dataMap.b("intake_date_time",
                                -5364666000000L);
                        if (workingHours.isActive(intakeDate)) {
                            // Long.valueOf throws NumberFormatException when the last path segment
                            // is not numeric.
                            long intakeId = Long.valueOf(dataItemUri.getLastPathSegment());
                            CupSize item = intakeFromDataMap(dataMap, intakeId);
                            // Replace by id: any entry with the same id is removed before the new
                            // one is added, so an update never leaves duplicates, and the sort
                            // restores order after the append.
                            int existingIndex = -1;
                            for (int i = 0; i < intakes.size(); i++) {
                                CupSize intake = intakes.get(i);

                                if (intake.a == intakeId) {
                                    existingIndex = i;
                                    break;
                                }
                            }

                            if (existingIndex != -1) {
                                intakes.remove(existingIndex);
                            }

                            intakes.add(item);
                            Collections.sort(intakes, new CupItemComparator());

                            // runOnUiThread runs the task at once on the UI thread, or queues it
                            // from any other thread. Fragments at (0,0) and (0,1) show drink
                            // totals and are refreshed only if the adapter has already created
                            // them.
                            if (pagerAdapter != null) {
                                Fragment totalFragment = pagerAdapter.e(0, 0);
                                if (totalFragment != null) {
                                    this.runOnUiThread(new DrinkLogRefreshTask(this, totalFragment));
                                }

                                Fragment altTotalFragment = pagerAdapter.e(0, 1);
                                if (altTotalFragment != null) {
                                    this.runOnUiThread(new DrinkLogRefreshTaskAlt(this, altTotalFragment));
                                }
                            }
                        }
                    } else if (dataItemPath.startsWith(CupSizesPath.cupSizesPath(userId))) {
                        com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(event.b()).a();
                        Cup cup = cupFromDataMap(dataMap);
                        // A cup without an id key has id -1 and is skipped with no list change or
                        // refresh.
                        if (cup.a != -1) {
                            int existingIndex = -1;
                            for (int i = 0; i < cups.size(); i++) {
                                Cup item = cups.get(i);

                                if (item.a == cup.a) {
                                    existingIndex = i;
                                    break;
                                }
                            }

                            if (existingIndex != -1) {
                                cups.remove(existingIndex);
                            }

                            cups.add(cup);
                            Collections.sort(cups, new CupComparator());

                            if (pagerAdapter != null) {
                                Fragment summaryFragment = pagerAdapter.e(0, 2);
                                if (summaryFragment != null) {
                                    this.runOnUiThread(new SummaryRefreshTask(this, summaryFragment));
                                }
                            }
                        }
                    } else if (dataItemPath.startsWith(RemindingTimesPath.remindingTimesPath(userId))) {
                        // Does not read the changed item; it queries the whole reminding-times
                        // path again with 1 and lets ReminderSyncCallback apply it.
                        Uri remindingTimesUri = DataLayerUtils.buildWearUri(RemindingTimesPath.remindingTimesPath(userId));
                        com.google.android.gms.wearable.ab.a.a(googleApiClient, remindingTimesUri, 1).a(new ReminderSyncCallback(this));
                    } else if (dataItemPath.startsWith(SettingsPath.settingsPath(userId))) {
                        // The old values are saved before the map is read so that the three change
                        // flags compare against the previous state.
                        int oldUnitType = unitType;
                        int oldTargetAmount = targetAmount;
                        int oldDefaultCupId = defaultCup == null ? -1 : defaultCup.a;

                        com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(event.b()).a();
                        unitType = dataMap.b("unit_type_id", 1);
                        // The fallback is computed from the unitType just read, so a missing
                        // target follows the new unit.
                        targetAmount = dataMap.b("target_amount", ReminderDefaults.reminderIntervalFor(unitType));
                        int defaultCupId = dataMap.b("default_cup_size_id", -1);
                        // The cup is looked up in the current cups list; an id that is not there
                        // gives a null defaultCup even though defaultCupChanged still compares
                        // ids. Example: old default null (-1), new id 5 not loaded, so defaultCup
                        // is null and defaultCupChanged is true.
                        defaultCup = findCupById(defaultCupId);
                        boolean unitTypeChanged = oldUnitType != unitType;
                        boolean targetAmountChanged = oldTargetAmount != targetAmount;
                        boolean defaultCupChanged = oldDefaultCupId != defaultCupId;

                        // A unit change queries all cup sizes again, and IntakeSyncCallback
                        // handles the result.
                        if (unitTypeChanged) {
                            Uri cupSizesUri = DataLayerUtils.buildWearUri(CupSizesPath.cupSizesPath(userId));
                            com.google.android.gms.wearable.ab.a.a(googleApiClient, cupSizesUri, 1).a(new IntakeSyncCallback(this));
                        }

                        if (pagerAdapter != null) {
                            Fragment totalFragment = pagerAdapter.e(0, 0);
                            if (totalFragment != null) {
                                // Each visible fragment gets all three change flags and decides
                                // itself what to redraw.
                                this.runOnUiThread(new StateRefreshRunnable(this, unitTypeChanged, totalFragment, targetAmountChanged, defaultCupChanged));
                            }

                            Fragment altTotalFragment = pagerAdapter.e(0, 1);
                            if (altTotalFragment != null) {
                                this.runOnUiThread(new StateRefreshRunnableAlt(this, unitTypeChanged, altTotalFragment, targetAmountChanged, defaultCupChanged));
                            }

                            Fragment summaryFragment = pagerAdapter.e(0, 2);
                            if (summaryFragment != null) {
                                this.runOnUiThread(new StateRefreshRunnableThird(this, unitTypeChanged, summaryFragment, targetAmountChanged, defaultCupChanged));
                            }
                        }
                    }
                } else if (event.c() == 2) {
                    Logger.debug("MainActivityOnWatch", "DataItem deleted in app on watch: " + dataItemPath);
                    // Losing the account item shows the setup message and moves the pager back to
                    // (0,0) before returning, so later events in the batch are skipped.
                    if (CurrentAccountPath.currentAccountPath().equals(dataItemPath)) {
                        showSetupPrompt();
                        setCurrentPage(0, 0, false);
                        dataEvents.d_();
                        return;
                    } else if (dataItemPath.startsWith(DrinkLogPath.drinkLogsPath(userId))) {
                        // Deletions skip the working-hours check; an id not in the list just leads
                        // to a refresh with nothing removed.
                        long intakeId = Long.valueOf(dataItemUri.getLastPathSegment());
                        int existingIndex = -1;
                        for (int i = 0; i < intakes.size(); i++) {
                            CupSize intake = intakes.get(i);
                            if (intake.a == intakeId) {
                                existingIndex = i;
                                break;
                            }
                        }

                        if (existingIndex != -1) {
                            intakes.remove(existingIndex);
                        }

                        if (pagerAdapter != null) {
                            Fragment totalFragment = pagerAdapter.e(0, 0);
                            if (totalFragment != null) {
                                this.runOnUiThread(new DrinkTotalRefreshRunnable(this, totalFragment));
                            }
                            Fragment altTotalFragment = pagerAdapter.e(0, 1);
                            if (altTotalFragment != null) {
                                this.runOnUiThread(new DrinkTotalRefreshRunnableAlt(this, altTotalFragment));
                            }
                        }
                    } else if (dataItemPath.startsWith(CupSizesPath.cupSizesPath(userId))) {
                        // The int cup id is widened to long for the comparison with the path id.
                        long intakeId = Long.valueOf(dataItemUri.getLastPathSegment());
                        int existingIndex = -1;
                        for (int i = 0; i < cups.size(); i++) {
                            Cup intake = cups.get(i);
                            if (intake.a == intakeId) {
                                existingIndex = i;
                                break;
                            }
                        }

                        if (existingIndex != -1) {
                            cups.remove(existingIndex);
                        }

                        if (pagerAdapter != null) {
                            Fragment summaryFragment = pagerAdapter.e(0, 2);
                            if (summaryFragment != null) {
                                this.runOnUiThread(new IntakeRefreshRunnable(this, summaryFragment));
                            }
                        }
                    }
                }
            }
            dataEvents.d_();
        } else {
            for (com.google.android.gms.wearable.k event : (Iterable<com.google.android.gms.wearable.k>) dataEvents) {
                String dataItemPath = event.b().b().getPath();
                if (InitialSyncPath.initialSyncPath().equals(dataItemPath)) {
                    com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(event.b()).a();
                    initialSyncDone = dataMap.b("initial_sync_done");

                    if (!initialSyncDone) {
                        // Code 20 shows the setup prompt, code 30 shows the phone-setup message
                        // and any other code shows the unknown error.
                        int errorCode = dataMap.c("internal_error_code");
                        switch (errorCode) {
                            case 20:
                                showSetupPrompt();
                                break;
                            case 30:
                                showPhoneSetupNeeded();
                                break;
                            default:
                                showUnknownError();
                                break;
                        }
                    } else {
                        // Only a completed sync goes on to query the account through
                        // AccountFetchCallback.
                        requestSettings();
                    }

                    // Cleared whether the sync succeeded or failed, so the next batch is handled
                    // in normal mode.
                    syncInProgress = false;
                }
            }
            dataEvents.d_();
        }
    }

    /**
     * Appends to intakes without clearing it or checking ids, so calling it twice with the same
     * items adds them twice. workingHours must already be set; items outside it are skipped, and
     * the list is sorted once at the end.
     */
    public void loadIntakes(com.google.android.gms.wearable.o result) {
        for (com.google.android.gms.wearable.m item : (Iterable<com.google.android.gms.wearable.m>) result) {
            long intakeId = Long.valueOf(item.b()
                    .getLastPathSegment());
            com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(item).a();
            long intakeDate = dataMap.b("intake_date_time",
                    -5364666000000L);
            if (workingHours.isActive(intakeDate)) {
                intakes.add(intakeFromDataMap(dataMap, intakeId));
            }
        }
        Collections.sort(intakes, new CupItemComparator());
    }

    /**
     * Starts from ReminderDefaults values and overrides them with the item whose day_of_week
     * equals now.h(), and takes the next-day entry only from the item matching now.c(1).h(). A
     * time that TimeParser cannot parse keeps the default. If several items share a day, the last
     * one wins. With no items all defaults are used. The result is returned, not stored in
     * workingHours.
     */
    public TimeWindow loadWorkingHours(com.google.android.gms.wearable.o result) {
        b.a.a.b_2 now = b.a.a.b_2.e_();
        b.a.a.b_2 morning = ReminderDefaults
                .withMorningStart(now);
        b.a.a.b_2 evening = ReminderDefaults
                .withEveningStart(now);
        b.a.a.b_2 nextMorning = ReminderDefaults
                .withEveningStart(now.c(1));

        if (result.b() > 0) {
            int currentDayOfWeek = now.h();
            int nextDayOfWeek = now.c(1).h();

            for (com.google.android.gms.wearable.m item : (Iterable<com.google.android.gms.wearable.m>) result) {
                com.google.android.gms.wearable.p dataMap = com.google.android.gms.wearable.q.a(item).a();
                int dayOfWeek = dataMap.c("day_of_week");

                if (dayOfWeek == currentDayOfWeek) {
                    String startTimeString = dataMap.d("start_time");
                    b.a.a.b_2 parsedStart = TimeParser.parseTime(now, startTimeString);
                    if (parsedStart != null) {
                        morning = parsedStart;
                    }

                    String endTimeString = dataMap.d("end_time");
                    b.a.a.b_2 parsedEnd = TimeParser.parseTime(now, endTimeString);
                    if (parsedEnd != null) {
                        evening = parsedEnd;
                    }
                    // Only written when an item for today exists, so without one the previous
                    // value is kept.
                    noWorkingHours = "-99".equals(startTimeString) || "-99".equals(endTimeString);
                } else if (dayOfWeek == nextDayOfWeek) {
                    String endTimeString = dataMap.d("end_time");
                    b.a.a.b_2 parsedNextEnd = TimeParser.parseTime(now.c(1), endTimeString);
                    if (parsedNextEnd != null) {
                        nextMorning = parsedNextEnd;
                    }
                }
            }
        }
        return new TimeWindow(now, morning, evening, nextMorning);
    }

    @Override
    public void b(int cause) {
        Logger.debug("MainActivityOnWatch", "onConnectionSuspended: " + cause);
    }

    /**
     * -1 returns null without scanning; otherwise the first cup with a matching id is returned, or
     * null when none matches.
     */
    public Cup findCupById(int id) {
        if (id == -1) {
            return null;
        }

        for (Cup cup : cups) {
            if (cup.a == id) {
                return cup;
            }
        }
        return null;
    }

    /**
     * setContentView must run before the stub lookup. Opening from a notification sends the
     * DISMISS action to WearSyncServiceOnWatch. This activity is registered as both client
     * callback types, and the stub listener is set last; the client is first used in the layout
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        readStartupExtras(savedInstanceState);

        if (fromNotification) {
            Intent i = new Intent(this, WearSyncServiceOnWatch.class);
            i.setAction("com.zalrano.hydrocoach.wear.drinknotification.DISMISS");
            startService(i);
        }

        googleApiClient = new com.google.android.gms.common.api.j(this).a(com.google.android.gms.wearable.ab.l)
                .a((com.google.android.gms.common.api.l) this)
                .a((com.google.android.gms.common.api.m) this)
                .b();

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayServicesUtils.checkPlayServices(this);
    }

    /**
     * On the first start viewStubInflated is still false, so the client is left to the layout
     * callback; on later starts after onStop it calls b() here, unless a failure has set
     * resolutionPending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!resolutionPending) {
            if (!(googleApiClient.d() || googleApiClient.e()) && viewStubInflated) {
                googleApiClient.b();
            }
        }
    }

    @Override
    protected void onStop() {
        // The removal calls and c() run only when d() is true; super.onStop comes last.
        if (googleApiClient != null && googleApiClient.d()) {
            com.google.android.gms.wearable.ab.a.b(googleApiClient, this);
            com.google.android.gms.wearable.ab.b.b(googleApiClient, syncListener, "initial_sync");
            googleApiClient.c();
        }

        super.onStop();
    }
}
