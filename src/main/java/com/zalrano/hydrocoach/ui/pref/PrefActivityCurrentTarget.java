/*
 * Hosts one DayGoalFragment for today and acts as its DiaryHost with a single fixed page, serving
 * data from AppConfig. The activity is registered with AppConfig under NAME only while started.
 * The onComplete, onReset and onMessage callbacks, plus refreshPage, all end in a fragment
 * refresh, and onDataChanged picks which refresh to run from the key read through the snapshot.
 * The data getters read from AppConfig.getTracker() on every call, and the paging, sync, partner
 * and weather hooks do nothing.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import java.util.ArrayList;
import java.util.HashMap;

import app.diary.DayGoalFragment;
import app.diary.DiaryDateListener;
import app.diary.DiaryHost;
import app.diary.DiaryListener;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.runtime.AppConfig;
import app.runtime.Listener;
import com.google.firebase.auth.FirebaseUser;

/**
 * The current daily target from the settings (request 1030): the day goal breakdown
 * (DayGoalFragment) of today, on the data AppConfig keeps loaded. Once the target changed, the
 * result is RESULT_OK with daily.target.changed.
 */
public class PrefActivityCurrentTarget extends AppCompatActivity implements DiaryHost, Listener
{
    public static final String NAME = "PrefActivityCurrentTarget";

    /**
     * Looked up by container id first, so a fragment restored after recreation is reused instead
     * of a second one being added.
     */
    public DayGoalFragment goalFragment;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_current_target_goal );
        goalFragment = (DayGoalFragment) getSupportFragmentManager().findFragmentById( R.id.current_target_container_goal );
        if ( goalFragment == null ) {
            goalFragment = new DayGoalFragment();
            // commitNow attaches the fragment before onCreate returns, so the later callbacks that
            // call into goalFragment find it in place.
            getSupportFragmentManager().beginTransaction().add( R.id.current_target_container_goal, goalFragment ).commitNow();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so AppConfig updates stop while the screen
        // is hidden; unregister removes the entry by the same NAME.
        AppConfig.register( NAME, this );
    }

    @Override
    protected void onStop()
    {
        AppConfig.unregister( NAME );
        super.onStop();
    }

    // region Listener (AppConfig)

    @Override
    public void onComplete()
    {
        // A completed load and a reset both redraw the whole breakdown.
        goalFragment.onAllDataLoaded();
    }

    @Override
    public void onReset()
    {
        goalFragment.onAllDataLoaded();
    }

    @Override
    public void onMessage( P5.c_2 snapshot )
    {
        // AppConfig messages take the same route as DiaryHost data changes.
        onDataChanged( snapshot );
    }

    @Override
    public void onChange( FirebaseUser user )
    {
    }

    @Override
    public void onDataUpdate( FirebaseUser user )
    {
    }

    // endregion

    // region DiaryHost

    @Override
    public void onDataChanged( P5.c_2 snapshot )
    {
        // The key selects the refresh: "trgt" also sets the result, "wtr" refreshes only the
        // weather part, and any other key falls through to a full reload.
        String key = snapshot.b.getKey();
        if ( TextUtils.equals( key, "trgt" ) ) {
            // Sets the result without closing the screen, and nothing here clears it, so one
            // target change anywhere in the session makes the eventual finish report RESULT_OK
            // with daily.target.changed true.
            setResult( Activity.RESULT_OK, new Intent().putExtra( "daily.target.changed", true ) );
            goalFragment.onTargetChanged();
        }
        else if ( TextUtils.equals( key, "wtr" ) ) {
            goalFragment.onWeatherChanged();
        }
        else {
            goalFragment.onAllDataLoaded();
        }
    }

    @Override
    public DiaryDateListener getParentListener()
    {
        // There is no outer diary listener here, so callers receive null.
        return null;
    }

    @Override
    public void setPagingEnabled( boolean enabled )
    {
    }

    @Override
    public void setCurrentPage( int page, boolean animate )
    {
    }

    @Override
    public int getPosition()
    {
        // Fixed at today's position, in line with getCurrentPageIndex 0 and the range from
        // getDiaryDay.
        return DayRangeFactory.TODAY_POSITION;
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public int getCurrentPageIndex()
    {
        return 0;
    }

    @Override
    public DayRange getDiaryDay()
    {
        // Built fresh on each call from the tracker's reminder value rather than stored in a
        // field.
        return DayRangeFactory.forToday( AppConfig.getTracker().getReminder() );
    }

    @Override
    public UserProfile getUserSettings()
    {
        return AppConfig.getTracker().getProfile();
    }

    /**
     * The tracker field names do not match the returned types: intakeLog is served as the daily
     * target, preferences as the weather, settings as the weight, appFlags as the lifestyle,
     * profileConfig as the pregnancy and notificationPrefs as the nursing record.
     */
    @Override
    public Measurement getDailyTarget()
    {
        return AppConfig.getTracker().intakeLog;
    }

    @Override
    public long getDrinkLogsTotal()
    {
        return AppConfig.getTracker().totalAmount;
    }

    @Override
    public HashMap getDrinkLogs()
    {
        return AppConfig.getTracker().intakeEntries;
    }

    @Override
    public WeatherRecord getWeather()
    {
        return AppConfig.getTracker().preferences;
    }

    @Override
    public WeightRecord getActualWeight()
    {
        return AppConfig.getTracker().settings;
    }

    @Override
    public LifestyleRecord getLifestyle()
    {
        return AppConfig.getTracker().appFlags;
    }

    @Override
    public Pregnancy getPregnancy()
    {
        return AppConfig.getTracker().profileConfig;
    }

    @Override
    public Nursing getNursing()
    {
        return AppConfig.getTracker().notificationPrefs;
    }

    @Override
    public boolean isDataLoaded()
    {
        // Both load checks report the same AppConfig state, so this host has no partial-load
        // stage.
        return AppConfig.isInitialized();
    }

    @Override
    public boolean isAllDataLoaded()
    {
        return AppConfig.isInitialized();
    }

    @Override
    public boolean handleBackPressed()
    {
        // Returning false leaves back handling to the activity's default.
        return false;
    }

    @Override
    public void notifyPageUpdate()
    {
    }

    @Override
    public void onSyncStarted()
    {
    }

    @Override
    public void refreshPage()
    {
        // Same full reload as onComplete.
        goalFragment.onAllDataLoaded();
    }

    @Override
    public void syncPartner( String partnerId )
    {
    }

    @Override
    public void onPartnersSynced( ArrayList<String> partnerIds )
    {
    }

    @Override
    public boolean isSyncing( String partnerId )
    {
        return false;
    }

    @Override
    public void onWeatherAvailable( WeatherRecord weather )
    {
    }

    @Override
    public void onWeatherSyncResult( boolean success, WeatherRecord weather )
    {
    }

    @Override
    public void togglePage()
    {
    }

    @Override
    public void activate()
    {
    }

    @Override
    public void deactivate()
    {
    }

    @Override
    public DiaryListener getCurrentPageFragment2()
    {
        // The goal fragment is the only page this host has.
        return goalFragment;
    }

    // endregion
}
