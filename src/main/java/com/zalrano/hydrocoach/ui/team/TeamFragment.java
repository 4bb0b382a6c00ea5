/*
 * Runs the team tab, which shows exactly one of four states: a progress indicator, an intro for
 * users without a team, an invite screen when there are no friends, or the friend list. Each show
 * method hides the other three and sets the toolbar and options menu to match. onStart attaches a
 * Firebase value listener to the team reference, and onStop removes it together with the
 * connection and friend listeners. onTeamChanged reads the team field and either stops all
 * listening and shows the intro, or watches the connection status and starts the adapter's friend
 * listener. The adapter's count changes come back through the FriendListener callbacks, which
 * choose between the invite screen and the list.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.data.DatabaseQueries;
import com.zalrano.hydrocoach.data.local.AppPreferences;
import com.zalrano.hydrocoach.data.local.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.Team;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.components.GridSpacingDecoration;
import com.zalrano.hydrocoach.ui.team.friend.FriendAdapter;
import com.zalrano.hydrocoach.ui.team.friend.FriendChildListener;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendListener;
import com.zalrano.hydrocoach.ui.team.friend.FriendsTimeoutTask;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.format.UserFormatter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

/**
 * Team Tab
 */
public class TeamFragment extends BaseScreenTrackerV4Fragment
        implements View.OnClickListener, FriendListener
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult only delegates to the
     * superclass and does not check them.
     */
    private static final int PUBLIC_PROFILE = 1092;
    private static final int SHARE_PROFILE = 1093;
    private static final int FRIEND = 1094;

    /**
     * Database reference to team details
     */
    DatabaseReference teamRef = null;
    /**
     * Database listener of team details
     */
    ValueEventListener teamListener = null;
    /**
     * Progress indicator
     */
    private View progressView;

    /**
     * The list of friends
     */
    private RecyclerView recyclerView;
    /**
     * The adapter for friends recyclerView
     */
    FriendAdapter friendAdapter;

    /**
     * Timer for the delayed task started together with the team listener
     */
    Timer refreshTimer;
    /**
     * The link to firebase connection status
     */
    DatabaseReference connectedRef = null;
    /**
     * The listener to firebase connection status
     */
    ValueEventListener connectedListener = null;

    /**
     * Text shown while offline
     */
    TextView offlineText;

    /**
     * main container
     */
    ViewGroup container;

    /**
     * Main activity
     */
    private DiaryHostActivity activity;

    /**
     * Introduction screen, shown if user not in a team yet.
     */
    private ViewGroup introView = null;
    /**
     * Message indicating there are no friends
     */
    private ViewGroup noFriendsView = null;

    @Override
    public final String getScreenName()
    {
        return "TeamFragment";
    }

    public static TeamFragment newInstance()
    {
        return new TeamFragment();
    }

    /**
     * The team object, null until loaded
     */
    Team team = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup parent, final Bundle savedInstanceState)
    {
        // Each call builds a fresh layout, so any view references from an earlier call no longer
        // point into the shown hierarchy.
        final View view = inflater.inflate(R.layout.team_fragment, parent, false);

        setHasOptionsMenu(true);

        // The cast throws ClassCastException if the host is not a DiaryHostActivity; the later
        // uses of activity in showIntro and the list methods have no null check.
        activity = (DiaryHostActivity) getActivity();
        if (activity != null)
        {
            activity.setupToolbar(null, false,
                    Gravity.START,
                    R.dimen.toolbar_no_elevation,
                    R.color.hc_light_theme_background,
                    null);
        }
        // Both stub-backed views are cleared because the new layout's stubs have not been inflated
        // yet; keeping the old references would make the show methods change views that are no
        // longer displayed.
        container = (ViewGroup) view.findViewById(R.id.container);
        introView = null;
        noFriendsView = null;

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        progressView = view.findViewById(R.id.progress);
        offlineText = (TextView) view.findViewById(R.id.offline_text);

        // The adapter takes the unit and formatted user from the current session at creation time,
        // and this fragment as its FriendListener for count and click callbacks.
        friendAdapter = new FriendAdapter(getContext(),
                UnitAccessor.getUnitSafely(AppSession.getCurrent().getSettings()),
                UserFormatter.format(AppSession.getCurrent().getUser()),
                this);

        final LinearLayoutManager mLayoutManager
                = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // Spacing between the items
        final GridSpacingDecoration itemDecoration =
                new GridSpacingDecoration(this.getContext(), 1, 1);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(friendAdapter);

        // The fragment starts in the progress state until team data decides which screen to show.
        showLoading();

        // First-time handling: the flag is set both in memory and in stored preferences, so the
        // analytics event and activity.onTeamFirstShown fire once per install rather than on every
        // creation.
        if (!AppPreferences.getInstance(getContext()).hasLaunchedTeam())
        {
            final AppPreferences prefs = AppPreferences.getInstance(getContext());
            prefs.launchedTeam = Boolean.TRUE;
            prefs.prefs.edit().putBoolean("launchedTeam",
                    true).apply();

            final AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
            final Bundle params = new Bundle();
            AnalyticsTracker.putCommonParams(getContext(), params);
            tracker.logEvent("team_first_shown", params);

            activity.onTeamFirstShown();
        }

        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Listeners live only between onStart and onStop, so no database callbacks touch the views
        // while the fragment is stopped.
        attachListeners();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        detachListeners();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater)
    {
        // The team menu is inflated only once a team has loaded, has not been quit and has a
        // non-empty name; otherwise the menu stays empty.
        if (getActivity() == null) return;
        if (team == null) return;
        if (Team.getDidQuitSafely(team)) return;
        if (TextUtils.isEmpty(Team.getNameSafely(team))) return;
        inflater.inflate(R.menu.team, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Each time the menu is prepared, it is passed to DeviceUtils.prepareMenu.
        DeviceUtils.prepareMenu(menu);
    }

    @Override
    public void onClick(final View view)
    {
        // The start button is re-enabled in showIntro, so a disabled view here means its click is
        // dropped.
        if (view == null) return;
        // ignore clicks on disabled views
        if (!view.isEnabled()) return;

        final int id = view.getId();
        // start team click
        if (id == R.id.start_team_button)
        {
            // Reads Firebase's .info/connected path once; ConnectionCheckListener gets the result
            // with a reference to this fragment.
            DatabaseQueries.getDatabase().getReference(".info/connected")
                    .addListenerForSingleValueEvent(new ConnectionCheckListener(this));
            return;
        } else if (id == R.id.share_link_text)
        {
            shareInviteLink();
            return;
        } else if (id == R.id.action_copy_link_text)
        {
            AnalyticsTracker.getInstance(getContext()).logCopyLink(getContext());
            // When copying fails, for example when no link is available, the start-failed message
            // is shown instead of the copied confirmation.
            if (LinkHelper.copyToClipboard(getContext(),
                    Team.getDynamicLinkOrNull(team)))
            {
                Toast.makeText(getActivity(),
                        getString(R.string.copied_to_clipboard_info),
                        Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(getActivity(),
                        getString(R.string.intro_start_now_failed),
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_share_link_text)
        {
            shareInviteLink();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();

        if (id == R.id.action_profile)
        {
            startActivityForResult(PublicProfileActivity.newIntent(this.getContext()),
                    PUBLIC_PROFILE);

        } else if (id == R.id.action_add_friend)
        {
            startActivityForResult(ShareProfileActivity.newIntent(this.getContext()),
                    SHARE_PROFILE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stop listening to the firebase connected status
     */
    final void unregisterConnectionListener()
    {
        if (connectedRef != null && connectedListener != null)
        {
            connectedRef.removeEventListener(connectedListener);
        }
    }

    /**
     * Attach listeners
     */
    final void attachListeners()
    {
        // Loading is shown first, then old listeners are removed, so that repeated calls never
        // leave two team listeners attached.
        showLoading();

        detachListeners();

        teamRef = DatabaseQueries.getTeamRef();
        // A new TeamValueListener is made on every attach, bound to this fragment.
        teamListener = new TeamValueListener(this);
        // The refresh task is only scheduled when the session is loaded. A cancelled Timer cannot
        // be reused, so the old timer is cancelled and a new one is made, and RefreshTask runs 500
        // ms later on the timer's own thread.
        if (AppSession.isLoaded())
        {
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(this), 500);
        }
        // The team listener is attached last, after the timer is set up.
        teamRef.addValueEventListener(teamListener);
    }

    /**
     * Detach listeners
     */
    final void detachListeners()
    {
        //Removes connection listener
        unregisterConnectionListener();

        if (friendAdapter != null)
        {
            friendAdapter.stopListening();
        }

        if (teamRef != null && teamListener != null)
        {
            teamRef.removeEventListener(teamListener);
        }
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
        }
    }

    @Override
    public final void onFriendCountChanged()
    {
        // An adapter with zero items shows the invite screen; any positive count shows the list.
        if (friendAdapter.getItemCount() <= 0)
            showNoFriends();
        else
            showFriendList();
    }

    @Override
    public final void onInviteRequested()
    {
        // An invite request is answered with the same snackbar used when starting a team fails.
        showStartFailedError();
    }

    @Override
    public final void onFriendClicked(final Team friend)
    {
        // Opens the detail screen for the clicked friend by its user id.
        startActivityForResult(FriendDetailActivity.newIntent(getContext(), friend.getUserId()),
                FRIEND);

    }

    @Override
    public final void onFriendListChanged()
    {
        // Same rule as onFriendCountChanged: zero items means the invite screen, otherwise the
        // list.
        if (friendAdapter.getItemCount() <= 0)
            showNoFriends();
        else
            showFriendList();
    }

    @Override
    public final void onAddFriendClicked()
    {
        startActivityForResult(ShareProfileActivity.newIntent(getContext()), SHARE_PROFILE);
    }

    /**
     * Shows progress view
     */
    final void showLoading()
    {
        // Hides the three other states before showing progress, which keeps the four states
        // mutually exclusive.
        hideIntro();
        hideNoFriends();
        hideFriendList();
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress()
    {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Shows the intro screen
     */
    final void showIntro()
    {
        // Returns without changing anything while the fragment is not attached to an activity,
        // since getActivity and the resources would not be available.
        if (!isAdded())
        {
            return;
        }

        hideNoFriends();
        hideProgress();
        hideFriendList();

        // A ViewStub can only be inflated once and is replaced by its layout, so the inflated view
        // is cached and reused after that.
        if (introView == null)
        {
            final ViewStub introStub = (ViewStub) container.findViewById(R.id.intro_stub);
            introView = (ViewGroup) introStub.inflate();
        }

        activity.setupToolbar(null, false,
                Gravity.START,
                null,
                R.color.hc_light_theme_background,
                null);
        // With no team, the options menu is turned off and rebuilt, so the team menu items
        // disappear.
        setHasOptionsMenu(false);
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }

        // The start button is enabled and wired here because onClick ignores clicks from disabled
        // views.
        introView.findViewById(R.id.start_team_button).setEnabled(true);
        introView.findViewById(R.id.start_team_button).setOnClickListener(this);
        introView.setVisibility(View.VISIBLE);
    }

    private void hideIntro()
    {
        if (introView != null)
        {
            introView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no friends screen with the invite link
     */
    private void showNoFriends()
    {
        if (!isAdded())
        {
            return;
        }

        hideIntro();
        hideProgress();
        hideFriendList();

        // The invite screen is inflated lazily from its stub, in the same way as the intro.
        if (noFriendsView == null)
        {
            final ViewStub introStub = (ViewStub) container.findViewById(R.id.no_friends_stub);
            noFriendsView = (ViewGroup) introStub.inflate();
        }

        // The team name becomes the toolbar title, with elevation and a white background, unlike
        // the flat intro toolbar.
        activity.setupToolbar(Team.getNameSafely(team), false,
                Gravity.START, R.dimen.toolbar_elevation,
                R.color.white,
                null);
        setHasOptionsMenu(false);
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }

        final Uri link = Team.getDynamicLinkOrNull(team);
        // With no dynamic link, the link text shows the literal word "error".
        final String title = link == null ? "error" : link.toString();
        ((TextView) noFriendsView.findViewById(R.id.share_link_text)).setText(title);

        // The link text, copy action and share action all route to onClick, which tells them apart
        // by view id.
        noFriendsView.findViewById(R.id.share_link_text).setOnClickListener(this);
        noFriendsView.findViewById(R.id.action_copy_link_text).setOnClickListener(this);
        noFriendsView.findViewById(R.id.action_share_link_text).setOnClickListener(this);

        noFriendsView.setVisibility(View.VISIBLE);
    }

    private void hideNoFriends()
    {
        if (noFriendsView != null)
        {
            noFriendsView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cards with friend details
     */
    private void showFriendList()
    {
        if (!isAdded())
        {
            return;
        }
        // if already shown
        if (recyclerView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        hideIntro();
        hideProgress();
        hideNoFriends();

        activity.setupToolbar(Team.getNameSafely(team), false,
                Gravity.START, R.dimen.toolbar_elevation,
                R.color.white,
                null);

        // The team menu is enabled only in the list state, and onCreateOptionsMenu still checks
        // the team before inflating it.
        setHasOptionsMenu(true);
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void hideFriendList()
    {
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows an error that the team could not be started
     */
    final void showStartFailedError()
    {
        // The snackbar is attached to the fragment's main container.
        Snackbar.make(container, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Shares the invite link
     */
    private void shareInviteLink()
    {
        // Track the share and open the share screen
        AnalyticsTracker.getInstance(getContext()).logShareLink(getContext());
        // The share intent is built from the current team, which is null until the team has
        // loaded.
        startActivity(LinkHelper.createShareIntent(getContext(), team));
    }

    /**
     * Static helpers take the fragment as an argument instead of using this.
     */
    static void showOfflineText(final TeamFragment fragment)
    {
        fragment.offlineText.setVisibility(View.VISIBLE);
    }

    static void hideOfflineText(final TeamFragment fragment)
    {
        fragment.offlineText.setVisibility(View.GONE);
    }

    /**
     * Shows the intro if the user is not in a team, otherwise starts
     * listening to the connection status and the friends
     */
    static void onTeamChanged(final TeamFragment fragment)
    {
        // A quit team and a team with an empty name are handled the same way: friend and team
        // listening stop and the intro is shown.
        if (Team.getDidQuitSafely(fragment.team))
        {
            fragment.friendAdapter.stopListening();
            fragment.detachListeners();
            fragment.showIntro();
            return;
        }
        if (TextUtils.isEmpty(Team.getNameSafely(fragment.team)))
        {
            fragment.friendAdapter.stopListening();
            fragment.detachListeners();
            fragment.showIntro();
            return;
        }
        // Any earlier connection listener is removed before a new one is attached, so repeated
        // team changes keep a single listener on .info/connected.
        fragment.unregisterConnectionListener();
        fragment.connectedRef = DatabaseQueries.getDatabase().getReference(".info/connected");
        fragment.connectedListener = new ConnectionStateListener(fragment);
        fragment.connectedRef.addValueEventListener(fragment.connectedListener);

        // Start listening to the friends
        final FriendAdapter adapter = fragment.friendAdapter;
        // The friend listening is restarted from scratch: the old listener is stopped, and a fresh
        // reference and FriendChildListener are made for each team change.
        adapter.stopListening();
        adapter.friendsRef = DatabaseQueries.getFriendsRef();
        adapter.friendsListener = new FriendChildListener(adapter);
        // The timeout timer is replaced rather than reused because a cancelled Timer cannot
        // schedule again. FriendsTimeoutTask runs 3000 ms later, and the child listener is
        // attached only after it is scheduled.
        if (adapter.timer != null)
        {
            adapter.timer.cancel();
        }
        adapter.timer = new Timer();
        adapter.timer.schedule(new FriendsTimeoutTask(adapter), 3000L);
        adapter.friendsRef.addChildEventListener(adapter.friendsListener);
    }

    static void showOfflineError(final TeamFragment fragment)
    {
        // Shows the offline message as a long snackbar on the fragment's container.
        Snackbar.make(fragment.container, R.string.intro_offline, Snackbar.LENGTH_LONG)
                .show();
    }
}
