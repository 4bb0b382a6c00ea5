package app.team;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseDialogFragment;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.tasks.DialogClickListener;
import app.prefs.AppPreferences;

import com.zalrano.hydrocoach.R;

import dialogs.CancelListener;

/**
 * Invites a user who logs drinks by hand to start a team: start (DialogClickListener 4) opens
 * the team tab, back or outside (CancelListener 3) and later just close it.
 */
public class TeamPromoDialog extends BaseDialogFragment
{
    @Override
    public final Dialog onCreateDialog( Bundle savedInstanceState )
    {
        EventHelper eventHelper = EventHelper.getInstanceWithAnalytics( getContext() );
        AnalyticsBundle analyticsBundle = AppPreferences.getInstance( requireContext() ).getAnalyticsBundle();
        Bundle bundle = new Bundle();
        EventHelper.putTeamParams( analyticsBundle, bundle );
        eventHelper.logGoalLaunchEvent( "team_promo_dialog_shown", bundle );
        AlertDialog.Builder builder = new AlertDialog.Builder( requireContext() );
        builder.setTitle( R.string.team_promo_title );
        builder.setMessage( R.string.team_promo_message );
        builder.setCancelable( true );
        builder.setPositiveButton( R.string.team_promo_start, new DialogClickListener( this, 4 ) );
        builder.setNegativeButton( R.string.cancel, null );
        return builder.create();
    }

    /**
     * Back or outside: CancelListener 3 (this fragment replaces a cancel listener set on the
     * dialog).
     */
    @Override
    public void onCancel( DialogInterface dialog )
    {
        super.onCancel( dialog );
        new CancelListener( this, 3 ).onCancel( dialog );
    }
}
