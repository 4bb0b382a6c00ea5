/*
 * Shows one team friend's public entry and lets the user remove that friend. onStart builds the
 * reference to pub/users/<id>, a ValueCallbackHandler 4 listener and a one-second
 * MainThreadTimerTask 2, then passes the listener to the reference. onStop undoes the timer and
 * the listener. updateViews and onLoadFailed are static entry points that other code calls with
 * this activity. The remove button opens a confirm dialog whose positive choice starts a
 * connection check through DataListener.
 */
package com.zalrano.hydrocoach.ui.team.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseClient;
import app.intake.tasks.DataListener;
import app.intake.tasks.ValueCallbackHandler;
import app.runtime.AppConfig;
import app.team.MainThreadTimerTask;
import app.units.AmountFormatter;
import app.wrapper.TaggedValue;

import com.google.common.util.concurrent.w_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;

import java.util.Timer;
import com.google.firebase.database.DatabaseReference;

/**
 * A team friend (pub/users/&lt;fried_user_id&gt;): name, today's intake against the target, and
 * removing the friend from the team. Started from the team list for request 1094.
 */
public class FriendDetailActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The key keeps its spelling as written. A caller must use this exact string, or friendUserId
     * is null.
     */
    public static final String EXTRA_USER_ID = "fried_user_id";

    public View rootView;
    public View progressView;
    public View actionButton;
    public TextView nameView;
    public TextView intakeView;
    public TextView targetView;
    public ProgressBar intakeProgress;

    public String friendUserId;
    public PublicUser friendProfile;
    /**
     * A new Timer is made on each start because a cancelled java.util.Timer cannot schedule again.
     */
    public Timer timeoutTimer;
    public DatabaseReference friendRef;
    /**
     * A new handler is made on each onStart and kept so that onStop and onLoadFailed can pass the
     * same instance to t.
     */
    public ValueCallbackHandler friendListener;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_friend_detail );
        rootView = findViewById( R.id.friend_root );
        progressView = findViewById( R.id.friend_loading );
        actionButton = findViewById( R.id.friend_remove );
        nameView = findViewById( R.id.friend_name );
        intakeView = findViewById( R.id.friend_intake );
        targetView = findViewById( R.id.friend_target );
        intakeProgress = findViewById( R.id.friend_progress );
        friendUserId = getIntent().getStringExtra( EXTRA_USER_ID );
        actionButton.setOnClickListener( this );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The progress view stays visible until updateViews or onLoadFailed hides it.
        progressView.setVisibility( View.VISIBLE );
        friendRef = DatabaseClient.getRoot().child( "pub" ).child( "users" ).child( friendUserId );
        friendListener = new ValueCallbackHandler( this, 4 );
        if ( timeoutTimer != null )
        {
            // Cancels a timer left from an earlier start, so at most one timeout is pending.
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // The task runs on the Timer's own background thread after 1000 ms unless a cancel comes
        // first.
        timeoutTimer.schedule( new MainThreadTimerTask( this, 2 ), 1000 );
        friendRef.k( friendListener );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if ( timeoutTimer != null )
        {
            timeoutTimer.cancel();
        }
        // Both fields are null only if onStop runs before any onStart.
        if ( friendRef != null && friendListener != null )
        {
            friendRef.t( friendListener );
        }
    }

    @Override
    public void onClick( View view )
    {
        // Removing the friend: checks the connection, then the friend-removal chain reports to
        // this screen through the TaggedValue (onStarted, onSkipped, onFailed, onFinished).
        new AlertDialog.Builder( this )
                .setMessage( R.string.q_team_remove_friend )
                .setCancelable( true )
                .setNegativeButton( R.string.cancel, null )
                .setPositiveButton( R.string.disconnect, ( dialog, which ) ->
                        DatabaseClient.getInfo().getConnectedRef().i( new DataListener( new TaggedValue( this, 11 ), friendUserId ) ) )
                .create().show();
    }

    public static void updateViews( FriendDetailActivity activity )
    {
        activity.progressView.setVisibility( View.GONE );
        PublicUser friend = activity.friendProfile;
        AmountFormatter formatter = new AmountFormatter( AppConfig.getTracker().getUnitType() );
        // With no friend data, or no target in it, the default daily target for the user's unit is
        // shown.
        long target = PublicUser.getTargetSafely( friend, Measurement.getDefaultDailyTarget( formatter.unit ) );
        long intake = PublicUser.getIntakeSafely( friend, 0L );
        activity.nameView.setText( PublicUser.getNameSafely( friend ) );
        activity.intakeView.setText( formatter.format( intake ) );
        activity.targetView.setText( formatter.format( target ) );
        activity.intakeProgress.setMax( 100 );
        // The percent is capped at 100. With intake 1500 and target 2000 it is 75; with intake
        // 2500 it caps at 100. A zero or negative target gives 0, which avoids the division.
        activity.intakeProgress.setProgress( target <= 0 ? 0 : (int) Math.min( 100L, Math.round( intake * 100.0 / target ) ) );
        // Removal is possible only once an entry is loaded and that friend has not quit.
        activity.actionButton.setEnabled( friend != null && !PublicUser.getDidQuitSafely( friend ) );
    }

    public static void onLoadFailed( FriendDetailActivity activity )
    {
        // Uses the same guard as onStop, since this can be called before the fields are set.
        if ( activity.friendRef != null && activity.friendListener != null )
        {
            activity.friendRef.t( activity.friendListener );
        }
        activity.progressView.setVisibility( View.GONE );
        w_2.F( activity.rootView, R.string.request_failed, 0 ).show();
    }
}
