package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import app.intake.tasks.CupActivityCallbacks;
import app.intake.tasks.CupPagerAdapter;
import app.intake.tasks.PageSelectListener;
import app.intake.tasks.TabSelectListener;
import app.intake.tasks.ViewClickListener;
import app.runtime.AppConfig;
import cups.CupCatalog;
import cups.CupTheme;
import helpers.CupAccess;

/**
 * The cup catalogue, one page per theme. A tapped cup either goes back to the caller (request
 * 1008 of CupActivity) or, with "hydrocoach.cups.startcupactivity", opens CupActivity to make a new
 * cup size of it. Locked cups show the lock with a way to unlock them.
 */
public class CupsActivity extends AppCompatActivity implements CupActivityCallbacks
{
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public View lockView;
    public boolean lockShown = false;
    public CupTheme selectedCup;
    public boolean startCupActivity;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cups );
        startCupActivity = getIntent().getBooleanExtra( "hydrocoach.cups.startcupactivity", false );
        lockView = findViewById( R.id.cups_lock );
        findViewById( R.id.cups_unlock ).setOnClickListener( new ViewClickListener( this, 1 ) );
        tabLayout = findViewById( R.id.cups_tabs );
        for ( CupTheme theme : CupCatalog.getInstance().getThemes() )
        {
            tabLayout.addTab( tabLayout.newTab().setText( theme.title ) );
        }
        viewPager = findViewById( R.id.cups_pager );
        viewPager.setAdapter( new CupPagerAdapter( getSupportFragmentManager() ) );
        viewPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( tabLayout ) );
        viewPager.addOnPageChangeListener( new PageSelectListener( this, 0 ) );
        tabLayout.addOnTabSelectedListener( new TabSelectListener( this, 0 ) );
        new PageSelectListener( this, 0 ).onPageSelected( 0 );
    }

    public final void showLock()
    {
        lockShown = true;
        lockView.setVisibility( View.VISIBLE );
    }

    public final void hideLock()
    {
        lockShown = false;
        lockView.setVisibility( View.GONE );
    }

    /**
     * Without pro features only cups 3050 and 6010 of the basic theme are free (the others carry the
     * pro overlay), and a pro theme needs its unlock.
     */
    @Override
    public void onCupSelected( int cupThemeId, int cupTypeId, View view )
    {
        UserData userData = AppConfig.getTracker().userData;
        boolean free = UserData.getHasProFeatures( userData ) || cupThemeId != CupCatalog.DEFAULT_CUP_THEME_ID
                || cupTypeId == 3050 || cupTypeId == 6010;
        if ( !free || !CupAccess.isAvailable( userData, CupCatalog.getInstance().themesById.get( cupThemeId ) ) )
        {
            showLock();
            return;
        }
        if ( startCupActivity )
        {
            Intent intent = new Intent( this, CupActivity.class );
            intent.putExtra( "com.zalrano.hydrocoach.mode", 0 );
            intent.putExtra( "com.zalrano.hydrocoach.themeid", cupThemeId );
            intent.putExtra( "com.zalrano.hydrocoach.cuptypeid", cupTypeId );
            startActivity( intent );
        }
        else
        {
            Intent result = new Intent();
            result.putExtra( "com.zalrano.hydrocoach.themeid", cupThemeId );
            result.putExtra( "com.zalrano.hydrocoach.cuptypeid", cupTypeId );
            setResult( RESULT_OK, result );
        }
        finish();
    }

    /** Back from the subscribe screen (request 1049): the lock follows what is unlocked now. */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == 1049 )
        {
            hideLock();
            new PageSelectListener( this, 0 ).onPageSelected( viewPager.getCurrentItem() );
        }
    }
}
