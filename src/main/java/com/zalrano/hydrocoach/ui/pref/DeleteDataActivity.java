/*
 * Shows a confirmation screen built in code and, on confirmation, deletes the user's data in the
 * Firebase Realtime Database. createIntent packs the three flags and two timestamps as extras, and
 * onCreate reads them once into fields. The confirm button's listener is a ClickDispatcher with
 * code 0. onConfirmClick either removes two nodes in one multi-path update, or queries a key
 * window under drnk-i and passes it to DatabaseResultCallback. onDeleteFailed and onDeleteFinished
 * end the screen with RESULT_CANCELED or RESULT_OK.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import android.support.v4.media.session.a_2;

import app.dates.DateKeys;
import app.intake.tasks.DatabaseResultCallback;
import app.settings.ClickDispatcher;
import app.wrapper.TaggedValue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the user's data after one more confirmation: everything (the user's node and public
 * profile), all drinks (drink log and day totals), or the drinks of the days from..to. RESULT_OK
 * once deleted.
 */
public class DeleteDataActivity extends AppCompatActivity
{
    public static final String TAG = "DeleteDataActivity";

    /**
     * deleteAll is checked first in onConfirmClick, then deleteRange picks a day window;
     * deleteDrinks only chooses the message text, because "all drinks" is the path taken when
     * neither other flag is set.
     */
    public boolean deleteAll;
    public boolean deleteDrinks;
    public boolean deleteRange;
    /**
     * Range bounds, turned into day keys by DateKeys.toKey and used only when deleteRange is set;
     * a missing extra gives 0.
     */
    public long fromMillis;
    public long toMillis;
    public Button confirmButton;
    public ProgressBar progress;

    /**
     * The extra keys written here must match the ones onCreate reads back, or the flags silently
     * fall back to false and the times to 0.
     */
    public static Intent createIntent( Context context, boolean all, boolean drinks, boolean range, long from, long to )
    {
        Intent intent = new Intent( context, DeleteDataActivity.class );
        intent.putExtra( "delete.all", all );
        intent.putExtra( "delete.drinks", drinks );
        intent.putExtra( "delete.range", range );
        intent.putExtra( "delete.from", from );
        intent.putExtra( "delete.to", to );
        return intent;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Intent intent = getIntent();
        deleteAll = intent.getBooleanExtra( "delete.all", false );
        deleteDrinks = intent.getBooleanExtra( "delete.drinks", false );
        deleteRange = intent.getBooleanExtra( "delete.range", false );
        fromMillis = intent.getLongExtra( "delete.from", 0L );
        toMillis = intent.getLongExtra( "delete.to", 0L );

        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation( LinearLayout.VERTICAL );
        // Converts 16 dp to pixels; on a screen with density 2.0 this gives 32 px on every side.
        int padding = (int) ( 16 * getResources().getDisplayMetrics().density );
        layout.setPadding( padding, padding, padding, padding );
        TextView message = new TextView( this );
        // deleteAll takes precedence over deleteDrinks for the text, and the range case (or no
        // flag at all) gets the general question.
        message.setText( deleteAll ? R.string.pref_message_touch_delete_all_data
                : deleteDrinks ? R.string.pref_message_touch_delete_checkins : R.string.dialog_ask_delete );
        confirmButton = new Button( this );
        confirmButton.setText( R.string.dialog_button_delete );
        confirmButton.setOnClickListener( new ClickDispatcher( this, 0 ) );
        progress = new ProgressBar( this );
        progress.setVisibility( View.GONE );
        layout.addView( message );
        layout.addView( confirmButton );
        layout.addView( progress );
        setContentView( layout );
        setTitle( R.string.pref_category_touch_delete );
    }

    public final void onConfirmClick()
    {
        // Disabling the button first keeps a second tap from starting another delete while this
        // one runs.
        confirmButton.setEnabled( false );
        progress.setVisibility( View.VISIBLE );
        DatabaseReference user = a_2.b( FirebaseAuth.getInstance().f );
        if ( deleteAll )
        {
            // Null values in updateChildren delete those paths, and a multi-path update is applied
            // as one write, so the private node and the public profile go together.
            Map<String, Object> update = new HashMap<>();
            update.put( "users/" + user.getKey(), null );
            update.put( "pub/users/" + user.getKey(), null );
            ( (Task) a_2.h().updateChildren( update ) ).addOnCompleteListener( new TaggedValue( this, 1 ) );
            // Skips the range query below, since the whole user node is already being removed.
            return;
        }
        // The day totals, then the drinks, of the days from..to; all drinks: every key ("\uf8ff"
        // sorts after any day key).
        String first = deleteRange ? DateKeys.toKey( fromMillis ) : "";
        String last = deleteRange ? DateKeys.toKey( toMillis ) : "\uf8ff";
        // Reads the matching entries once, and DatabaseResultCallback receives the same first and
        // last keys, so its handling covers the same key window.
        user.child( "drnk-i" ).orderByKey().startAt( first ).endAt( last )
                .addListenerForSingleValueEvent( new DatabaseResultCallback( this, first, last, 1 ) );
    }

    public final void onDataDeleted()
    {
        // Passes null because onDeleteFinished does not use its argument.
        onDeleteFinished( null );
    }

    /** error: a message to show (a network failure), or null for the general one. */
    public final void onDeleteFailed( Object error )
    {
        Toast.makeText( this, error != null ? error.toString() : getString( R.string.delete_data_failed ), Toast.LENGTH_LONG ).show();
        // RESULT_CANCELED lets the caller tell a failed delete apart from the RESULT_OK of
        // onDeleteFinished.
        setResult( RESULT_CANCELED );
        finish();
    }

    public final void onDeleteFinished( Object result )
    {
        setResult( RESULT_OK );
        finish();
    }
}
