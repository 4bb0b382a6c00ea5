/*
 * Screen that shows the user's shareable profile link, with copy and share actions. Once access is
 * granted, loadProfile attaches a Firebase value listener to the profile reference, and the
 * listener removes itself after the first snapshot. The snapshot or a cancellation fills
 * profileData and calls showLink, which shows the dynamic link and re-enables the controls. On a
 * first data load, a one-second timer shows an error and the current link state if the database
 * has not answered yet. The listener and timer are kept in fields so onStop can detach and cancel
 * them.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrano.hydrocoach.analytics.Analytics;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.data.holder.UserDataHolder;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.ProfileData;
import com.zalrano.hydrocoach.ui.BaseSecurityActivity;
import com.zalrano.hydrocoach.ui.components.ProgressView;
import com.zalrano.hydrocoach.util.UiUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;

public class ShareProfileActivity extends BaseSecurityActivity implements View.OnClickListener {

    // region Variables

    private ViewGroup rootView;
    private ProgressView progressView;
    /**
     * Reset to null at the start of every load, so showLink displays "error" until a snapshot
     * fills it.
     */
    private ProfileData profileData = null;
    private TextView linkText;
    private View copyLinkView;
    private View shareLinkView;
    /**
     * Ensures the coming-soon click is tracked at most once per activity instance.
     */
    private boolean linkTracked;
    /**
     * Set once the vote action is pressed; later coming-soon snackbars then appear without that
     * action.
     */
    private boolean voteClicked;

    /**
     * Cancelled when data arrives, on cancellation, in onStop, and before a new timer replaces it.
     */
    private Timer refreshTimer;
    /**
     * Kept so onStop can detach the same listener from the same reference.
     */
    DatabaseReference profileRef = null;
    ValueEventListener profileListener = null;

    // endregion

    // region Life-cycle

    public ShareProfileActivity() {
        super("ShareProfileActivity");
    }

    public static Intent createIntent(Context c) {
        Intent i = new Intent(c, ShareProfileActivity.class);
        return i;
    }

    // endregion

    // region Methods

    private void loadProfile() {
        // Controls stay disabled until showLink runs.
        startLoading();
        profileData = null;

        // profile data
        profileRef = DatabaseRefs.getProfileRef();
        // One-shot listener: on data it cancels the timer, detaches itself and shows the link, so
        // later database changes do not update the screen.
        profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cancelling first keeps a pending timer from showing an error over data that did
                // arrive.
                if (refreshTimer != null)
                    refreshTimer.cancel();

                // completed loading/successful
                profileRef.removeEventListener(this);

                // get profile
                profileData = dataSnapshot.getValue(ProfileData.class);

                // show profile
                showLink();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shows an error plus whatever profileData holds, which is still null after the
                // reset, so the text reads "error".
                if (refreshTimer != null)
                    refreshTimer.cancel();
                showError();
                showLink();
            }
        };

        // timer: shows an error and the current link state if loading takes longer than a second
        if (UserDataHolder.isFirstLoad()) {
            // Replaces any earlier timer so at most one is pending.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            (refreshTimer = new Timer()).schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the view updates are posted to the
                    // main looper. If data arrives after the timer fired, showLink runs again and
                    // replaces the text.
                    final Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            showLink();
                        }
                    });
                }
            }, 1000);
        }

        // load
        profileRef.addValueEventListener(profileListener);
    }

    /**
     * Called from the data, cancellation and timer paths, possibly more than once per load. Each
     * call resets the text and listeners and then ends loading.
     */
    private void showLink() {
        // show profile
        Uri dynamicLink = ProfileData.getDynamicLinkOrNull(profileData);
        if (dynamicLink == null)
            linkText.setText("error");
        else
            linkText.setText(dynamicLink.toString());

        // listener
        linkText.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        shareLinkView.setOnClickListener(this);

        // finish
        stopLoading();
    }

    private void shareLink() {
        Analytics.getInstance(this).trackShareLink(this);
        // Shares whatever profileData currently holds, which may still be null.
        startActivity(ShareHelper.createShareIntent(this, profileData));
    }

    private void copyLink() {
        Analytics.getInstance(this).trackCopyLink(this);

        // copyToClipboard reports success as a boolean, and the matching toast is shown. The
        // failure text reuses the intro_start_now_failed string.
        if ( ShareHelper.copyToClipboard(this, ProfileData.getDynamicLinkOrNull(profileData)) )
            Toast.makeText(this, getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
    }

    private void startLoading(){
        // Also disables the link and both actions so nothing can be clicked before a link is
        // known.
        progressView.show(true, false, 20);
        linkText.setEnabled(false);
        copyLinkView.setEnabled(false);
        shareLinkView.setEnabled(false);
    }

    private void stopLoading(){
        linkText.setEnabled(true);
        copyLinkView.setEnabled(true);
        shareLinkView.setEnabled(true);
        progressView.hide();
    }

    private void showError(){
        UiUtils.makeSnackbar(rootView, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).show();
    }

    // endregion

    // region Override methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Controls are disabled right after the views are found, before any load begins.
        // onAccessGranted later starts the load.
        super.onCreate(savedInstanceState);

        // set view
        setContentView(R.layout.team_share_activity);

        // find view
        rootView = (ViewGroup) findViewById(R.id.root);
        progressView = (ProgressView) findViewById(R.id.progress);
        linkText = (TextView) findViewById(R.id.share_link_text);
        copyLinkView = findViewById(R.id.action_copy_link_text);
        shareLinkView = findViewById(R.id.action_share_link_text);

        // loading
        startLoading();

        // tool-bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.action_add_friend);
        }

        // load up
        checkAccess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        recheckAccess();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaching here stops database callbacks from touching views after the screen is stopped;
        // cancelling the timer does the same for the fallback error.
        if ( this.profileRef != null && this.profileListener != null )
            this.profileRef.removeEventListener(this.profileListener);

        if ( this.refreshTimer != null )
            this.refreshTimer.cancel();
    }

    @Override
    protected void onAccessDenied() {
        // nothing to do here
    }

    @Override
    protected void onAccessGranted() {
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id: the link text and share view both open the share intent, and
        // the copy view copies to the clipboard.
        int id = view.getId();
        if ( id == R.id.name_container ) {
            startActivityForResult(PublicNameActivity.createIntent(this), 1091);
        } else if ( id == androidx.preference.R.id.image ) {
            // Only the first click on the image is tracked; the snackbar appears on every click.
            if (!linkTracked) {
                linkTracked = true;
                Analytics.getInstance(view.getContext()).trackComingSoonClick();
            }
            Snackbar feedback = UiUtils.makeSnackbar(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            // The vote action is attached only until the user has voted once.
            if (!voteClicked) {
                feedback.setAction(R.string.feature_coming_soon_vote_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteClicked = true;
                        Analytics.getInstance(v.getContext()).trackComingSoonVote();
                        Toast.makeText(v.getContext(), R.string.dialog_purchase_title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            feedback.show();
        } else if ( id == R.id.share_link_text ) {
            shareLink();
        } else if ( id == R.id.action_copy_link_text ) {
            copyLink();
        } else if ( id == R.id.action_share_link_text ) {
            shareLink();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes with RESULT_CANCELED; any other menu item is left unhandled by
        // returning false.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    // endregion

}
