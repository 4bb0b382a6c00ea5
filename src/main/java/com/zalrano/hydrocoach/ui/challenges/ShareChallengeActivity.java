/*
 * Screen that loads a shareable challenge link and lets the user copy or share it. Loading starts
 * in onAuthenticated: it shows a loading state, builds a fresh database reference and value
 * listener, and, when offline, also schedules a one-second timer task. showLink then fills the
 * link text, attaches click handlers and enables the controls. The listener is detached in onStop
 * and the timer cancelled in onDestroy. The static helpers take the activity as an argument so
 * separate objects built with it, such as the listener, timer task and vote action, can act on its
 * state.
 */
package com.zalrano.hydrocoach.ui.challenges;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.ChallengeRepository;
import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.Challenge;
import com.zalrano.hydrocoach.ui.BaseSecurityActivity;
import com.zalrano.hydrocoach.ui.components.ProgressView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

public class ShareChallengeActivity extends BaseSecurityActivity implements View.OnClickListener {

    ProgressView progressView;
    TextView     linkText;
    View         copyLinkButton;
    View         shareLinkButton;
    ViewGroup    rootView;

    /**
     * Reset to null on every authentication, so the link helpers can receive null until data
     * arrives.
     */
    Challenge         challenge        = null;
    DatabaseReference challengeRef     = null;
    ValueEventListener challengeListener = null;
    /**
     * Set only through markVoted; once true, the coming-soon snackbar appears without its vote
     * action.
     */
    boolean hasVoted;
    private Timer   timer;
    /**
     * Ensures the coming-soon event is tracked at most once per activity instance, however often
     * the image is tapped.
     */
    private boolean analyticsSent;

    /**
     * Always returns true after setting the flag.
     */
    static boolean markVoted(final ShareChallengeActivity activity) {
        activity.hasVoted = true;
        return true;
    }

    public ShareChallengeActivity() {
        super("ShareChallengeActivity");
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, ShareChallengeActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_challenge);

        rootView = (ViewGroup) findViewById(R.id.root);
        progressView = (ProgressView) findViewById(R.id.progress);
        linkText = (TextView) findViewById(R.id.share_link_text);
        copyLinkButton = findViewById(R.id.action_copy_link_text);
        shareLinkButton = findViewById(R.id.action_share_link_text);

        // Controls stay disabled and without click listeners until showLink runs, so copy and
        // share cannot fire before a link exists.
        showLoading();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.action_add_friend);
        }

        // The link is not fetched here but in onAuthenticated.
        initSecurity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onAuthenticated resets its state and cancels any pending timer, so it tolerates running
        // more than once.
        checkSecurity();
    }

    @Override
    public final void onSessionReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both fields are non-null only after onAuthenticated has run; the reference itself is
        // kept.
        if (challengeRef != null && challengeListener != null) {
            challengeRef.removeEventListener(challengeListener);
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.name_container) {
            final Intent intent = PublicUserNameActivity.createIntent(this);
            // Request code 1091 tags the result of the public user name screen.
            startActivityForResult(intent, 1091);

        } else if (id == R.id.image) {
            if (!analyticsSent) {
                analyticsSent = true;
                AnalyticsTracker.getInstance(view.getContext()).trackComingSoonFeature();
            }

            final Snackbar snackbar = Snackbar.make(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            if (!hasVoted) {
                snackbar.setAction(R.string.feature_coming_soon_vote_action, new VoteActionListener(this));
            }
            snackbar.show();
        } else if (id == R.id.share_link_text) {
            shareLink();
        } else if (id == R.id.action_copy_link_text) {
            // A false result shows the generic failure message instead of the copied notice.
            final boolean result = ShareLinkHelper.copyLinkToClipboard(this, Challenge.getDynamicLinkOrNull(challenge));
            if (result) {
                Toast.makeText(this, getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_share_link_text) {
            shareLink();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes with RESULT_CANCELED; other menu items are reported as
            // unhandled.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return false;
    }

    private void shareLink() {
        final Intent intent = ShareLinkHelper.createShareIntent(this, Challenge.getDynamicLinkOrNull(challenge));
        startActivity(intent);
    }

    private void showLoading() {
        progressView.show(true, 20);

        linkText.setEnabled(false);
        copyLinkButton.setEnabled(false);
        shareLinkButton.setEnabled(false);
    }

    @Override
    public final void onAuthenticated() {
        showLoading();

        challenge = null;
        // A new reference and listener are created on each authentication.
        challengeRef = ChallengeRepository.getPublicUserReference();
        challengeListener = new ChallengeValueListener2(this);

        // java.util.Timer runs its task on its own background thread after 1000 ms; any earlier
        // timer is cancelled first, leaving at most one pending task.
        if (AppSession.isOffline()) {
            if (timer != null) {
                timer.cancel();
            }

            timer = new Timer();
            timer.schedule(new LinkShowTask(this), 1000);
        }

        // The listener is attached whether or not the session is offline.
        challengeRef.addValueEventListener(challengeListener);
    }

    static void showLink(final ShareChallengeActivity activity) {
        final Uri dynamicLink = Challenge.getDynamicLinkOrNull(activity.challenge);
        // A missing link shows the literal text error, yet the controls below are still enabled.
        if (dynamicLink == null) {
            activity.linkText.setText("error");
        } else {
            activity.linkText.setText(dynamicLink.toString());
        }

        // Click listeners are attached only here, not in onCreate.
        activity.linkText.setOnClickListener(activity);
        activity.copyLinkButton.setOnClickListener(activity);
        activity.shareLinkButton.setOnClickListener(activity);

        activity.linkText.setEnabled(true);
        activity.copyLinkButton.setEnabled(true);
        activity.shareLinkButton.setEnabled(true);

        activity.progressView.hide();
    }

    /**
     * Only a snackbar is shown; the progress view stays visible and the controls remain disabled.
     */
    static void showLoadError(final ShareChallengeActivity activity) {
        Snackbar.make(activity.rootView, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).show();
    }
}
