package com.zalrano.hydrocoach.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.w_2;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import app.binding.MainBinding;
import app.diary.DiaryFragment;
import app.intake.tasks.ClickActionHandler;
import app.intake.tasks.ViewClickListener;
import app.runtime.TaskRunnable;
import app.team.TeamFragment;
import app.tornezo.TorneZo;
import app.views.MainViews;
import app.util.AmountComparator;
import app.prefs.AppPreferences;
import app.runtime.AppConfig;
import levels.LevelsFragment;

/**
 * The main screen, behind the start gate: a drawer with the diary (20), the levels (30), the team (41), the settings (50) and, for
 * users without pro features, the upgrade (60); the toolbar whose title the shown fragment sets;
 * and the drinks that launcher shortcuts ask for.
 */
public class MainActivity extends NavigationActivity implements Drawer.OnDrawerItemClickListener
{
    public static final String TAG = AmountComparator.makeLogTag( MainActivity.class.getSimpleName() );
    public MainBinding binding;
    public MainViews mainViews;
    public MainViews toolbarViews;
    /**
     * The shown diary; it sets and clears this itself.
     */
    public DiaryFragment activeDiary;
    /**
     * Set once the gate let this screen in; the diary listens to the data only from then on.
     */
    public boolean initialized = false;
    public boolean startTeamRequested = false;
    public boolean teamPromoAccepted = false;
    public int caller;
    /**
     * The cup size a launcher shortcut asks to drink, until the gate lets the screen in.
     */
    public String pendingCupSizeId;

    public MainActivity()
    {
        super( "MainActivity" );
    }

    public static Intent createIntent( Context context, int caller )
    {
        Intent intent = new Intent( context, MainActivity.class );
        intent.putExtra( "main.caller", androidx.fragment.app.s.n( caller ) );
        return intent;
    }

    /**
     * The launcher shortcut of a cup size: opening it drinks that cup. A shortcut's intent must
     * have an action.
     */
    public static Intent createIntent( Context context, int caller, long time, boolean noSync, int section,
            String cupSizeId )
    {
        Intent intent = createIntent( context, caller );
        intent.setAction( Intent.ACTION_VIEW );
        intent.putExtra( "main.time", time );
        intent.putExtra( "main.nosync", noSync );
        intent.putExtra( "main.section", section );
        intent.putExtra( "main.cupsize.id", cupSizeId );
        return intent;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // the app theme the user chose (light, dark or the system's) holds from the start
        w_2.a( AppPreferences.getInstance( this ).getAppTheme() );
        super.onCreate( savedInstanceState );
        caller = androidx.fragment.app.s.g( getIntent().getIntExtra( "main.caller", -1 ) );
        if ( savedInstanceState == null ) {
            pendingCupSizeId = getIntent().getStringExtra( "main.cupsize.id" );
        }
        binding = MainBinding.inflate( getLayoutInflater() );
        setContentView( binding.root );
        setSupportActionBar( binding.toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        mainViews = new MainViews( binding, binding.toolbar, binding.titleView );
        toolbarViews = mainViews;

        drawerHolder = new AccountHeaderBuilder()
                .withActivity( this )
                .withSelectionListEnabledForSingleProfile( false )
                .withSavedInstance( savedInstanceState )
                .build();
        View footer = getLayoutInflater().inflate( R.layout.drawer_footer, null, false );
        footer.setOnClickListener( new ClickActionHandler( this, 5 ) );
        drawer = new DrawerBuilder()
                .withActivity( this )
                .withToolbar( binding.toolbar )
                .withAccountHeader( drawerHolder )
                .addDrawerItems(
                        createDrawerStyle( R.drawable.ic_drawer_diary ).withName( R.string.nav_title_diary ).withIdentifier( 20 ),
                        createDrawerStyle( R.drawable.ic_drawer_levels ).withName( R.string.nav_title_levels ).withIdentifier( 30 ),
                        createDrawerStyle( R.drawable.ic_drawer_team ).withName( R.string.nav_title_team ).withIdentifier( 41 ),
                        createDrawerStyle( R.drawable.ic_drawer_settings ).withName( R.string.nav_title_settings ).withIdentifier( 50 ).withSelectable( false ) )
                .withStickyFooter( (android.view.ViewGroup) footer )
                .withOnDrawerItemClickListener( this )
                .withSavedInstance( savedInstanceState )
                .build();
        binding.drawerLayout = drawer.getDrawerLayout();
        // The hamburger first lets the shown diary page handle the tap, then toggles the drawer.
        binding.toolbar.setNavigationOnClickListener( new ViewClickListener( this, 8 ) );
        onPlayServicesOk();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onLicensePaused();
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        setIntent( intent );
        caller = androidx.fragment.app.s.g( intent.getIntExtra( "main.caller", -1 ) );
        pendingCupSizeId = intent.getStringExtra( "main.cupsize.id" );
    }

    /**
     * First pass of the gate: the data are ready, so the drawer gets the user and the content is
     * shown (the diary, unless restored).
     */
    @Override
    public void showWelcome()
    {
        initialized = true;
        // one more launch of the app's main screen (the promos after a drink read the count)
        AppPreferences preferences = AppPreferences.getInstance( this );
        preferences.sharedPreferences.edit().putInt( "appLaunchCount", preferences.getLaunchCount() + 1 ).apply();
        addProfileHeader();
        addUpgradeItem();
        if ( getSupportFragmentManager().findFragmentById( R.id.main_content ) == null ) {
            drawer.setSelection( 20, true );
        }
        drinkPendingCupSize();
    }

    /**
     * Later passes: the data were reloaded (another user, a new day, pro features changed).
     */
    @Override
    public void onAccessGranted()
    {
        addProfileHeader();
        addUpgradeItem();
        drinkPendingCupSize();
    }

    public final void drinkPendingCupSize()
    {
        if ( pendingCupSizeId != null ) {
            TorneZo.createDrinkLogInDb( caller, pendingCupSizeId ).startService( this );
            pendingCupSizeId = null;
        }
    }

    @Override
    public boolean onItemClick( View view, int position, IDrawerItem drawerItem )
    {
        long id = drawerItem.getIdentifier();
        if ( id == 20 ) {
            showContent( new DiaryFragment(), false );
        } else if ( id == 30 ) {
            showContent( new LevelsFragment(), false );
        } else if ( id == 41 ) {
            // The team opens with its welcome when the team promo was accepted.
            startTeamRequested = teamPromoAccepted;
            teamPromoAccepted = false;
            showContent( new TeamFragment(), false );
        } else if ( id == 50 ) {
            startActivity( SettingsActivity.createIntent( this, androidx.fragment.app.s.b ) );
        } else if ( id == 60 ) {
            startActivity( SubscribeActivity.createIntent( this, androidx.fragment.app.s.e, androidx.fragment.app.s.b ) );
        }
        return false;
    }

    public final void showContent( Fragment fragment, boolean animated )
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if ( animated ) {
            transaction.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out );
        }
        transaction.replace( R.id.main_content, fragment ).commitAllowingStateLoss();
    }

    /**
     * A new day began: the diary is built anew.
     */
    public final void reloadContent( boolean animated )
    {
        if ( drawer != null && drawer.getCurrentSelection() == 20 ) {
            showContent( new DiaryFragment(), animated );
        }
    }

    /**
     * Sets the toolbar for the shown fragment: the title in the toolbar's title view at the given
     * gravity (clickable for the diary's day picker), an overflow icon for a fragment with a menu,
     * the background colour (none: transparent) and an icon beside the title.
     */
    public final void setToolbarTitle( String title, boolean titleClickable, Integer gravity, Integer overflowIcon,
            Integer backgroundColor, Integer titleIcon )
    {
        Toolbar toolbar = binding.toolbar;
        TextView titleView = binding.titleView;
        titleView.setText( title == null ? "" : title );
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = ( gravity == null ? Gravity.START : gravity ) | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams( params );
        titleView.setClickable( titleClickable );
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, titleIcon == null ? 0 : titleIcon, 0 );
        if ( overflowIcon != null ) {
            toolbar.setOverflowIcon( ContextCompat.getDrawable( this, overflowIcon ) );
        }
        if ( backgroundColor != null ) {
            toolbar.setBackgroundColor( backgroundColor );
        } else {
            toolbar.setBackground( null );
        }
    }

    /**
     * The diary's panel page shows the drawer's hamburger, its other pages an arrow back to it.
     */
    public final void setPanelMode( boolean panel )
    {
        ActionBarDrawerToggle toggle = drawer == null ? null : drawer.getActionBarDrawerToggle();
        if ( toggle != null ) {
            toggle.getDrawerArrowDrawable().setProgress( panel ? 0f : 1f );
        }
    }

    /**
     * Counts the promo of the printable challenge as shown now, then shows it.
     */
    public final void showPrintableChallengePromo()
    {
        AppPreferences preferences = AppPreferences.getInstance( this );
        int count = preferences.sharedPreferences.getInt( "printable_challenge_promo_count", 0 ) + 1;
        long now = System.currentTimeMillis();
        preferences.printableChallengePromoCount = count;
        preferences.printableChallengePromoLastShown = now;
        preferences.sharedPreferences.edit()
                .putInt( "printable_challenge_promo_count", count )
                .putLong( "printable_challenge_promo_last_shown", now )
                .apply();
        Snackbar.make( binding.content, R.string.printable_challenge_promo, Snackbar.LENGTH_LONG ).show();
    }

    @Override
    public void onBackPressed()
    {
        if ( drawer != null && drawer.isDrawerOpen() ) {
            drawer.closeDrawer();
            return;
        }
        // The diary first scrolls back to today.
        if ( activeDiary != null && activeDiary.showAdIfNeeded( false ) ) {
            return;
        }
        // From another section, back goes to the diary.
        if ( drawer != null && drawer.getCurrentSelection() != 20 ) {
            binding.toolbar.post( new TaskRunnable( this, 6 ) );
            return;
        }
        super.onBackPressed();
    }
}
