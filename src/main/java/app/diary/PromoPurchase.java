/*
 * Shows one diary day's intake against its daily goal, fed from the parent DiaryHost. Every data,
 * target and drink callback goes through updatePie, which reads the host's unit, goal, total and
 * drinks and redraws the pie and labels. continueFlow decides from stored counters and today's
 * date whether the protect-app banner shows, and each open or close of the banner is counted in
 * SharedPreferences. Before that check, a closed goal dialog or achievement result may bring up
 * the like dialog.
 */
package app.diary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;

import app.analytics.AnalyticsTracker;
import app.base.BaseFragment;
import app.base.HydroActivity;
import app.dates.DateKeys;
import app.prefs.AppPreferences;
import app.protect.ProtectAppHelper;
import app.runtime.AppConfig;
import app.units.AmountFormatter;
import app.units.UnitType;
import dialogs.LikeAppDialog;
import hydration.HydrationListener;

/**
 * The pie page of a diary day: the day's drinks against its goal in a HydrationPie. When the
 * pie's sweep ends after a new drink, MultiTargetAnimatorListener (kind 1) shows the follow-ups
 * (reminder permission, achievement, goal reached, promos); continueFlow ends them. For today it
 * may ask to let the app run in the background (the phone maker's protect-app screen).
 */
public class PromoPurchase extends BaseFragment implements DiaryListener, HydrationListener, View.OnClickListener
{
    /**
     * Screen name reported to AnalyticsTracker on every prepare.
     */
    public static final String SCREEN_NAME = "DiaryDayPieFragment";
    public static final int TODAY_POSITION = 1999;

    /**
     * Set from the parent fragment in onCreateView; while it is null, updatePie and onClick return
     * early.
     */
    public DiaryHost diaryHost;
    public HydroActivity host;
    public UnitType unit = UnitType.METRIC;
    /**
     * The day's position in the diary (1999 = today).
     */
    public int position = -1;

    public HydrationPie pie;
    public TextView drinkLogsButton;
    public TextView amountText;
    public TextView goalText;
    public View protectAppLayout;
    public View protectAppText;
    public View protectAppClose;
    /**
     * The phone maker's screen that lets the app run in the background, or null.
     */
    public Intent protectAppInfo = null;

    /**
     * Opens the reminder-permission prompt; the flow goes on when it returns.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), result -> continueFlow() );

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_diary_day_pie, container, false );
        // The parent must be a DiaryHost and the activity a HydroActivity; any other type fails
        // with ClassCastException.
        diaryHost = (DiaryHost) getParentFragment();
        host = (HydroActivity) getActivity();
        if ( diaryHost != null ) {
            position = diaryHost.getPosition();
        }
        // A first guess from the tracker; updatePie replaces it with the unit from the user
        // settings once data is loaded.
        unit = AppConfig.getTracker().getUnitType();

        pie = view.findViewById( R.id.pie );
        pie.hydrationListener = this;
        drinkLogsButton = view.findViewById( R.id.drink_logs_button );
        amountText = view.findViewById( R.id.pie_amount_text );
        goalText = view.findViewById( R.id.pie_goal_text );
        protectAppLayout = view.findViewById( R.id.protect_app_layout );
        protectAppText = view.findViewById( R.id.protect_app_text );
        protectAppClose = view.findViewById( R.id.protect_app_close );
        drinkLogsButton.setOnClickListener( this );
        return view;
    }

    public boolean isToday()
    {
        return position == TODAY_POSITION;
    }

    /**
     * Draws the day's drinks and goal; animated, the amounts sweep in (and the follow-ups of a
     * new drink run when the sweep ends).
     */
    public void updatePie( boolean animated )
    {
        // Before the view exists or before the host has data this does nothing; onDataLoaded calls
        // it again when data arrives.
        if ( !isAdded() || pie == null || diaryHost == null || !diaryHost.isDataLoaded() ) {
            return;
        }
        unit = UserProfile.getUnitTypeSafely( diaryHost.getUserSettings() );
        long goal = Measurement.getSumAmountSafely( diaryHost.getDailyTarget(), unit );
        long total = diaryHost.getDrinkLogsTotal();
        HashMap drinks = diaryHost.getDrinkLogs();

        pie.unitType = unit;
        pie.goal = goal;
        pie.amount = total;
        // A second ring appears once the total passes the goal, e.g. 2600 against 2000; a total
        // exactly at the goal keeps one ring.
        pie.doubleRing = total > goal;
        pie.animated = true;
        // The pie's entries are swapped for a fresh list of the day's drinks, in the map's
        // iteration order.
        pie.entries.replaceAll( new ArrayList<DrinkEntry>( drinks.values() ) );
        pie.updateData( animated );

        AmountFormatter formatter = new AmountFormatter( unit );
        amountText.setText( formatter.format( total ) );
        goalText.setText( getString( R.string.diary_pie_goal, formatter.format( goal ) ) );
        // The button shows the drink count, e.g. "3", and no text when the day has no drinks.
        drinkLogsButton.setText( drinks.isEmpty() ? null : String.format( Locale.getDefault(), "%d", drinks.size() ) );
    }

    /**
     * The end of the follow-ups of a drink: for today, ask once more to let the app run in the
     * background if that is due.
     */
    public void continueFlow()
    {
        // Guards calls that arrive before onCreateView or after the fragment is detached.
        if ( !isAdded() || protectAppLayout == null ) {
            return;
        }
        SharedPreferences prefs = AppPreferences.getInstance( requireContext() ).sharedPreferences;
        // Only today's page shows the banner, and not on the first day in use; otherwise it is
        // hidden and its listeners are removed.
        if ( !isToday() || AppPreferences.getInstance( requireContext() ).getDaysInUse() <= 1 ) {
            hideProtectAppWarning();
            return;
        }
        // Looked up once and cached; while the lookup returns null it is retried on each call.
        if ( protectAppInfo == null ) {
            protectAppInfo = ProtectAppHelper.getProtectAppInfo( requireContext() );
        }
        // Any open or close stamps today's key through countWarning, which hides the banner until
        // the date key changes.
        boolean interactedToday = DateKeys.toKey( System.currentTimeMillis() )
                .equals( prefs.getString( "protectAppWarningLastInteractedInDiaryDayPie", null ) );
        boolean neverAgain = prefs.getBoolean( "protectAppWarningShowNeverAgainInDiaryDayPie", false );
        int closed = prefs.getInt( "ProtectAppWarningCloseCountInDiaryDayPie", 0 );
        int opened = prefs.getInt( "ProtectAppWarningOpenCountInDiaryDayPie", 0 );
        // Four or more answers in total end the banner for good: 2 closes and 2 opens give 4 > 3,
        // while 3 answers still let it show on a later day.
        if ( protectAppInfo == null || interactedToday || neverAgain || closed + opened > 3 ) {
            hideProtectAppWarning();
            return;
        }
        // The click listeners are attached only while the banner is visible; hideProtectAppWarning
        // detaches them.
        protectAppLayout.setVisibility( View.VISIBLE );
        protectAppText.setOnClickListener( this );
        protectAppClose.setOnClickListener( this );
    }

    public void hideProtectAppWarning()
    {
        protectAppText.setOnClickListener( null );
        protectAppClose.setOnClickListener( null );
        protectAppLayout.setVisibility( View.GONE );
    }

    /**
     * The goal-reached dialog closed.
     */
    public void onGoalDialogClosed()
    {
        showFeedbackDialogIfNeeded();
        continueFlow();
    }

    /**
     * After a goal reached, offers the like dialog (which leads to rating or feedback) at most
     * twice, and never after a rating or feedback was given. The first offer comes at once, the
     * second needs at least 3 more days in use than the last offer.
     */
    public void showFeedbackDialogIfNeeded()
    {
        // Showing a dialog fragment after the state was saved would throw IllegalStateException,
        // so no offer is made then.
        if ( !isAdded() || requireActivity().getSupportFragmentManager().isStateSaved() ) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance( requireContext() );
        int count = preferences.getFeedbackDialogCount();
        // Example: after one offer made at 8 days in use, 10 days gives a gap of 2 and nothing is
        // shown, while 11 days gives 3 and the second offer appears.
        if ( count < 2 && !preferences.hasGivenFeedback() && !preferences.hasRated()
                && ( count == 0 || preferences.getDaysInUse() - preferences.getDaysInUseAtLastFeedbackDialogs() >= 3 ) ) {
            preferences.recordFeedbackDialog();
            new LikeAppDialog().show( requireActivity().getSupportFragmentManager(), "like_app_dialog" );
        }
    }

    /**
     * The protect-app warning was answered.
     */
    public void onWarningClosed()
    {
        // Passed to ProtectAppHelper.openSettings as the return callback; the checks cover a
        // fragment that is detached or has no view by then.
        if ( isAdded() && protectAppLayout != null ) {
            hideProtectAppWarning();
        }
    }

    /**
     * Stamps today's date key and adds one to the given counter in one edit; apply updates the
     * in-memory values at once and writes to disk in the background.
     */
    private void countWarning( String key )
    {
        SharedPreferences prefs = AppPreferences.getInstance( requireContext() ).sharedPreferences;
        prefs.edit()
                .putString( "protectAppWarningLastInteractedInDiaryDayPie", DateKeys.toKey( System.currentTimeMillis() ) )
                .putInt( key, prefs.getInt( key, 0 ) + 1 )
                .apply();
    }

    @Override
    public void onClick( View view )
    {
        // Every click, the banner's included, is ignored until the host has loaded its data.
        if ( diaryHost == null || !diaryHost.isDataLoaded() ) {
            return;
        }
        int id = view.getId();
        if ( id == R.id.drink_logs_button ) {
            diaryHost.setCurrentPage( 2, true );
        } else if ( id == R.id.protect_app_text ) {
            // Counted before leaving for the settings screen, so an open also hides the banner for
            // the rest of today.
            countWarning( "ProtectAppWarningOpenCountInDiaryDayPie" );
            ProtectAppHelper.openSettings( getContext(), protectAppInfo, this::onWarningClosed );
        } else if ( id == R.id.protect_app_close ) {
            SharedPreferences prefs = AppPreferences.getInstance( requireContext() ).sharedPreferences;
            // Read before countWarning below raises the close counter; true only when the banner
            // was never opened or closed before.
            boolean first = prefs.getInt( "ProtectAppWarningCloseCountInDiaryDayPie", 0 ) <= 0
                    && prefs.getInt( "ProtectAppWarningOpenCountInDiaryDayPie", 0 ) <= 0;
            countWarning( "ProtectAppWarningCloseCountInDiaryDayPie" );
            // A first close just hides the banner; each later close asks again through a dialog.
            if ( first ) {
                hideProtectAppWarning();
                return;
            }
            // The dialog cannot be cancelled, so it ends only through a button; each button hands
            // its kind (0 positive, 1 neutral, 2 negative) and this fragment to
            // DiaryDialogClickListener.
            new AlertDialog.Builder( requireContext() )
                    .setCancelable( false )
                    .setTitle( R.string.dialog_title_info )
                    .setMessage( R.string.activate_reminder_warning )
                    .setNegativeButton( R.string.dialog_rating_button_never, new DiaryDialogClickListener( this, 2 ) )
                    .setNeutralButton( R.string.notification_drink_popup_button_snooze, new DiaryDialogClickListener( this, 1 ) )
                    .setPositiveButton( R.string.register_first_button_start, new DiaryDialogClickListener( this, 0 ) )
                    .show();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, @Nullable Intent data )
    {
        // 1101: the achievement popup closed
        if ( requestCode == 1101 ) {
            showFeedbackDialogIfNeeded();
            continueFlow();
        } else {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public DiaryHost getDiaryHost()
    {
        return diaryHost;
    }

    @Override
    public void prepare( boolean firstRun, boolean dataLoaded, boolean allDataLoaded )
    {
        // Redraws with animation only when data is already loaded; the screen is tracked either
        // way.
        if ( dataLoaded ) {
            updatePie( true );
        }
        AnalyticsTracker.trackScreen( getActivity(), SCREEN_NAME );
    }

    @Override
    public void setLocked( boolean locked )
    {
        // Locking empties the pie; unlocking does not redraw it here.
        if ( locked && pie != null ) {
            pie.clear();
        }
    }

    @Override
    public void prepareContent()
    {
        if ( pie != null ) {
            pie.clear();
        }
    }

    /**
     * A fresh load redraws with animation and then re-checks the protect-app banner.
     */
    @Override
    public void onDataLoaded()
    {
        updatePie( true );
        continueFlow();
    }

    @Override
    public void onAllDataLoaded()
    {
        updatePie( false );
    }

    @Override
    public void onTargetChanged()
    {
        updatePie( false );
    }

    /**
     * Weather, sync, partner, toggle and deactivate events leave this page unchanged.
     */
    @Override
    public void onWeatherChanged()
    {
    }

    @Override
    public void notifyPageUpdate()
    {
        // Only the today page follows page updates; other days keep what they last drew.
        if ( isToday() ) {
            updatePie( false );
        }
    }

    @Override
    public void onSyncStarted()
    {
    }

    @Override
    public void onPartnerSynced( String partnerId, boolean amountAdded )
    {
    }

    @Override
    public void onPartnersSynced( ArrayList<String> partnerIds )
    {
    }

    @Override
    public void togglePage()
    {
    }

    @Override
    public void deactivate()
    {
    }

    /**
     * Each add, remove, move or change of a drink redraws with animation.
     */
    @Override
    public void onDrinkAdded( DrinkEntry entry )
    {
        updatePie( true );
    }

    @Override
    public void onDrinkRemoved( DrinkEntry entry )
    {
        updatePie( true );
    }

    @Override
    public void onDrinkMoved( DrinkEntry entry )
    {
        updatePie( true );
    }

    @Override
    public void onDrinkChanged( DrinkEntry entry, DrinkEntry previous )
    {
        updatePie( true );
    }

    @Override
    public boolean isWeatherDialogShowing()
    {
        return false;
    }
}
