/*
 * Handles read results for PublicProfileActivity, with kind choosing between two flows. Kind 0
 * takes the PublicUser that d returns into the activity's challenge field and hands off to
 * onChallengeLoaded. Any other kind reads a Boolean; when it is true, it disables the activity's
 * inputs and starts a read of the pub/frnds entry for the current id. Both kinds report a
 * DatabaseError through showLoadFailed.
 */
package app.team;

import P5.c_2;
import com.google.firebase.database.DatabaseError;
import P5.n_2;

import android.support.v4.media.session.a_2;

import app.database.DatabaseClient;
import app.intake.tasks.ValueCallbackHandler;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.google.common.util.concurrent.w_2;

import java.util.Timer;

public final class PublicProfileCallback implements n_2 {
    public final PublicProfileActivity activity;

    public final int kind;

    public PublicProfileCallback(PublicProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        PublicProfileActivity publicProfileActivity = this.activity;
        switch (kind) {
            case 0:
                // Cancelling refreshTimer first discards its scheduled task, so that task cannot
                // run once the data has arrived.
                Timer timer = publicProfileActivity.refreshTimer;
                if (timer != null) {
                    timer.cancel();
                }
                publicProfileActivity.challengeRef.t(this);
                publicProfileActivity.challenge = dataSnapshot.d(PublicUser.class);
                PublicProfileActivity.onChallengeLoaded(publicProfileActivity);
                return;
            default:
                Boolean bool = dataSnapshot.d(Boolean.class);
                // A null Boolean counts as false and leads to the request_failed message on
                // rootView.
                if (bool != null && bool.booleanValue()) {
                    int classInit = PublicProfileActivity.STATIC_INIT;
                    publicProfileActivity.disableInputs();
                    String userId = a_2.l();
                    // The ValueCallbackHandler with kind 2 keeps this callback as its owner for
                    // the next step.
                    DatabaseClient.getRoot().child("pub").child("frnds").child(userId).i(new ValueCallbackHandler(this, 2));
                } else {
                    w_2.F(publicProfileActivity.rootView, R.string.request_failed, 0).show();
                }
                return;
        }
    }

    @Override
    public final void d(DatabaseError databaseError) {
        switch (kind) {
            case 0:
                PublicProfileActivity.showLoadFailed(this.activity);
                return;
            default:
                PublicProfileActivity.showLoadFailed(this.activity);
                return;
        }
    }
}
