package app.diary;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import app.handler.DayRange;

/**
 * One diary day with its data: the day page (DiaryPagerFragment) for the pages of its vertical
 * pager, or an activity that shows a single page. The getters of the day's values throw until
 * their value is loaded.
 */
public interface DiaryHost
{
    /**
     * The diary that holds the day (a DiaryFragment), or null.
     */
    DiaryDateListener getParentListener();

    void setPagingEnabled( boolean enabled );

    void setCurrentPage( int page, boolean animate );

    /**
     * The day's position in the diary pager (1999 = today).
     */
    int getPosition();

    boolean isActive();

    /**
     * The page shown in the day's vertical pager: 0 goal, 1 pie, 2 drink logs.
     */
    int getCurrentPageIndex();

    DayRange getDiaryDay();

    UserProfile getUserSettings();

    Measurement getDailyTarget();

    /**
     * Sum of the day's drinks, each weighted by its hydration factor.
     */
    long getDrinkLogsTotal();

    /**
     * The day's drinks by id.
     */
    HashMap getDrinkLogs();

    WeatherRecord getWeather();

    WeightRecord getActualWeight();

    LifestyleRecord getLifestyle();

    Pregnancy getPregnancy();

    Nursing getNursing();

    /**
     * Target and drinks are loaded.
     */
    boolean isDataLoaded();

    /**
     * Everything the goal needs is loaded too (weight, lifestyle, weather, pregnancy, nursing).
     */
    boolean isAllDataLoaded();

    /**
     * True when the back press was used (to return to the pie page).
     */
    boolean handleBackPressed();

    /**
     * Today's periodic refresh.
     */
    void notifyPageUpdate();

    void onSyncStarted();

    void refreshPage();

    void syncPartner( String partnerId );

    void onPartnersSynced( ArrayList<String> partnerIds );

    boolean isSyncing( String partnerId );

    void onWeatherAvailable( WeatherRecord weather );

    void onWeatherSyncResult( boolean success, WeatherRecord weather );

    /**
     * Switches between the goal and the pie page.
     */
    void togglePage();

    /**
     * The day became the diary's current page: start loading and listening.
     */
    void activate();

    /**
     * The day left the screen: stop listening.
     */
    void deactivate();

    /**
     * A node of the user's data changed (its key: prof, trgt, wgt, lfstl, wtr).
     */
    void onDataChanged( P5.c_2 snapshot );

    DiaryListener getCurrentPageFragment2();
}
