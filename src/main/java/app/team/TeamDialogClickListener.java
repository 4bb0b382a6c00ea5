/*
 * Click handler for the two TeamFragment dialogs built in onOptionsItemSelected. Kind 0 is the
 * disconnect button of the leave-team dialog, and any other kind is the copy button of the link
 * dialog. Both dismiss the dialog after acting.
 */
package app.team;

import android.content.DialogInterface;
import android.os.Bundle;

import app.database.DatabaseClient;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.tasks.ValueCallbackHandler;
import app.prefs.AppPreferences;

import app.wrapper.TaggedValue;

public final class TeamDialogClickListener implements DialogInterface.OnClickListener {
    public final TeamFragment fragment;

    public final int kind;

    public TeamDialogClickListener(TeamFragment teamFragment, int kind) {
        this.kind = kind;
        this.fragment = teamFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                TeamFragment teamFragment = this.fragment;
                // Without an activity the analytics and the disconnect step are skipped, but the
                // dialog is still dismissed.
                if (teamFragment.getActivity() != null) {
                    EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(teamFragment.getActivity());
                    AnalyticsBundle analyticsBundle = AppPreferences.getInstance(teamFragment.getActivity()).getAnalyticsBundle();
                    instanceWithAnalytics.getClass();
                    Bundle bundle = new Bundle();
                    EventHelper.putUsageStats(analyticsBundle, bundle);
                    instanceWithAnalytics.logEvent("team_disconnected", bundle);
                    // The fragment is wrapped in TaggedValue kind 10 and passed inside a
                    // ValueCallbackHandler kind 7 to connectedRef.i.
                    TaggedValue disconnectCallback = new TaggedValue(teamFragment, 10);
                    DatabaseClient.getInfo().getConnectedRef().i(new ValueCallbackHandler(disconnectCallback, 7));
                }
                dialogInterface.dismiss();
                return;
            default:
                this.fragment.shareTeamLink();
                dialogInterface.dismiss();
                return;
        }
    }
}
