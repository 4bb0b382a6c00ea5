package com.zalrano.hydrocoach.ui.team;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseClient;
import app.intake.tasks.DataListener;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import java.util.HashMap;

/**
 * Asks for the public name the team shows (request 1090 from the team tab, 1091 from the public
 * profile). Saving checks the connection and reads the user's flags, profile and public entry
 * (DataListener 4 and the steps it starts), then writes them in one update (saveProfile).
 */
public class PublicNameActivity extends AppCompatActivity implements View.OnClickListener
{
    public TextInputLayout nameInput;
    public EditText nameEdit;
    public View progressView;
    public View finishButton;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_public_name );
        nameInput = findViewById( R.id.public_name_layout );
        nameEdit = findViewById( R.id.public_name );
        progressView = findViewById( R.id.public_name_progress );
        finishButton = findViewById( R.id.public_name_finish );
        finishButton.setOnClickListener( this );
        findViewById( R.id.public_name_cancel ).setOnClickListener( this );
        hideProgress();
    }

    @Override
    public void onClick( View view )
    {
        if ( view.getId() == R.id.public_name_cancel )
        {
            setResult( Activity.RESULT_CANCELED );
            finish();
            return;
        }
        String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
        if ( TextUtils.isEmpty( name ) )
        {
            nameInput.setError( getString( R.string.team_enter_name ) );
            return;
        }
        nameInput.setError( null );
        showProgress();
        DatabaseClient.getInfo().getConnectedRef().i( new DataListener( 4, this, name ) );
    }

    public final void showProgress()
    {
        progressView.setVisibility( View.VISIBLE );
        finishButton.setEnabled( false );
    }

    public final void hideProgress()
    {
        progressView.setVisibility( View.GONE );
        finishButton.setEnabled( true );
    }

    public final void showError()
    {
        hideProgress();
        nameInput.setError( getString( R.string.general_api_failure ) );
    }

    public final void onLoadFailed()
    {
        showError();
    }

    /**
     * Writes the public entry, the profile (with the name) and the flags (team on) in one update;
     * the screen closes with RESULT_OK when it succeeded.
     */
    public static void saveProfile( PublicNameActivity activity, PublicUser profile, EntryFlags flags, UserProfile userProfile )
    {
        String userId = android.support.v4.media.session.a_2.l();
        HashMap<String, Object> updates = new HashMap<>();
        updates.put( "pub/users/" + userId + "/", profile );
        updates.put( "users/" + userId + "/prf/prof", userProfile );
        updates.put( "users/" + userId + "/prf/flg", flags );
        DatabaseClient.getRoot().H( updates ).addOnCompleteListener( activity, task ->
        {
            if ( !task.isSuccessful() )
            {
                activity.showError();
                return;
            }
            activity.setResult( Activity.RESULT_OK );
            activity.finish();
        } );
    }
}
