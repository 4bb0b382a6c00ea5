/*
 * Shows the user's team screen and keeps it in step with the realtime database. onStart runs
 * startTeamSync, which shows the loading placeholder and hands a TeamDataListener kind 1 to the
 * user's pub/users entry. That listener's result lands in team, and loadTeam then shows the team
 * list, or the empty state when the team has quit or has no name. onStop runs stopSync, which
 * passes the stored listeners to t, resets the adapter and cancels the refresh timer, so the two
 * calls must stay paired. The options menu is enabled only for an active team and offers the link,
 * leaving the team and the public profile.
 */
package app.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.database.DatabaseClient;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.handler.SwitchHandler;
import app.base.HydroActivity;
import app.intake.FriendListAdapter;
import app.intake.tasks.ClickActionHandler;
import app.intake.tasks.DialogDismissListener;
import app.intake.tasks.ViewClickListener;
import app.prefs.AppPreferences;
import app.runtime.AppConfig;
import app.units.UnitType;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.NavigationActivity;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.google.common.util.concurrent.w_2;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.StringHolder;

import java.util.Timer;
import com.google.firebase.database.DatabaseReference;

public class TeamFragment extends BaseFragment {
    /**
     * Set on the retry_empty button the first time showEmptyState inflates the empty view.
     */
    public final ClickActionHandler retryClickListener = new ClickActionHandler(this, 3);

    /**
     * Passed to FriendListAdapter in onCreateView; its kind 7 takes the default branches of
     * TeamDataListener.
     */
    public final TeamDataListener itemClickListener = new TeamDataListener(this, 7);
    /**
     * Set from getActivity() in onCreateView. The casts at its uses assume it is a MainActivity
     * and, on first launch, a NavigationActivity.
     */
    public HydroActivity host;

    public ViewGroup container;

    /**
     * Loading placeholder; showLoading makes it the only visible one of the placeholder, the list
     * and the empty view.
     */
    public View placeholderView;

    /**
     * Connection status line, hidden or shown by the kind 0 listener that loadTeam installs.
     */
    public TextView statusText;

    public RecyclerView recyclerView;

    public FriendListAdapter adapter;

    /**
     * Inflated lazily from the stub_empty ViewStub and null until showEmptyState first runs.
     */
    public ViewGroup emptyStateView;

    /**
     * Holds the task that startTeamSync schedules. It is cancelled by stopSync and by the kind 1
     * listener when data arrives.
     */
    public Timer refreshTimer;

    /**
     * userRef and userListener are set together in startTeamSync, and stopSync passes them to t
     * only when both are non-null.
     */
    public DatabaseReference userRef;

    public TeamDataListener userListener;

    /**
     * Reference from getConnectedRef, stored with its kind 0 listener. loadTeam replaces this pair
     * each time it shows a team.
     */
    public DatabaseReference teamQuery;

    public TeamDataListener teamListener;

    /**
     * Latest PublicUser read from the user's entry. It is null before the first result, and
     * updateToolbar treats null the same as a quit team.
     */
    public PublicUser team;

    /**
     * One-shot flag copied from MainActivity.startTeamRequested in onCreateView. The first time
     * loadTeam finds no team, it clears this flag and calls refreshUserState instead of showing
     * the empty state.
     */
    public boolean showWelcome;

    @Override
    public final String getScreenName() {
        return "TeamFragment";
    }

    public TeamFragment() {
        this.showWelcome = false;
        this.userRef = null;
        this.userListener = null;
        this.teamQuery = null;
        this.teamListener = null;
        this.emptyStateView = null;
        this.team = null;
    }

    /**
     * Called with the freshly read team. A team that quit or has an empty name counts as no team:
     * the adapter and sync are cleared, and then either the pending welcome request starts a team
     * or the empty state is shown. Otherwise it stores a new kind 0 listener for getConnectedRef,
     * gives the team to the adapter and shows the list. It then sets the adapter loading from
     * pub/frnds/<userId>, with a MainThreadTimerTask kind 3 scheduled 1000 ms later.
     */
    public static void loadTeam(TeamFragment teamFragment) {
        if (PublicUser.getDidQuitSafely(teamFragment.team)) {
            teamFragment.adapter.reset();
            teamFragment.stopSync();
            if (teamFragment.showWelcome) {
                teamFragment.showWelcome = false;
                teamFragment.refreshUserState();
                return;
            }
            teamFragment.showEmptyState();
            return;
        }
        // Same outcome as a quit team, so a team without a name never reaches the list.
        if (TextUtils.isEmpty(PublicUser.getNameSafely(teamFragment.team))) {
            teamFragment.adapter.reset();
            teamFragment.stopSync();
            if (teamFragment.showWelcome) {
                teamFragment.showWelcome = false;
                teamFragment.refreshUserState();
                return;
            }
            teamFragment.showEmptyState();
            return;
        }
        DatabaseReference databaseReference = teamFragment.teamQuery;
        // The old pair is passed to t only when both exist; the first load has none.
        if (databaseReference != null && teamFragment.teamListener != null) {
            databaseReference.t(teamFragment.teamListener);
        }
        DatabaseReference connectedRef = DatabaseClient.getInfo().getConnectedRef();
        teamFragment.teamQuery = connectedRef;
        TeamDataListener dataListener = new TeamDataListener(teamFragment, 0);
        teamFragment.teamListener = dataListener;
        connectedRef.k(dataListener);
        FriendListAdapter friendListAdapter = teamFragment.adapter;
        friendListAdapter.team = teamFragment.team;
        friendListAdapter.notifyDataSetChanged();
        teamFragment.showTeamContent();
        FriendListAdapter friendListAdapter2 = teamFragment.adapter;
        friendListAdapter2.reset();
        friendListAdapter2.loading = true;
        friendListAdapter2.notifyDataSetChanged();
        String userId = a_2.l();
        friendListAdapter2.friendsRef = DatabaseClient.getRoot().child("pub").child("frnds").child(userId);
        friendListAdapter2.friendsListener = new SwitchHandler(friendListAdapter2, 11);
        // Any earlier load timer is cancelled so that only the newest task is pending. A cancelled
        // Timer cannot schedule again, hence the new one.
        Timer timer = friendListAdapter2.loadTimer;
        if (timer != null) {
            timer.cancel();
        }
        Timer timer2 = new Timer();
        friendListAdapter2.loadTimer = timer2;
        timer2.schedule(new MainThreadTimerTask(friendListAdapter2, 3), 1000);
        friendListAdapter2.friendsRef.g(friendListAdapter2.friendsListener);
    }

    /**
     * Shown only while attached, as with showTeamError. The two differ only in the message, which
     * is request_failed here.
     */
    public static void showFetchError(TeamFragment teamFragment) {
        if (teamFragment.isAdded() && teamFragment.getContext() != null && teamFragment.getActivity() != null) {
            w_2.F(teamFragment.container, R.string.request_failed, 0).show();
        }
    }

    /**
     * The start button of the empty team screen: starts a team (see refreshUserState).
     */
    public final void onButtonClicked() {
        refreshUserState();
    }

    /**
     * Both friend-list error paths share showTeamError.
     */
    public static void onFriendListError(TeamFragment teamFragment) {
        showTeamError(teamFragment);
    }

    public static void onFriendsLoadCancelled(TeamFragment teamFragment) {
        showTeamError(teamFragment);
    }

    public static void showTeamError(TeamFragment teamFragment) {
        if (teamFragment.isAdded() && teamFragment.getContext() != null && teamFragment.getActivity() != null) {
            w_2.F(teamFragment.container, R.string.general_api_failure, 0).show();
        }
    }

    /**
     * Logs the copy event and the share. It then shows a long toast (duration 1) with copied_link
     * or general_api_failure, depending on the boolean that a_2.d returns for the team's dynamic
     * link, which may be null.
     */
    public final void copyTeamLink() {
        if (getContext() == null) {
            return;
        }
        EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(getContext());
        AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
        instanceWithAnalytics.getClass();
        Bundle bundle = new Bundle();
        EventHelper.putUsageStats(analyticsBundle, bundle);
        instanceWithAnalytics.logEvent("team_copy_link_pressed", bundle);
        instanceWithAnalytics.logShare("team", "copy_my_team_link");
        if (a_2.d(getContext(), PublicUser.getDynamicLinkOrNull(this.team))) {
            Toast.makeText(getActivity(), getString(R.string.copied_link), 1).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.general_api_failure), 1).show();
        }
    }

    /**
     * Uses the same analytics as copyTeamLink under the share names, then starts the activity from
     * the Intent that a_2.s builds for the team. The copy button of the link dialog calls this
     * method.
     */
    public final void shareTeamLink() {
        if (getContext() == null) {
            return;
        }
        EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(getContext());
        AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
        instanceWithAnalytics.getClass();
        Bundle bundle = new Bundle();
        EventHelper.putUsageStats(analyticsBundle, bundle);
        instanceWithAnalytics.logEvent("team_share_link_pressed", bundle);
        instanceWithAnalytics.logShare("team", "share_my_team_link");
        startActivity(a_2.s(getContext(), this.team));
    }

    public final void showTeamContent() {
        // The visibility check turns repeat calls into no-ops once the list is VISIBLE (0), so the
        // background and toolbar are set only on the switch.
        if (isAdded() && this.recyclerView.getVisibility() != 0) {
            this.container.setBackgroundColor(w_2.x(getContext(), R.attr.DEPRECATED_backLayout, R.color.backLight));
            ViewGroup viewGroup = this.emptyStateView;
            if (viewGroup != null) {
                viewGroup.setVisibility(8);
            }
            this.placeholderView.setVisibility(8);
            updateToolbar();
            this.recyclerView.setVisibility(0);
        }
    }

    public final void showEmptyState() {
        if (!isAdded()) {
            return;
        }
        this.container.setBackgroundColor(w_2.x(getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault));
        this.placeholderView.setVisibility(8);
        this.recyclerView.setVisibility(8);
        updateToolbar();
        // A ViewStub can be inflated only once, so the inflated group is kept and later calls just
        // show it.
        if (this.emptyStateView == null) {
            this.emptyStateView = (ViewGroup) ((ViewStub) this.container.findViewById(R.id.stub_empty)).inflate();
            this.emptyStateView.findViewById(R.id.retry_empty).setEnabled(true);
            this.emptyStateView.findViewById(R.id.retry_empty).setOnClickListener(this.retryClickListener);
        }
        this.emptyStateView.setVisibility(0);
    }

    /**
     * Uses the views from onCreateView without an isAdded check, so it must run only after
     * onCreateView.
     */
    public final void showLoading() {
        ViewGroup viewGroup = this.emptyStateView;
        if (viewGroup != null) {
            viewGroup.setVisibility(8);
        }
        this.recyclerView.setVisibility(8);
        this.placeholderView.setVisibility(0);
    }

    public final void startTeamSync() {
        // The placeholder is shown and the previous setup is wound down before the new listener is
        // handed over. This lets a restart, as TeamLinkCompleteListener does after its write,
        // begin from a clean state.
        showLoading();
        stopSync();
        String userId = a_2.l();
        this.userRef = DatabaseClient.getRoot().child("pub").child("users").child(userId);
        this.userListener = new TeamDataListener(this, 1);
        // Only with child listeners enabled is a MainThreadTimerTask kind 1 scheduled 500 ms out.
        // The kind 1 listener cancels it if data arrives first.
        if (AppConfig.useChildListeners()) {
            Timer timer = this.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
            Timer timer2 = new Timer();
            this.refreshTimer = timer2;
            timer2.schedule(new MainThreadTimerTask(this, 1), 500);
        }
        this.userRef.k(this.userListener);
    }

    public final void refreshUserState() {
        // Passes a TeamDataListener kind 2 to connectedRef.i. On true that listener begins the
        // team start flow; otherwise it shows the fetch error.
        DatabaseClient.getInfo().getConnectedRef().i(new TeamDataListener(this, 2));
    }

    /**
     * Each step checks for null first, so this can run before onCreateView or before a first sync,
     * and can repeat.
     */
    public final void stopSync() {
        DatabaseReference databaseReference = this.teamQuery;
        if (databaseReference != null && this.teamListener != null) {
            databaseReference.t(this.teamListener);
        }
        FriendListAdapter friendListAdapter = this.adapter;
        if (friendListAdapter != null) {
            friendListAdapter.reset();
        }
        DatabaseReference databaseReference2 = this.userRef;
        if (databaseReference2 != null && this.userListener != null) {
            databaseReference2.t(this.userListener);
        }
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    public final void updateToolbar() {
        // No team yet: a plain toolbar without a title and no options menu.
        if (this.team == null) {
            HydroActivity hydroActivity = this.host;
            if (hydroActivity != null) {
                ((MainActivity) hydroActivity).setToolbarTitle((String) null, false, Integer.valueOf(GravityCompat.START), (Integer) null, w_2.x(getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault), (Integer) null);
            }
            setHasOptionsMenu(false);
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                return;
            }
            return;
        }
        boolean didQuitSafely = PublicUser.getDidQuitSafely(this.team);
        boolean empty = TextUtils.isEmpty(PublicUser.getNameSafely(this.team));
        // Active team: a titled toolbar with the ellipsis icon and the team menu.
        // invalidateOptionsMenu makes the activity rebuild the menu, so onCreateOptionsMenu runs
        // again.
        if (!didQuitSafely && !empty) {
            HydroActivity hydroActivity2 = this.host;
            if (hydroActivity2 != null) {
                ((MainActivity) hydroActivity2).setToolbarTitle(getString(R.string.item_connectivity), false, Integer.valueOf(GravityCompat.START), Integer.valueOf(R.drawable.ic_fa_ellipsis_v), w_2.x(getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault), (Integer) null);
            }
            setHasOptionsMenu(true);
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                return;
            }
            return;
        }
        // A quit or nameless team falls back to the no-team toolbar.
        HydroActivity hydroActivity3 = this.host;
        if (hydroActivity3 != null) {
            ((MainActivity) hydroActivity3).setToolbarTitle((String) null, false, Integer.valueOf(GravityCompat.START), (Integer) null, w_2.x(getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault), (Integer) null);
        }
        setHasOptionsMenu(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.team, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_team, viewGroup, false);
        this.host = (HydroActivity) getActivity();
        this.showWelcome = false;
        if (this.host != null) {
            // startTeamRequested is read and reset in one place, so one request from the host
            // triggers at most one welcome start.
            MainActivity mainActivity = (MainActivity) this.host;
            this.showWelcome = mainActivity.startTeamRequested;
            mainActivity.startTeamRequested = false;
        }
        this.container = (ViewGroup) inflate.findViewById(R.id.team_container);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.list);
        this.placeholderView = inflate.findViewById(R.id.team_placeholder);
        this.statusText = (TextView) inflate.findViewById(R.id.server_status_text);
        updateToolbar();
        this.container.setBackgroundColor(w_2.x(getContext(), R.attr.DEPRECATED_backDefault, R.color.backDefault));
        Context context = getContext();
        UnitType unitType = AppConfig.getTracker().getUnitType();
        DayRange dayRange = DayRangeFactory.forToday(AppConfig.getTracker().getReminder());
        TeamDataListener itemListener = this.itemClickListener;
        FriendListAdapter adapter2 = new FriendListAdapter(context, unitType, dayRange, itemListener);
        this.adapter = adapter2;
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(adapter2);
        // Runs only while launchedTeam is unset. It sets the flag both in memory and in shared
        // preferences before logging team_first_shown.
        if (!AppPreferences.getInstance(getContext()).isLaunchedTeam()) {
            AppPreferences appPreferences = AppPreferences.getInstance(getContext());
            appPreferences.launchedTeam = Boolean.TRUE;
            appPreferences.sharedPreferences.edit().putBoolean("launchedTeam", true).apply();
            EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(getContext());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
            instanceWithAnalytics.getClass();
            Bundle bundle2 = new Bundle();
            EventHelper.putUsageStats(analyticsBundle, bundle2);
            instanceWithAnalytics.logEvent("team_first_shown", bundle2);
            HydroActivity hydroActivity = this.host;
            if (hydroActivity != null) {
                NavigationActivity navigationActivity = (NavigationActivity) hydroActivity;
                Drawer drawer = navigationActivity.drawer;
                if (drawer != null) {
                    // The team entry of the navigation drawer loses its "new" badge.
                    String badgeText = !AppPreferences.getInstance(navigationActivity).isLaunchedTeam()
                            ? navigationActivity.getString(R.string.drawer_item_team) : null;
                    drawer.updateBadge(41, new StringHolder(badgeText));
                }
            }
        }
        // The list stays hidden until the first team result arrives after onStart.
        showLoading();
        return inflate;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.copy_link:
                if (getActivity() != null) {
                    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_content, (ViewGroup) null);
                    TextView textView = (TextView) dialogView.findViewById(R.id.dialog_text);
                    // A null link shows general_api_failure_long instead of the link text.
                    Uri dynamicLinkOrNull = PublicUser.getDynamicLinkOrNull(this.team);
                    if (dynamicLinkOrNull == null) {
                        textView.setText(R.string.general_api_failure_long);
                    } else {
                        textView.setText(dynamicLinkOrNull.toString());
                    }
                    textView.setOnClickListener(new ViewClickListener(this, 5));
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(R.string.your_link);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(true);
                    // The copy button uses TeamDialogClickListener kind 1, which calls
                    // shareTeamLink. ViewClickListener kind 5 handles taps on the link text.
                    dialogBuilder.setPositiveButton(R.string.copy, new TeamDialogClickListener(this, 1));
                    dialogBuilder.setNegativeButton(R.string.cancel, new DialogDismissListener(15));
                    dialogBuilder.create().show();
                }
                return true;
            case R.id.leave_team:
                if (getActivity() != null) {
                    AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(getActivity());
                    dialogBuilder2.setTitle(R.string.q_team_disconnect);
                    dialogBuilder2.setMessage(R.string.a_team_disconnect);
                    dialogBuilder2.setCancelable(true);
                    dialogBuilder2.setNegativeButton(R.string.cancel, new DialogDismissListener(14));
                    // Disconnect uses kind 0, which logs team_disconnected and starts the
                    // disconnect read.
                    dialogBuilder2.setPositiveButton(R.string.disconnect, new TeamDialogClickListener(this, 0));
                    dialogBuilder2.create().show();
                }
                return true;
            case R.id.my_public_profile:
                FragmentActivity activity = getActivity();
                int classInit = PublicProfileActivity.STATIC_INIT;
                // Request code 1092 identifies this screen's result. Unlike the other two items,
                // this one returns the superclass result rather than true.
                startActivityForResult(new Intent(activity, PublicProfileActivity.class), 1092);
                handled = super.onOptionsItemSelected(menuItem);
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        w_2.d(getContext(), menu);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Pairs with onStop: every start hands over a fresh sync and every stop winds it down.
        startTeamSync();
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopSync();
    }
}
