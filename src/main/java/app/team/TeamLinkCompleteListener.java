/*
 * Finishes starting a team after a link task completes, working for the TeamDataListener held as
 * target by its ValueCallbackHandler owner. Kind 0 takes the last path segment of the result's Uri
 * as the team's short link suffix. It fills in the team's intake, target, time, image and goal
 * count, and writes the team together with the user's flags in one updateChildren call. Kind 1
 * handles completion of that write. Every outcome that reaches the UI ends in startTeamSync, which
 * re-reads the user's pub/users entry, with showTeamError first on any failure.
 */
package app.team;

import android.net.Uri;
import android.support.v4.media.session.a_2;
import android.text.TextUtils;

import app.database.DatabaseClient;
import app.intake.tasks.ValueCallbackHandler;
import app.runtime.AppConfig;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import h6.n_2;

import java.util.HashMap;
import com.google.firebase.database.DatabaseReference;

public final class TeamLinkCompleteListener implements OnCompleteListener {
    public final ValueCallbackHandler owner;

    public final int kind;

    public TeamLinkCompleteListener(ValueCallbackHandler valueCallbackHandler, int kind) {
        this.kind = kind;
        this.owner = valueCallbackHandler;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0: {
                ValueCallbackHandler valueCallbackHandler = this.owner;
                // The cast holds only when the owner's target is a TeamDataListener, as with the
                // ValueCallbackHandler kind 3 that TeamDataListener creates.
                TeamDataListener teamDataListener = (TeamDataListener) valueCallbackHandler.target;
                // A detached fragment drops the result without any message or sync.
                if (teamDataListener.fragment.isAdded() && teamDataListener.fragment.getContext() != null
                        && teamDataListener.fragment.getActivity() != null) {
                    if (!task.isSuccessful()) {
                        TeamFragment.showTeamError(teamDataListener.fragment);
                        teamDataListener.fragment.startTeamSync();
                    } else {
                        n_2 result = (n_2) task.getResult();
                        if (result != null) {
                            Uri shortLink = result.a_3;
                            if (shortLink != null) {
                                String lastPathSegment = shortLink.getLastPathSegment();
                                // isEmpty also covers null. A Uri whose path is /abc gives the
                                // suffix abc, while a missing or empty segment falls through to
                                // the error branch.
                                if (lastPathSegment != null && !TextUtils.isEmpty(lastPathSegment)) {
                                    teamDataListener.fragment.team.setShortLinkSuffix(lastPathSegment);
                                    PublicUser team = teamDataListener.fragment.team;
                                    DatabaseReference root = DatabaseClient.getRoot();
                                    String userId = a_2.l();
                                    EntryFlags flags = AppConfig.getTracker().getFlags();
                                    // Missing flags start from a fresh EntryFlags, so useTeam can
                                    // always be set.
                                    if (flags == null) {
                                        flags = new EntryFlags();
                                    }
                                    flags.setUseTeam(Boolean.TRUE);
                                    // userData may be null; then only the written map carries the
                                    // updated flags.
                                    UserData userData = AppConfig.getTracker().userData;
                                    if (userData != null) {
                                        userData.setFlags(flags);
                                    }
                                    team.setIntake(AppConfig.getTracker().totalAmount);
                                    team.setTarget(AppConfig.getTracker().sumIntakeAmount());
                                    team.setLastUpdated(System.currentTimeMillis());
                                    // didQuit is forced to false because loadTeam treats a quit
                                    // team, like one with an empty name, as no team.
                                    team.setDidQuit(Boolean.FALSE);
                                    team.setImageLink(a_2.q() == null ? null : a_2.q().toString());
                                    team.setTotalGoalsReachedForAchievement(EntryFlags.getTotalGoalsReachedForAchievementSafely(flags));
                                    // Public profile and the user's own flags are written in one update.
                                    HashMap map = new HashMap<>();
                                    map.put("pub/users/" + userId + "/", team);
                                    map.put("users/" + userId + "/prf/flg", flags);
                                    // Kind 1 of this class handles the write's completion with the
                                    // same owner.
                                    root.updateChildren(map).addOnCompleteListener(new TeamLinkCompleteListener(valueCallbackHandler, 1));
                                    return;
                                }
                                TeamFragment.showTeamError(teamDataListener.fragment);
                                teamDataListener.fragment.startTeamSync();
                                return;
                            }
                        }
                        // Reached on a null result or a null Uri.
                        TeamFragment.showTeamError(teamDataListener.fragment);
                        teamDataListener.fragment.startTeamSync();
                    }
                }
                return;
            }
            default:
                ValueCallbackHandler valueCallbackHandler = this.owner;
                valueCallbackHandler.getClass();
                boolean isSuccessful = task.isSuccessful();
                TeamDataListener teamDataListener = (TeamDataListener) valueCallbackHandler.target;
                if (!isSuccessful) {
                    TeamFragment.showTeamError(teamDataListener.fragment);
                    teamDataListener.fragment.startTeamSync();
                    return;
                }
                // On success the sync reads back the entry just written, which leads through
                // loadTeam to the team content.
                teamDataListener.fragment.startTeamSync();
                return;
        }
    }
}
