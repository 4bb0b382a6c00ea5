/*
 * A ViewPager shows one IntroPageFragment per entry of PAGE_TITLES, built on demand by getItem.
 * The start button disables itself, signs in anonymously when FirebaseAuth has no current user,
 * and then calls completeIntro. completeIntro checks FirebaseAuth's f: it either re-enables the
 * button with a toast, or sets RESULT_OK and moves on. When AppConfig reports the intro as
 * completed, completeIntro just finishes; otherwise it writes a new profile and opens MainActivity
 * in a fresh task.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.MainActivity;

import app.base.HydroActivity;
import app.runtime.AppConfig;
import app.units.GoalUnitConverter;

/**
 * The first-use intro: a few slides (IntroPageFragment), then "start now" signs the user in (as a
 * guest when nobody is signed in) and stores the profile, which completes the intro; the start
 * gate then goes on to the goal.
 */
public class IntroActivity extends HydroActivity implements View.OnClickListener
{
    /**
     * PAGE_TITLES and PAGE_IMAGES are read at the same position, and the page count comes from
     * PAGE_TITLES, so PAGE_IMAGES needs at least as many entries.
     */
    public static final int[] PAGE_TITLES = { R.string.intro_page_title_1, R.string.intro_page_title_2, R.string.intro_page_title_3 };
    public static final int[] PAGE_IMAGES = { R.drawable.intro_page_1, R.drawable.intro_page_2, R.drawable.intro_page_3 };

    public static Intent createIntent( Context context )
    {
        return new Intent( context, IntroActivity.class );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_intro );
        ViewPager pager = findViewById( R.id.intro_pager );
        // With this behaviour only the page on screen is resumed; the adapter may drop off-screen
        // pages and rebuild them through getItem.
        pager.setAdapter( new FragmentStatePagerAdapter( getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT )
        {
            @Override
            public Fragment getItem( int position )
            {
                return IntroPageFragment.newInstance( position, getString( PAGE_TITLES[ position ] ),
                        ContextCompat.getColor( IntroActivity.this, android.R.color.white ),
                        ContextCompat.getColor( IntroActivity.this, R.color.start_primary ), PAGE_IMAGES[ position ] );
            }

            @Override
            public int getCount()
            {
                return PAGE_TITLES.length;
            }
        } );
        findViewById( R.id.intro_start ).setOnClickListener( this );
    }

    @Override
    public void onClick( View view )
    {
        // The button is disabled at once so a double tap cannot start two sign-ins; only the
        // failure path of completeIntro turns it back on.
        view.setEnabled( false );
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if ( auth.getCurrentUser() == null ) {
            // addOnCompleteListener runs on failure as well, so the user check in completeIntro
            // decides the outcome.
            auth.signInAnonymously().addOnCompleteListener( this, task -> completeIntro() );
        } else {
            completeIntro();
        }
    }

    public final void completeIntro()
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        if ( user == null ) {
            findViewById( R.id.intro_start ).setEnabled( true );
            Toast.makeText( this, R.string.intro_start_now_failed, Toast.LENGTH_LONG ).show();
            return;
        }
        setResult( RESULT_OK );
        if ( AppConfig.isIntroCompleted() ) {
            finish();
            return;
        }
        UserProfile profile = new UserProfile();
        // The new profile carries only the preferred unit's value.
        profile.setUnit( GoalUnitConverter.getPreferredUnit().value );
        android.support.v4.media.session.a_2.b( user ).child( "prf" ).child( "prof" ).setValue( profile );
        Intent main = new Intent( this, MainActivity.class );
        // NEW_TASK with CLEAR_TASK removes the intro from the back stack, so back from the main
        // screen does not return here.
        main.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( main );
        finish();
    }
}
