/*
 * Shows the user's public profile: the public name, an image placeholder and the dynamic share
 * link, with copy, share and disconnect actions. Inputs start out disabled behind a progress view.
 * loadChallenge resets the data, attaches a PublicProfileListener to the challenge reference and,
 * when a user id exists, schedules a one-second refresh task; the static onChallengeLoaded later
 * fills the views, attaches click listeners and enables the inputs. onStop detaches the listener
 * and cancels the timer, and tapping the name opens the name editor, whose result refreshes the
 * name text.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.events.EventHelper;
import com.zalrano.hydrocoach.data.ChallengeRepository;
import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.ui.BaseSecurityActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;

public class PublicProfileActivity extends BaseSecurityActivity implements
        View.OnClickListener {


    /** Read by the current code before it starts this screen. */
    public static final int STATIC_INIT = 0;

    /**
     * At most one refresh task is pending: loadChallenge cancels the previous timer before
     * scheduling a new one, and onStop cancels it as well.
     */
    public Timer refreshTimer;

    /**
     * Null until the listener fills it; every call to loadChallenge clears it.
     */
    public PublicUser challenge = null;
    public DatabaseReference challengeRef = null;
    public ValueEventListener challengeListener = null;

    /**
     * Ensures the profile-image event is logged only once per activity instance.
     */
    private boolean imageTracked;

    public ViewGroup rootView;
    Toolbar toolbar;
    ViewGroup nameContainer;
    TextView nameText;
    View imageView;
    ProgressView progressView;
    /**
     * Set through markVoted; once it is true, later image snackbars no longer offer the vote
     * action.
     */
    public boolean hasVoted;

    TextView shareLinkText;

    View copyLinkButton;

    View shareLinkButton;

    /**
     * Always returns true after setting the flag.
     */
    static boolean markVoted(PublicProfileActivity activity) {
        activity.hasVoted = true;
        return true;
    }

    public static Intent createIntent(final Context packageContext) {
        return new Intent(packageContext, PublicProfileActivity.class);
    }

    public PublicProfileActivity() {
        super("PublicProfileActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_profile);

        rootView = (ViewGroup) findViewById(R.id.root);
        nameText = (TextView) findViewById(R.id.name_text);
        nameContainer = (ViewGroup) findViewById(R.id.name_container);
        imageView = findViewById(R.id.image);
        progressView = (ProgressView) findViewById(R.id.progress);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        shareLinkText = (TextView) findViewById(R.id.share_link_text);
        copyLinkButton = findViewById(R.id.action_copy_link_text);
        shareLinkButton = findViewById(R.id.action_share_link_text);

        // The controls stay disabled, with the progress view shown, until onChallengeLoaded
        // enables them.
        disableInputs();

        setSupportActionBar(toolbar);
        // The title is hidden because the name appears in the layout's own text view; the toolbar
        // keeps only the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching here stops updates while the screen is not visible.
        if (challengeRef != null) {
            if (challengeListener != null) {
                challengeRef.removeEventListener(challengeListener);
            }
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // There is no null check; click listeners are attached only in onChallengeLoaded, so
        // clicks arrive only after the data has loaded.
        int id = v.getId();
        if (id == R.id.name_container) {
            // Request code 1091 is matched in onActivityResult to refresh the name.
            startActivityForResult(PublicNameActivity.createIntent(this), 1091);
        } else if (id == R.id.image) {
            if (!imageTracked) {
                imageTracked = true;
                EventHelper.getInstance(v.getContext()).logEvent("change_profile_img", null);
            }

            Snackbar snackbar = Snackbar.make(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            if (!hasVoted) {
                snackbar.setAction(R.string.feature_coming_soon_vote_action, new VoteActionListener(this));
            }
            snackbar.show();
        } else if (id == R.id.share_link_text) {
            shareLink();
        } else if (id == R.id.action_copy_link_text) {
            if (ShareLinks.copyToClipboard(this, PublicUser.getDynamicLinkOrNull(challenge))) {
                Toast.makeText(this, getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.action_share_link_text) {
            shareLink();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1091) {
            // The name is read from the tracker's profile, not from the loaded challenge data.
            nameText.setText(AppConfig.getTracker().getProfile().getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.public_user_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Disconnect only asks for confirmation here; the dialog listeners handle the choice.
        if (id == R.id.action_disconnect) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.logon_skip_login_warning_dialog_title)
                    .setMessage(R.string.challenge_disconnect_message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.dialog_button_cancel, new CancelDialogListener(this))
                    .setPositiveButton(R.string.action_disconnect, new DisconnectDialogListener(this))
                    .create()
                    .show();
            return true;
        } else if (id == android.R.id.home) {
            // Up navigation returns RESULT_CANCELED to the caller.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        // Returning false passes unhandled items on to the default menu handling.
        return false;
    }

    private void shareLink() {
        startActivity(ShareLinks.createShareIntent(this, PublicUser.getDynamicLinkOrNull(challenge)));
    }

    public final void disableInputs() {
        progressView.show(true, 20);
        toolbar.setEnabled(false);
        nameContainer.setEnabled(false);

        shareLinkText.setEnabled(false);
        copyLinkButton.setEnabled(false);
        shareLinkButton.setEnabled(false);
    }

    @Override
    public final void loadChallenge() {
        disableInputs();

        challenge = null;
        // Each call builds a new listener and replaces both fields.
        challengeRef = ChallengeRepository.getChallengeRef();
        challengeListener = new PublicProfileListener(this);

        // The refresh task is scheduled only when a user id exists, and it runs once after 1000
        // ms.
        if (ChallengeRepository.getUserId() != null) {
            if(refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new ProfileRefreshTask(this), 1000L);
        }

        challengeRef.addValueEventListener(challengeListener);
    }

    public static void onChallengeLoaded(PublicProfileActivity activity) {
        activity.nameText.setText(PublicUser.getNameSafely(activity.challenge));
        Uri dynamicLink = PublicUser.getDynamicLinkOrNull(activity.challenge);
        // When the link is missing, "error" is shown as the link text.
        if (dynamicLink == null) {
            activity.shareLinkText.setText("error");
        } else {
            activity.shareLinkText.setText(dynamicLink.toString());
        }
        // Listeners are attached before the controls are enabled, and the progress view is hidden
        // last.
        activity.nameContainer.setOnClickListener(activity);
        activity.imageView.setOnClickListener(activity);
        activity.shareLinkText.setOnClickListener(activity);
        activity.copyLinkButton.setOnClickListener(activity);
        activity.shareLinkButton.setOnClickListener(activity);
        activity.toolbar.setEnabled(true);
        activity.nameContainer.setEnabled(true);
        activity.shareLinkText.setEnabled(true);
        activity.copyLinkButton.setEnabled(true);
        activity.shareLinkButton.setEnabled(true);
        activity.progressView.hide();
    }

    /**
     * Snackbars here are anchored to the root view.
     */
    public static void showLoadFailed(PublicProfileActivity activity) {
        Snackbar.make(activity.rootView, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).show();
    }

    static void checkConnection(PublicProfileActivity activity) {
        // A single read of Firebase's connection-state path; ProfileConnectionCheckListener
        // handles the reply.
        FirebaseDatabase.getInstance().getReference(".info/connected")
                .addListenerForSingleValueEvent(new ProfileConnectionCheckListener(activity));
    }

    static void showOffline(PublicProfileActivity activity) {
        Snackbar.make(activity.rootView, R.string.intro_offline, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void onSessionReady() {

    }
}
