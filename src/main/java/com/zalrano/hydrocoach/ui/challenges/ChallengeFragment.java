/*
 * Shows the user's water challenge in one of three states: an intro with a start button, a
 * no-friends page with the challenge's share link, or a list of friends with their intake
 * progress. onStart calls loadChallenge, which shows a spinner, attaches a value listener to the
 * challenge reference and, for a logged-in user, schedules a one-second refresh task. The static
 * onChallengeLoaded then reads the challenge field and picks the state. The view stubs and the
 * friends adapter are built lazily, once per view, and are reset in onCreateView; onStop detaches
 * the listeners, stops the adapter and cancels the timer.
 */
package com.zalrano.hydrocoach.ui.challenges;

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

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.data.ChallengeRepository;
import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.AppConfig;
import com.zalrano.hydrocoach.share.data.model.Challenge;
import com.zalrano.hydrocoach.share.data.model.UnitPrefs;
import com.zalrano.hydrocoach.share.util.IntakeFormatter;
import com.zalrano.hydrocoach.ui.ToolbarHost;
import com.zalrano.hydrocoach.ui.components.ItemSpacingDecoration;
import com.zalrano.hydrocoach.util.MenuTinter;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

public class ChallengeFragment extends BaseScreenTrackerV4Fragment implements
        View.OnClickListener,
        ScreenNameProvider {

    @Override
    public final String getScreenName() {
        return null;
    }

    /**
     * Built in onCreateView from the profile's unit and read by the friends adapter to format each
     * friend's intake, so rows can only be bound after a view has been created.
     */
    IntakeFormatter intakeFormatter;

    /**
     * The host activity, cast in onCreateView; it must implement ToolbarHost or the cast throws.
     */
    ToolbarHost toolbarHost;

    ViewGroup container;

    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    ItemSpacingDecoration itemDecoration;
    /**
     * Built on the first load that reaches the list state and reused after that; it is null until
     * then and is cleared for each new view.
     */
    FirebaseRecyclerAdapter<Challenge, FriendViewHolder> friendsAdapter;

    private View progressView;

    /**
     * Null until the listener fills it, and each loadChallenge clears it again;
     * onCreateOptionsMenu returns early while it is null.
     */
    Challenge challenge = null;
    DatabaseReference challengeRef = null;
    ValueEventListener challengeListener = null;

    DatabaseReference friendsRef = null;
    ValueEventListener friendsListener = null;
    private Timer refreshTimer;

    private ViewGroup introView = null;

    ViewGroup noFriendsView = null;

    private ViewGroup emptyView = null;

    public static ChallengeFragment newInstance() {
        ChallengeFragment fragment = new ChallengeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge, container, false);
        setHasOptionsMenu(true);

        // The toolbar is set up for the loading state here; showIntro and onChallengeLoaded
        // reconfigure it once the state is known.
        toolbarHost = (ToolbarHost) getActivity();
        toolbarHost.setNavigationListener(null);
        toolbarHost.configure(
                getString(R.string.nav_title_challenges),
                true,
                Gravity.START,
                R.dimen.toolbar_elevation,
                null,
                null);

        this.container = (ViewGroup) view.findViewById(R.id.container);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        this.progressView = view.findViewById(R.id.progress);
        // Views and the adapter from an earlier layout belong to the destroyed view hierarchy.
        this.introView = null;
        this.noFriendsView = null;
        this.friendsAdapter = null;

        this.intakeFormatter = new IntakeFormatter(UnitPrefs.getUnitSafely(AppSession.getUserSession().getProfile()));

        // The spinner stays up until the first load decides which state to show.
        showLoading();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, because onStop detached the listener.
        loadChallenge();
    }

    final void loadChallenge() {
        showLoading();

        // When challenges are off in the settings, the intro is shown and neither a listener nor a
        // timer is attached.
        if (!AppConfig.getUseChallengesSafely(AppSession.getUserSession().getSettings())) {
            showIntro();
            return;
        }

        // Detaches the previous load's listener, so repeated calls from onStart and from activity
        // results leave only one listener active.
        if (challengeRef != null) {
            if (challengeListener != null) {
                challengeRef.removeEventListener(challengeListener);
            }
        }

        // Clearing the field first means onChallengeLoaded and the menu never see data from the
        // previous load.
        challenge = null;
        challengeRef = ChallengeRepository.getChallengeRef();
        challengeListener = new ChallengeValueListener(this);

        // Any earlier timer is cancelled, so at most one refresh task is pending, and it fires
        // once after 1000 ms.
        if (AppSession.isLoggedIn()) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTimerTask(this), 1000L);
        }

        // Attached last, after the state has been reset and the timer set.
        challengeRef.addValueEventListener(challengeListener);
    }

    final void hideRecycler() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors loadChallenge: the listeners, the adapter and the timer are released here and
        // restored on the next onStart.
        if (friendsRef != null) {
            if (friendsListener != null) {
                friendsRef.removeEventListener(friendsListener);
            }
        }

        if (challengeRef != null) {
            if (challengeListener != null) {
                challengeRef.removeEventListener(challengeListener);
            }
        }

        if (friendsAdapter != null) {
            friendsAdapter.stopListening();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Null or disabled views are ignored; showIntro enables the start button before it can be
        // tapped.
        if (v == null || !v.isEnabled()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.start_challenges_button) {

            // A single read of Firebase's connection-state path; ConnectionCheckListener handles
            // the reply.
            FirebaseDatabase.getInstance().getReference(".info/connected")
                    .addListenerForSingleValueEvent(new ConnectionCheckListener(this));

        } else if (id == R.id.share_link_text) {
            shareLink();
        } else if (id == R.id.action_copy_link_text) {
            // The Toast reports whether copying the challenge's dynamic link succeeded.
            if (ShareLinks.copyToClipboard(getContext(), Challenge.getDynamicLinkOrNull(challenge))) {
                Toast.makeText(getActivity(), getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_share_link_text) {
            shareLink();
        } else if (id == R.id.toolbar_title) {
            // 1092 and 1093 are request codes, and a result for either one triggers a reload in
            // onActivityResult.
            startActivityForResult(PublicProfileActivity.createIntent(getContext()), 1092);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() == null) {
            return;
        }

        // No menu is shown until a challenge has loaded.
        if (challenge == null) {
            return;
        }

        final boolean isFinished = Challenge.getDidQuitSafely(challenge);
        final boolean hasName = !TextUtils.isEmpty(Challenge.getNameSafely(challenge));
        final boolean hasFriend = Challenge.getFriendsSafely(challenge).size() > 0;

        // These are the same conditions as onChallengeLoaded's list state, so the add-friend menu
        // appears only beside the friend list; for example, a named challenge with zero friends
        // shows no menu.
        if (!isFinished && hasName && hasFriend) {
            inflater.inflate(R.menu.challenges, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuTinter.tint(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_friend) {
            startActivityForResult(ShareChallengeActivity.createIntent(getContext()), 1093);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The profile and share screens can change the challenge, so returning from either one
        // reloads it.
        if (requestCode == 1092) {
            loadChallenge();
        } else if (requestCode == 1093) {
            loadChallenge();
        }
    }

    /**
     * Each show method hides the other panels first, so only one of the spinner, intro, no-friends
     * page or list is visible at a time.
     */
    final void showLoading() {
        hideIntro();
        hideNoFriends();
        hideRecycler();
        progressView.setVisibility(View.VISIBLE);
    }

    final void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    final void showIntro() {
        hideNoFriends();
        hideLoading();
        hideRecycler();

        // Inflating replaces the stub with its layout, so the stub can be inflated only once per
        // view; the resulting view is kept and reused.
        if (introView == null) {
            introView = (ViewGroup) ((ViewStub) container.findViewById(R.id.intro_stub)).inflate();
        }

        toolbarHost.setNavigationListener(null);
        toolbarHost.configure(
                null,
                false,
                Gravity.START,
                null,
                R.color.hc_light_theme_background,
                null);

        // The intro state has no menu, and invalidateOptionsMenu applies that change at once.
        setHasOptionsMenu(false);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        introView.findViewById(R.id.start_challenges_button).setEnabled(true);
        introView.findViewById(R.id.start_challenges_button).setOnClickListener(this);
        introView.setVisibility(View.VISIBLE);
    }

    final void hideIntro() {
        if (introView != null) {
            introView.setVisibility(View.GONE);
        }
    }

    private void hideNoFriends() {
        if (noFriendsView != null) {
            noFriendsView.setVisibility(View.GONE);
        }
    }

    private void shareLink() {
        startActivity(ShareLinks.createShareIntent(getContext(), Challenge.getDynamicLinkOrNull(challenge)));
    }

    /**
     * Static, taking the fragment explicitly. It checks the loaded challenge in order: a quit or
     * unnamed challenge shows the intro, zero friends shows the no-friends page, and anything else
     * shows the friend list.
     */
    static void onChallengeLoaded(ChallengeFragment fragment) {
        if (Challenge.getDidQuitSafely(fragment.challenge)) {
            fragment.showIntro();
            return;
        }
        if (TextUtils.isEmpty(Challenge.getNameSafely(fragment.challenge))) {
            fragment.showIntro();
            return;
        }
        if (Challenge.getFriendsSafely(fragment.challenge).size() <= 0) {
            fragment.hideIntro();
            fragment.hideLoading();
            fragment.hideRecycler();
            if (fragment.noFriendsView == null) {
                fragment.noFriendsView = (ViewGroup) ((ViewStub) fragment.container.findViewById(R.id.no_friends_stub)).inflate();
            }
            fragment.toolbarHost.setNavigationListener(fragment);
            fragment.toolbarHost.configure(
                    Challenge.getNameSafely(fragment.challenge),
                    true,
                    Gravity.START,
                    R.dimen.toolbar_elevation,
                    R.color.white,
                    null);
            fragment.setHasOptionsMenu(false);
            if (fragment.getActivity() != null) {
                fragment.getActivity().invalidateOptionsMenu();
            }
            // When the link is missing, the text "error" is shown instead of an empty field.
            Uri dynamicLink = Challenge.getDynamicLinkOrNull(fragment.challenge);
            ((TextView) fragment.noFriendsView.findViewById(R.id.share_link_text))
                    .setText(dynamicLink == null ? "error" : dynamicLink.toString());
            fragment.noFriendsView.findViewById(R.id.share_link_text).setOnClickListener(fragment);
            fragment.noFriendsView.findViewById(R.id.action_copy_link_text).setOnClickListener(fragment);
            fragment.noFriendsView.findViewById(R.id.action_share_link_text).setOnClickListener(fragment);
            fragment.noFriendsView.setVisibility(View.VISIBLE);
            return;
        }
        fragment.toolbarHost.setNavigationListener(fragment);
        fragment.toolbarHost.configure(
                Challenge.getNameSafely(fragment.challenge),
                true,
                Gravity.START,
                R.dimen.toolbar_elevation,
                R.color.white,
                null);
        // The menu is enabled only in this state, and onCreateOptionsMenu checks the same
        // conditions.
        fragment.setHasOptionsMenu(true);
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
        }
        fragment.hideNoFriends();
        // The adapter is built once per view. Later loads only restart it, because onStop
        // stops it.
        if (fragment.friendsAdapter != null) {
            fragment.friendsAdapter.startListening();
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.hideLoading();
            return;
        }

        // Friend keys are resolved against the challenge data of all users.
        Query friendsQuery = ChallengeRepository.getFriendsQuery().limitToFirst(1000);
        // friendsQuery above reads at most the first 1000 friend entries.
        DatabaseReference challengesRef = ChallengeRepository.getAllChallengesRef();
        com.firebase.ui.database.j<Challenge> optionsBuilder = new com.firebase.ui.database.j<>();
        FriendSnapshotParser parser = new FriendSnapshotParser(fragment);
        if (optionsBuilder.a != null) {
            throw new RuntimeException("Snapshot array already set. Call only one of setSnapshotArray, setQuery, or setIndexedQuery.");
        }
        optionsBuilder.a = new com.firebase.ui.database.d<>(friendsQuery, challengesRef, parser);
        if (optionsBuilder.a == null) {
            throw new RuntimeException("Snapshot array cannot be null. Call one of setSnapshotArray, setQuery, or setIndexedQuery.");
        }
        com.firebase.ui.database.i<Challenge> options =
                new com.firebase.ui.database.i<>(optionsBuilder.a, optionsBuilder.b, (byte) 0);
        fragment.friendsAdapter = new ChallengeFriendsAdapter(fragment, options);
        fragment.layoutManager = new LinearLayoutManager(fragment.getContext());
        // The layout manager and spacing decoration are set only once per view, together with the
        // adapter; adding the decoration on every load would stack extra spacing.
        fragment.recyclerView.setHasFixedSize(true);
        fragment.recyclerView.setLayoutManager(fragment.layoutManager);
        fragment.itemDecoration = new ItemSpacingDecoration(fragment.getContext());
        fragment.recyclerView.addItemDecoration(fragment.itemDecoration);
        fragment.recyclerView.setAdapter(fragment.friendsAdapter);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        // The adapter starts listening here and is stopped again in onStop.
        fragment.friendsAdapter.startListening();
        fragment.hideLoading();
    }

    /**
     * Both snackbars are anchored to the container view.
     */
    static void showStartFailed(ChallengeFragment fragment) {
        Snackbar.a(fragment.container, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).a();
    }

    static void showOffline(ChallengeFragment fragment) {
        Snackbar.a(fragment.container, R.string.intro_offline, Snackbar.LENGTH_LONG).a();
    }
}
