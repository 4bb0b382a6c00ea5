package app.diary;

import java.util.ArrayList;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

/**
 * A page of a diary day (goal, pie, drink logs). The day (its DiaryHost) tells its pages what
 * was loaded and what changed.
 */
public interface DiaryListener
{
    DiaryHost getDiaryHost();

    /**
     * The page is selected in the day's pager.
     */
    void prepare( boolean firstRun, boolean dataLoaded, boolean allDataLoaded );

    void setLocked( boolean locked );

    /**
     * The day starts loading.
     */
    void prepareContent();

    /**
     * Target and drinks are loaded.
     */
    void onDataLoaded();

    /**
     * Everything the day needs is loaded.
     */
    void onAllDataLoaded();

    void onTargetChanged();

    void onWeatherChanged();

    /**
     * Today's periodic refresh.
     */
    void notifyPageUpdate();

    void onSyncStarted();

    void onPartnerSynced( String partnerId, boolean amountAdded );

    void onPartnersSynced( ArrayList<String> partnerIds );

    void togglePage();

    void deactivate();

    void onDrinkAdded( DrinkEntry entry );

    void onDrinkRemoved( DrinkEntry entry );

    void onDrinkMoved( DrinkEntry entry );

    void onDrinkChanged( DrinkEntry entry, DrinkEntry previous );

    boolean isWeatherDialogShowing();
}
