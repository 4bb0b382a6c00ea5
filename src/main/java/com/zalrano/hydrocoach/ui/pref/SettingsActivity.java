/*
 * Hosts a stack of settings pages in R.id.settings_container and acts as their SettingsHost.
 * showWelcome places the start page only when the container is empty, with no back-stack entry.
 * Each later page arrives through showFragment, which replaces the shown page and pushes an entry,
 * so back or the up arrow pops to the previous page, and the back-stack listener restores that
 * page's title. Activity results, data messages, new intents and dialog outcomes go to whatever
 * getCurrentPage returns at that moment. Many host calls only set RESULT_OK, while restoreState
 * asks the billing client for subscriptions.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import app.settings.PreferenceListFragment;
import app.settings.RootPreferenceFragment;
import app.settings.SettingsFragmentContract;
import app.settings.SettingsHost;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.LicensedActivity;

import java.util.List;

/**
 * The settings screen (drawer item "settings"): it shows the settings root and every sub screen
 * the pages open, one above the other (back returns to the previous page), and gives the pages the
 * host calls of SettingsHost. Data changes of the user reach the visible page (setEventListener).
 * RESULT_OK when a setting was changed.
 */
public class SettingsActivity extends LicensedActivity implements SettingsHost
{
    /**
     * Shared by setToolbarTitle and setPartnerId, so getPartnerId returns whichever of the two was
     * written last.
     */
    public String screenName;
    public Dialog dialog;

    public SettingsActivity()
    {
        super( "SettingsActivity" );
    }

    /**
     * The caller value comes back through getRequestCode.
     */
    public static Intent createIntent( Context context, int caller )
    {
        Intent intent = new Intent( context, SettingsActivity.class );
        intent.putExtra( "settings.caller", caller );
        return intent;
    }

    /** The first page; the profile screen shows its own. */
    public Fragment createStartFragment()
    {
        return new RootPreferenceFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_settings );
        Toolbar toolbar = findViewById( R.id.app_toolbar );
        setSupportActionBar( toolbar );
        if ( getSupportActionBar() != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        }
        // Back to an earlier page: its title shows again.
        getSupportFragmentManager().addOnBackStackChangedListener( new androidx.fragment.app.FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                Fragment page = getCurrentPage();
                // Fires after every push and pop; pages that are not SettingsFragmentContract or
                // not yet attached leave the title unchanged.
                if ( page instanceof SettingsFragmentContract && page.isAdded() )
                {
                    setSubtitle( ( (SettingsFragmentContract) page ).getTitle() );
                }
            }
        } );
        onPlayServicesOk();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onLicensePaused();
    }

    @Override
    public void showWelcome()
    {
        // The empty-container check keeps a page restored after recreation, or an already opened
        // sub page, from being replaced by a fresh start page.
        if ( getSupportFragmentManager().findFragmentById( R.id.settings_container ) == null )
        {
            // Added with commitNow and no back-stack entry, so the start page is the bottom of the
            // stack and back from it leaves the activity.
            getSupportFragmentManager().beginTransaction().replace( R.id.settings_container, createStartFragment() ).commitNow();
        }
    }

    @Override
    public void onAccessGranted()
    {
    }

    @Override
    public void onMessage( P5.c_2 snapshot )
    {
        Fragment page = getCurrentPage();
        // Only an attached SettingsFragmentContract page gets the snapshot; for any other fragment
        // the message is dropped.
        if ( page instanceof SettingsFragmentContract && page.isAdded() )
        {
            ( (SettingsFragmentContract) page ).setEventListener( snapshot );
        }
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
        Fragment page = getCurrentPage();
        if ( page instanceof SettingsFragmentContract )
        {
            ( (SettingsFragmentContract) page ).onNewIntent( intent );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if ( item.getItemId() == android.R.id.home )
        {
            // Up behaves exactly like back: it pops one page, or closes the screen when the start
            // page is shown.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /** The pages start screens through this activity (getActivity().startActivityForResult): their results go to the shown page. */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        Fragment page = getCurrentPage();
        // The container can still be empty before showWelcome has run.
        if ( page != null )
        {
            page.onActivityResult( requestCode, resultCode, data );
        }
    }

    public final Fragment getCurrentPage()
    {
        return getSupportFragmentManager().findFragmentById( R.id.settings_container );
    }

    // SettingsHost

    @Override
    public void showFragment( Fragment fragment )
    {
        // The back-stack entry is named by the page's key when it has one, or left unnamed
        // otherwise; plain commit means the page appears when the transaction runs, not before
        // showFragment returns.
        getSupportFragmentManager().beginTransaction()
                .replace( R.id.settings_container, fragment )
                .addToBackStack( fragment instanceof SettingsFragmentContract ? ( (SettingsFragmentContract) fragment ).getKey() : null )
                .commit();
    }

    @Override
    public void setSubtitle( String title )
    {
        if ( getSupportActionBar() != null )
        {
            getSupportActionBar().setTitle( title );
        }
    }

    @Override
    public void setToolbarTitle( String name )
    {
        screenName = name;
    }

    @Override
    public void setPartnerId( String id )
    {
        screenName = id;
    }

    @Override
    public String getPartnerId()
    {
        return screenName;
    }

    @Override
    public Activity getHostActivity()
    {
        return this;
    }

    @Override
    public int getRequestCode()
    {
        // Gives -1 when there is no intent or it lacks the "settings.caller" extra.
        return getIntent() == null ? -1 : getIntent().getIntExtra( "settings.caller", -1 );
    }

    @Override
    public void closeSettings()
    {
        // Unlike finishSettings below, this sets RESULT_OK first; finishSettings keeps whatever
        // result earlier calls already set.
        setResult( RESULT_OK );
        finish();
    }

    @Override
    public void finishSettings()
    {
        finish();
    }

    @Override
    public void dismissDialog()
    {
        // Closes the dialog only if it is still showing, but always drops the reference, so a
        // second call does nothing.
        if ( dialog != null && dialog.isShowing() )
        {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void refreshAchievements()
    {
        // This and the three calls below only record that something changed, leaving the shown
        // page as it is.
        setResult( RESULT_OK );
    }

    @Override
    public void refreshList()
    {
        setResult( RESULT_OK );
    }

    @Override
    public void reloadPreferences()
    {
        setResult( RESULT_OK );
    }

    @Override
    public void notifyPermissionChanged()
    {
        setResult( RESULT_OK );
    }

    /** A stored setting changed: the visible page binds its rows again. */
    @Override
    public void notifySettingsChanged()
    {
        setResult( RESULT_OK );
        Fragment page = getCurrentPage();
        if ( page instanceof PreferenceListFragment && ( (PreferenceListFragment) page ).getPreferenceScreen() != null )
        {
            rebind( (PreferenceListFragment) page, ( (PreferenceListFragment) page ).getPreferenceScreen() );
        }
    }

    /**
     * Walks the group depth-first, recursing only into PreferenceCategory, and passes each keyed
     * preference to onPreferenceBound; preferences without a key are skipped. For example, a
     * screen holding category A with rows x and y, then row z, binds x, y, z in that order.
     */
    private static void rebind( PreferenceListFragment page, PreferenceGroup group )
    {
        for ( int i = 0; i < group.getPreferenceCount(); i++ )
        {
            Preference preference = group.getPreference( i );
            if ( preference instanceof PreferenceCategory )
            {
                rebind( page, (PreferenceCategory) preference );
            }
            else if ( preference.getKey() != null )
            {
                page.onPreferenceBound( preference, preference.getKey() );
            }
        }
    }

    /**
     * A partner's dialog (no resolution, permission expired) was cancelled or closed: its page,
     * greyed while the partner was asked, is usable again.
     */
    @Override
    public void onDialogButtonClicked()
    {
        Fragment page = getCurrentPage();
        if ( page instanceof PreferenceListFragment && ( (PreferenceListFragment) page ).getPreferenceScreen() != null )
        {
            ( (PreferenceListFragment) page ).getPreferenceScreen().setEnabled( true );
        }
    }

    /** A dialog of the visible page (the weather setup) reports like a screen: request code 23. */
    @Override
    public void onDialogResult( Intent data, int resultCode )
    {
        Fragment page = getCurrentPage();
        if ( page != null )
        {
            page.onActivityResult( 23, resultCode, data );
        }
    }

    /** Purchases changed (promo code, restore): the root's upgrade rows follow. */
    @Override
    public void onPurchasesUpdated()
    {
        setResult( RESULT_OK );
        Fragment page = getCurrentPage();
        if ( page != null )
        {
            // Delivered as an activity result with request 1300 and null data, so a page's
            // onActivityResult must accept a null Intent for that code.
            page.onActivityResult( 1300, RESULT_OK, null );
        }
    }

    /** Restore purchases: asks the store for the user's purchases. */
    @Override
    public void restoreState()
    {
        // A new client is built on each call, and both answer paths below end its connection once
        // the response is in.
        final BillingClient client = BillingClient.newBuilder( this ).setListener( new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated( BillingResult result, List<Purchase> purchases )
            {
            }
        } ).enablePendingPurchases().build();
        client.startConnection( new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished( BillingResult result )
            {
                // On a failed setup the client is closed and the user sees the "unavailable"
                // toast; no query is made.
                if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK )
                {
                    client.endConnection();
                    Toast.makeText( SettingsActivity.this, R.string.restore_purchases_unavailable, Toast.LENGTH_LONG ).show();
                    return;
                }
                // Only subscriptions are queried, so one-time purchases are not picked up here.
                client.queryPurchasesAsync( BillingClient.SkuType.SUBS, new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse( BillingResult queryResult, List<Purchase> purchases )
                    {
                        client.endConnection();
                        // A null list and an empty list are treated alike: the user is told there
                        // is nothing to restore.
                        if ( purchases == null || purchases.isEmpty() )
                        {
                            Toast.makeText( SettingsActivity.this, R.string.restore_purchases_none, Toast.LENGTH_LONG ).show();
                            return;
                        }
                        // Resolves to the activity's own onPurchasesUpdated, which sets RESULT_OK
                        // and forwards request 1300 to the shown page.
                        onPurchasesUpdated();
                    }
                } );
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        } );
    }
}
