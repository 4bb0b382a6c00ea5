package com.zalrano.hydrocoach.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseClient;
import app.settings.ClickDispatcher;
import app.team.MainThreadTimerTask;
import app.team.PublicProfileCallback;

import com.google.common.util.concurrent.w_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;

import java.util.Timer;

/**
 * The user's own team profile (pub/users/&lt;uid&gt;): public name (tap to change it), team link
 * (copy, share), and leaving the team. Started from the team tab for request 1092.
 */
public class PublicProfileActivity extends AppCompatActivity implements View.OnClickListener
{
    public static final int STATIC_INIT = 0;
    private static final int REQUEST_NAME = 1091;

    public View rootView;
    public View contentView;
    public View progressView;
    public TextView nameView;
    public TextView linkView;

    public P5.f_2 profileRef;
    public PublicProfileCallback profileListener;
    public Timer timeoutTimer;
    public PublicUser profile;
    public boolean votedChangeProfileImage = false;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_public_profile );
        rootView = findViewById( R.id.public_profile_root );
        contentView = findViewById( R.id.public_profile_content );
        progressView = findViewById( R.id.public_profile_progress );
        nameView = findViewById( R.id.public_profile_name );
        linkView = findViewById( R.id.public_profile_link );
        findViewById( R.id.public_profile_image ).setOnClickListener( new ClickDispatcher( this, 4 ) );
        nameView.setOnClickListener( this );
        findViewById( R.id.public_profile_copy ).setOnClickListener( this );
        findViewById( R.id.public_profile_share ).setOnClickListener( this );
        findViewById( R.id.public_profile_leave ).setOnClickListener( this );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        showProgress();
        profileRef = DatabaseClient.getRoot().C( "pub" ).C( "users" ).C( android.support.v4.media.session.a_2.l() );
        profileListener = new PublicProfileCallback( this, 0 );
        if ( timeoutTimer != null )
        {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTimer.schedule( new MainThreadTimerTask( this, 0 ), 1000 );
        profileRef.k( profileListener );
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if ( timeoutTimer != null )
        {
            timeoutTimer.cancel();
        }
        if ( profileRef != null && profileListener != null )
        {
            profileRef.t( profileListener );
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == REQUEST_NAME && resultCode == Activity.RESULT_OK )
        {
            setResult( Activity.RESULT_OK );
        }
    }

    @Override
    public void onClick( View view )
    {
        int id = view.getId();
        if ( id == R.id.public_profile_name )
        {
            startActivityForResult( new Intent( this, PublicNameActivity.class ), REQUEST_NAME );
        }
        else if ( id == R.id.public_profile_copy )
        {
            if ( android.support.v4.media.session.a_2.d( this, PublicUser.getDynamicLinkOrNull( profile ) ) )
            {
                Toast.makeText( this, R.string.copied_link, Toast.LENGTH_LONG ).show();
            }
            else
            {
                Toast.makeText( this, R.string.general_api_failure, Toast.LENGTH_LONG ).show();
            }
        }
        else if ( id == R.id.public_profile_share )
        {
            startActivity( android.support.v4.media.session.a_2.s( this, profile ) );
        }
        else if ( id == R.id.public_profile_leave )
        {
            new AlertDialog.Builder( this )
                    .setTitle( R.string.q_team_disconnect )
                    .setMessage( R.string.a_team_disconnect )
                    .setCancelable( true )
                    .setNegativeButton( R.string.cancel, null )
                    .setPositiveButton( R.string.disconnect, ( dialog, which ) ->
                            DatabaseClient.getInfo().getConnectedRef().i( new PublicProfileCallback( this, 1 ) ) )
                    .create().show();
        }
    }

    public final void showProgress()
    {
        progressView.setVisibility( View.VISIBLE );
        contentView.setVisibility( View.INVISIBLE );
    }

    private void hideProgress()
    {
        progressView.setVisibility( View.GONE );
        contentView.setVisibility( View.VISIBLE );
    }

    public static void onProfileLoaded( PublicProfileActivity activity )
    {
        activity.hideProgress();
        String name = PublicUser.getNameSafely( activity.profile );
        activity.nameView.setText( TextUtils.isEmpty( name ) ? "" : name );
        Uri link = PublicUser.getDynamicLinkOrNull( activity.profile );
        if ( link == null )
        {
            activity.linkView.setText( R.string.general_api_failure_long );
        }
        else
        {
            activity.linkView.setText( link.toString() );
        }
    }

    public static void onLoadFailed( PublicProfileActivity activity )
    {
        activity.hideProgress();
        w_2.F( activity.rootView, R.string.request_failed, 0 ).show();
    }

    public static void showError( PublicProfileActivity activity )
    {
        activity.hideProgress();
        w_2.F( activity.rootView, R.string.general_api_failure, 0 ).show();
    }
}
