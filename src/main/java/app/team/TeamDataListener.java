/*
 * Receives read results for TeamFragment and routes them by kind. Kind 0 is the listener that
 * loadTeam passes to the connected reference. Kind 1 is the one that startTeamSync passes to the
 * user's pub/users entry. Any other kind, as used by refreshUserState, decides on a Boolean
 * whether starting a team goes ahead. Errors show the team or fetch error; kind 1 still calls
 * loadTeam afterwards, so the screen settles on whatever team is held.
 */
package app.team;

import P5.c_2;
import com.google.firebase.database.DatabaseError;
import P5.n_2;

import android.os.Bundle;
import android.support.v4.media.session.a_2;

import app.database.DatabaseClient;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.tasks.ValueCallbackHandler;
import app.prefs.AppPreferences;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;

import java.util.Timer;

public final class TeamDataListener implements n_2 {
    public final TeamFragment fragment;

    public final int kind;

    public TeamDataListener(TeamFragment teamFragment, int kind) {
        this.kind = kind;
        this.fragment = teamFragment;
    }

    @Override
    public final void C(c_2 dataSnapshot) {
        switch (kind) {
            case 0:
                // True hides statusText (GONE, 8); false or null shows it (VISIBLE, 0).
                Boolean bool = dataSnapshot.d(Boolean.class);
                TeamFragment teamFragment = this.fragment;
                if (bool != null && bool.booleanValue()) {
                    teamFragment.statusText.setVisibility(8);
                    return;
                } else {
                    teamFragment.statusText.setVisibility(0);
                    return;
                }
            case 1:
                TeamFragment teamFragment2 = this.fragment;
                // Cancels the task that startTeamSync scheduled on refreshTimer, because data has
                // arrived, before storing the PublicUser and rebuilding the screen in loadTeam.
                Timer timer = teamFragment2.refreshTimer;
                if (timer != null) {
                    timer.cancel();
                }
                teamFragment2.team = dataSnapshot.d(PublicUser.class);
                TeamFragment.loadTeam(teamFragment2);
                return;
            default:
                Boolean bool2 = dataSnapshot.d(Boolean.class);
                TeamFragment teamFragment3 = this.fragment;
                if (bool2 != null && bool2.booleanValue()) {
                    // The fragment may have been detached while the read was in flight. In that
                    // case nothing happens, not even an error message.
                    if (teamFragment3.isAdded() && teamFragment3.getContext() != null && teamFragment3.getActivity() != null) {
                        teamFragment3.showLoading();
                        EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(teamFragment3.getContext());
                        AnalyticsBundle analyticsBundle = AppPreferences.getInstance(teamFragment3.requireContext()).getAnalyticsBundle();
                        instanceWithAnalytics.getClass();
                        Bundle bundle = new Bundle();
                        EventHelper.putUsageStats(analyticsBundle, bundle);
                        instanceWithAnalytics.logEvent("team_started", bundle);
                        String userId = a_2.l();
                        // ValueCallbackHandler kind 3 holds this listener, and
                        // TeamLinkCompleteListener later casts it back from target to reach the
                        // fragment.
                        DatabaseClient.getRoot().child("pub").child("users").child(userId).i(new ValueCallbackHandler(this, 3));
                        return;
                    }
                    return;
                }
                // A null or false Boolean lands here.
                TeamFragment.showFetchError(teamFragment3);
                return;
        }
    }

    @Override
    public final void d(DatabaseError databaseError) {
        switch (kind) {
            case 0:
                TeamFragment.showTeamError(this.fragment);
                return;
            case 1:
                TeamFragment teamFragment = this.fragment;
                TeamFragment.showTeamError(teamFragment);
                TeamFragment.loadTeam(teamFragment);
                return;
            default:
                TeamFragment.showFetchError(this.fragment);
                return;
        }
    }
}
