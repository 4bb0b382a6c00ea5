/*
 * Base activity that gates every screen behind a chain of checks before handing control to the
 * subclass. onCreate checks Google Play services and shows a resolution dialog or a "not
 * supported" alert when they fail. It sends the user to InitialSyncActivity when an initial sync
 * is pending, and, when licenseRequired is set, starts a license check whose outcome is stored in
 * licenseChecker. The screen is registered with AppConfig under screenName, and unregistered in
 * onSaveInstanceState, onStop and onDestroy unless a sync is pending. The callbacks onReset,
 * onComplete, onPlayServicesOk and onLicensePaused all funnel into proceedToNextScreen, which
 * decides whether to stay, reroute, show the welcome, or call onAccessGranted.
 */
package com.zalrano.hydrocoach.ui;

import app.intake.tasks.DialogDismissListener;

import E0.DialogClickHandler;

import P5.c_2;

import T2.DismissCallback;

import X3.e_2;

import app.callback.ListenerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;
import com.google.android.vending.licensing.util.Base64DecoderException;

import app.runtime.Listener;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.firebase.auth.FirebaseUser;

import U2.LicenseState;
import app.handler.SwitchHandler;
import app.units.UnitType;
import app.units.GoalUnitConverter;
import app.runtime.TaskRunnable;
import app.runtime.AppConfig;
import app.util.AmountComparator;
import app.prefs.AppPreferences;
import app.base.HydroActivity;

import androidx.appcompat.app.AlertDialog;

public abstract class LicensedActivity extends HydroActivity implements Listener
{
    public static final String TAG = AmountComparator.makeLogTag( LicensedActivity.class.getSimpleName() );
    /**
     * Key under which this screen is registered with, unregistered from and released by AppConfig.
     */
    public final String screenName;
    /**
     * Null unless licenseRequired was true in onCreate. The state values used here are: 1 while
     * pending, 2 for a cached response, 4 when binding is refused, and 3, which
     * proceedToNextScreen treats as a failed check.
     */
    public LicenseState licenseChecker;
    /**
     * One of the two flags proceedToNextScreen needs before doing anything; set only by
     * onPlayServicesOk and cleared in onCreate and onDestroy.
     */
    public boolean checkedPlayServices = false;
    /**
     * Second required flag, set by onLicensePaused; onPause and onStop clear it, so after the
     * screen returns, onLicensePaused must fire again before the screen can proceed.
     */
    public boolean pausedLicense = false;
    /**
     * Makes showWelcome run once per activity instance; the next call of proceedToNextScreen that
     * passes every check goes on to onAccessGranted instead.
     */
    public boolean introShown = false;
    public boolean resumed = false;
    /**
     * Read only in onCreate and proceedToNextScreen; while it is false, no license check starts
     * and a state of 3 does not block the screen.
     */
    public boolean licenseRequired = false;
    /**
     * Set when onCreate stopped at the Play services dialog: the screen then neither registers nor
     * proceeds.
     */
    public boolean playServicesMissing = false;
    /**
     * Given to the LicenseState as its callback; its target is this activity, which the license
     * code casts back to run TaskRunnable on the UI thread.
     */
    public final ListenerAdapter licenseCallback = new ListenerAdapter( this, 18 );

    public LicensedActivity( String screenName )
    {
        this.screenName = screenName;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Flags are reset so that a recreated activity has to pass every check again.
        resumed = false;
        checkedPlayServices = false;
        introShown = false;
        final String tagA = TAG;
        e_2 availabilityInfo = e_2.e;
        // A status of 0 counts as available; any other value takes the error path below.
        int googlePlayStatus = availabilityInfo.c(
                getApplicationContext(),
                X3.f_2.a );
        boolean gmsAvailable;
        if ( googlePlayStatus != 0 ) {
            AtomicBoolean availabilityFlag = X3.g_2.a;
            // Status codes the user can resolve through the play services dialog.
            boolean errorCanBeResolved = googlePlayStatus == 1 || googlePlayStatus == 2
                    || googlePlayStatus == 3 || googlePlayStatus == 9;
            if ( errorCanBeResolved ) {
                Log.e( tagA, "device has not the correct play services installed but is resolvable" );
                // Asks for a resolution dialog with request code 9000; when it returns null, the
                // generic alert below is shown instead.
                Dialog errorDialog = availabilityInfo.d(
                        this,
                        googlePlayStatus, 9000, null
                );
                // A resolvable code whose dialog could not be built is treated as unresolvable.
                errorCanBeResolved = errorDialog != null;
                if ( errorCanBeResolved )
                    errorDialog.show();
            }
            if ( !errorCanBeResolved ) {
                if ( tagA != null )
                    Log.e( tagA, "device has not the correct play services installed" );
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder( this );
                alertBuilder.setTitle( "Not supported" );
                alertBuilder.setMessage( "Sorry, this device seems to be not supported. "
                        + "Please check installed version of Google Play Services." );
                alertBuilder.setCancelable( true );
                alertBuilder.setPositiveButton( getString( android.R.string.ok ), new DialogDismissListener( 16 ) );
                alertBuilder.setOnCancelListener( new DismissCallback() );
                alertBuilder.create().show();
            }
            // Any non-zero status leaves the screen without Play services, whether or not a dialog
            // was shown.
            gmsAvailable = false;
        } else
            gmsAvailable = true;
        // Kept so that onStart skips registration and onPlayServicesOk is ignored for this
        // instance.
        playServicesMissing = !gmsAvailable;
        if ( !gmsAvailable ) {
            // Returning here means the screen is never registered with AppConfig in this case.
            return;
        }
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        // With a sync pending, the screen name is released instead of registered and the user is
        // sent to InitialSyncActivity; finish removes this screen from the back stack.
        if ( uiPrefs.isInitialSyncPending() ) {
            AppConfig.release( screenName );
            startActivity( InitialSyncActivity.newIntent( this, null ) );
            finish();
            return;
        }
        if ( licenseRequired ) {
            LicenseState licenseState = new LicenseState(
                    getApplicationContext() );
            licenseChecker = licenseState;
            ListenerAdapter listenerAdapter = licenseCallback;
            // State 1 marks the check as pending, so proceedToNextScreen waits until a result
            // replaces it.
            licenseState.state = 1;
            licenseState.callback = listenerAdapter;
            // Inside this block the name licenseCallback refers to this local SwitchHandler (code
            // 19) wrapping the LicenseState, not to the field; the SecurityException branch casts
            // its target back to LicenseState.
            SwitchHandler licenseCallback = new SwitchHandler( licenseState, 19 );
            f5.d_2 licenseManager =
                    licenseState.checker;
            // Binding and queue changes are made under the manager's lock, which onDestroy also
            // takes before unbinding.
            synchronized ( licenseManager ) {
                // A cached response skips the service: state becomes 2 with reason 256, and the
                // activity callback runs right away on the UI thread.
                if ( licenseManager.d.a() ) {
                    Log.i( "LicenseChecker", "Using cached license response" );
                    licenseState.reason = 256;
                    licenseState.state = 2;
                    ListenerAdapter stateCallback = licenseState.callback;
                    if ( stateCallback != null ) {
                        LicensedActivity target = (LicensedActivity) stateCallback.target;
                        target.runOnUiThread( new TaskRunnable( target, 5 ) );
                    }
                } else {
                    // A new task with a random int from the manager's shared random source, handed
                    // the SwitchHandler that receives its result.
                    f5.e_2 launchLicenseTask = new f5.e_2(
                            licenseManager.d,
                            new W5.d_2( 14 ), licenseCallback,
                            f5.d_2.r.nextInt(), licenseManager.f, licenseManager.o
                    );
                    // A null manager.a means the service is not bound yet. Binding happens first
                    // and the task is queued only when bindService succeeds; otherwise it goes to
                    // b.
                    if ( licenseManager.a == null ) {
                        Log.i( "LicenseChecker", "Binding to licensing service." );
                        try {
                            // The service package and action are stored Base64-encoded and decoded
                            // here before the intent is built.
                            String servicePackage = new String( g5.a_2.b(
                                    "Y29tLmFuZHJvaWQudmVuZGluZw==" ) );
                            String serviceAction = new String( g5.a_2.b(
                                    "Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=" ) );
                            Intent serviceIntent = new Intent( serviceAction ).setPackage(
                                    servicePackage );

                            boolean bindResult = licenseManager.c.bindService(
                                    serviceIntent, licenseManager,
                                    Context.BIND_AUTO_CREATE
                            );
                            if ( bindResult ) {
                                licenseManager.q.offer( launchLicenseTask );
                            } else {
                                Log.e( "LicenseChecker", "Could not bind to service." );
                                licenseManager.b( launchLicenseTask );
                            }
                        } catch (SecurityException e) {
                            // Binding was refused: the LicenseState gets state 4 and reason 6, and
                            // the activity is notified the same way as for a cached response.
                            LicenseState failedState = (LicenseState) licenseCallback.target;
                            failedState.reason = 6;
                            failedState.state = 4;
                            ListenerAdapter failedCallback = failedState.callback;
                            if ( failedCallback != null ) {
                                LicensedActivity target = (LicensedActivity) failedCallback.target;
                                target.runOnUiThread( new TaskRunnable( target, 5 ) );
                            }
                        } catch (Base64DecoderException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Already bound: the task is queued and c is called to work through the
                        // queue.
                        licenseManager.q.offer( launchLicenseTask );
                        licenseManager.c();
                    }
                }
            }
        }
        // Reached only when Play services are available and no sync is pending.
        AppConfig.register( screenName, this );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        resumed = true;
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            return;
        }
        if ( playServicesMissing ) {
            return;
        }
        // Registers again on each start, matching the unregister in onStop, unless a sync is
        // pending or Play services are missing.
        AppConfig.register( screenName, this );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        resumed = false;
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            super.onSaveInstanceState( outState );
            return;
        }
        // Unregistering here means no AppConfig callbacks arrive after state is saved.
        AppConfig.unregister( screenName );
        super.onSaveInstanceState( outState );
    }

    @Override
    public void onPause()
    {
        resumed = false;
        // Clearing this blocks proceedToNextScreen until onLicensePaused is called again after the
        // screen returns.
        pausedLicense = false;
        super.onPause();
    }

    @Override
    public void onStop()
    {
        resumed = false;
        pausedLicense = false;
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            super.onStop();
            return;
        }
        AppConfig.unregister( screenName );
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        resumed = false;
        checkedPlayServices = false;
        introShown = false;
        pausedLicense = false;
        if ( licenseChecker != null ) {
            f5.d_2 licenseManager = licenseChecker.checker;
            if ( licenseManager != null ) {
                // Same lock as in onCreate. The unbind happens only while manager.a is set, and
                // manager.a is then nulled, so a second destroy does not unbind again.
                synchronized ( licenseManager ) {
                    if ( licenseManager.a != null ) {
                        try {
                            licenseManager.c.unbindService( licenseManager );
                        } catch (IllegalArgumentException e) {
                            // Thrown by unbindService when the connection is already gone; it is
                            // logged and teardown continues.
                            Log.e( "LicenseChecker", "Unable to unbind from licensing service (already unbound)" );
                        }
                        licenseManager.a = null;
                    }
                    // Quits the looper behind the manager's handler e, ending its message
                    // processing.
                    licenseManager.e.getLooper().quit();
                }
            }
        }
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        // The license teardown above runs either way; with a sync pending, the screen was released
        // rather than registered, so unregister is skipped.
        if ( uiPrefs.isInitialSyncPending() ) {
            super.onDestroy();
            return;
        }
        AppConfig.unregister( screenName );
        super.onDestroy();
    }

    /**
     * Last step of proceedToNextScreen, reached only after showWelcome has run once for this
     * instance.
     */
    public abstract void onAccessGranted();

    @Override
    public void onChange( FirebaseUser atomicUpdatedValue )
    {
    }

    @Override
    public void onMessage( c_2 payload )
    {
    }

    @Override
    public final void onReset()
    {
        proceedToNextScreen();
    }

    /**
     * Single gate for leaving the checks. Example: both flags true, AppConfig ready and not busy,
     * no license check, no sync pending, intro completed and a goal set. The first call then sets
     * introShown and shows the welcome; the next such call reaches onAccessGranted.
     */
    public final void proceedToNextScreen()
    {
        // Any missing flag, an AppConfig that is not ready, or a busy AppConfig makes the call a
        // no-op; a later callback has to try again.
        if ( !checkedPlayServices ||
                !pausedLicense ||
                !AppConfig.isReady() ||
                AppConfig.isBusy() ) {
            return;
        }
        // The license check has not finished yet.
        if ( licenseChecker != null && ( licenseChecker.state == 1 || licenseChecker.state == 0 ) ) {
            return;
        }
        // State 3 with a required license keeps the user here. With reason 291 nothing happens;
        // with any other reason the store listing opens and this screen finishes.
        if ( licenseRequired &&
                licenseChecker != null && ( licenseChecker.state == 3 ) ) {
            if ( isFinishing() ) {
                return;
            }
            if ( licenseChecker.checker != null && ( licenseChecker.state == 3 ) && licenseChecker.reason != 291 ) {
                String marketUrl =
                        licenseChecker.checker.d.g;
                if ( marketUrl == null )
                    marketUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent marketIntent = new Intent(
                        "android.intent.action.VIEW", Uri.parse( marketUrl ) );
                marketIntent.setPackage( "com.android.vending" );
                startActivity( marketIntent );
                finish();
                return;
            }
            return;
        }
        AppPreferences uiPrefs = AppPreferences.getInstance( this );
        if ( uiPrefs.isInitialSyncPending() ) {
            // Same reroute as in onCreate, checked again because the pending state may have
            // changed since then.
            AppConfig.release( screenName );
            startActivity( InitialSyncActivity.newIntent( this, null ) );
            finish();
            return;
        }
        // Each reroute releases the screen from AppConfig before finishing, so only one screen
        // moves the user on.
        if ( !AppConfig.isIntroCompleted() ) {
            AppConfig.release( screenName );
            startActivity( IntroActivity.createIntent( this ) );
            finish();
            return;
        }
        if ( !AppConfig.hasGoal() ) {
            AppConfig.release( screenName );
            final HydroActivity baseActivity = this;
            // The preferred unit's value is passed as the "quickgoal.unit" extra to
            // QuickGoalActivity.
            UnitType unitType = GoalUnitConverter.getPreferredUnit();
            Intent quickGoal = new Intent( baseActivity, QuickGoalActivity.class );
            quickGoal.putExtra( "quickgoal.unit", unitType.value );
            quickGoal.setFlags( 268468224 );
            startActivity( quickGoal );
            finish();
            return;
        }
        if ( !introShown ) {
            introShown = true;
            showWelcome();
            return;
        }
        onAccessGranted();
    }

    public abstract void showWelcome();

    @Override
    public final void onComplete()
    {
        proceedToNextScreen();
    }

    @Override
    public final void onDataUpdate( FirebaseUser error )
    {
        AlertDialog.Builder issueDialog = new AlertDialog.Builder( this );
        // Non-cancellable, so the user has to press the positive button, handled by
        // DialogClickHandler (code 4), to leave the dialog.
        issueDialog.setTitle( 2131951999 );
        issueDialog.setMessage( 2131952230 );
        issueDialog.setCancelable( false );
        issueDialog.setPositiveButton(
                2131951976, new DialogClickHandler( this, 4 ) );
        issueDialog.create().show();
    }

    public final void onPlayServicesOk()
    {
        // Ignored after onCreate stopped at the Play services check, so this instance never
        // proceeds.
        if ( playServicesMissing ) {
            return;
        }
        checkedPlayServices = true;
        resumed = true;
        proceedToNextScreen();
    }

    public final void onLicensePaused()
    {
        pausedLicense = true;
        resumed = true;
        proceedToNextScreen();
    }
}
