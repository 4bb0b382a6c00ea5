package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.AnalyticsBundle;
import app.runtime.AppConfig;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.DateTime;
import org.joda.time.Days;

import partner.connection.PartnerConnection;

import java.util.Set;

/**
 * The app's local settings and counters (SharedPreferences "hydro_coach_pref_v4"). The boxed
 * fields cache single values: null means not read yet; callers read and write most of them
 * directly together with their keys, the getters below read the others.
 */
public final class AppPreferences
{
    public static final String FILE_NAME = "hydro_coach_pref_v4";

    private static AppPreferences instance;

    public final SharedPreferences sharedPreferences;

    public Integer appThemeId;
    public Integer widgetThemeId;
    public Integer notificationThemeId;
    public Boolean useTransparentWidgetBackground;
    public String ringtonePath;
    public Boolean useCustomSound;
    public Integer drinkReminderSnoozeCount;
    public Boolean notificationPermissionDialogShown;
    public Boolean askedNotificationPermission;
    public Boolean likeAppYesPressed;
    public Boolean likeAppNoPressed;
    public Boolean ratingRatePressed;
    public Boolean dislikeSubmitPressed;
    public Integer feedbackDialogCount;
    public Integer daysInUseAtLastFeedbackDialogs;
    public Integer goalReachedLaunchCount;
    public Boolean lockAlsoYesterday;
    public Boolean reverseSortOrder;
    public Boolean protectAppWarningNeverAgain;
    public Boolean launchedTeam;
    public Set<String> consumedOneShotSales;
    public Long oneShotSaleLastShownAt;
    public Integer subscribeLaunchCount;
    public Integer todayManualInputCount;
    public Integer manualInputCount;
    public Integer printableChallengePromoCount;
    public Long printableChallengePromoLastShown;
    public Boolean printableChallengeShopClicked;
    public Boolean teamPromoDialogShown;

    private AppPreferences( Context context )
    {
        sharedPreferences = context.getApplicationContext().getSharedPreferences( FILE_NAME, Context.MODE_PRIVATE );
        // The first use of the app is the day its use is counted from.
        if ( !sharedPreferences.contains( "firstUseDay" ) ) {
            sharedPreferences.edit().putLong( "firstUseDay", new DateTime().withTimeAtStartOfDay().getMillis() ).apply();
        }
    }

    public static synchronized AppPreferences getInstance( Context context )
    {
        if ( instance == null || instance.sharedPreferences != context.getApplicationContext().getSharedPreferences( FILE_NAME, Context.MODE_PRIVATE ) ) {
            instance = new AppPreferences( context );
        }
        return instance;
    }

    public boolean isInitialSyncPending()
    {
        return sharedPreferences.getBoolean( "initialSyncPending", false );
    }

    public void setInitialSyncPending( boolean pending )
    {
        sharedPreferences.edit().putBoolean( "initialSyncPending", pending ).apply();
    }

    /**
     * The usage counters analytics events carry.
     */
    public AnalyticsBundle getAnalyticsBundle()
    {
        if ( goalReachedLaunchCount == null ) {
            goalReachedLaunchCount = sharedPreferences.getInt( "goalReachedLaunchCount", 0 );
        }
        return new AnalyticsBundle( getDaysInUse(), getLaunchCount(),
                sharedPreferences.getInt( "proLaunchCount", 0 ),
                sharedPreferences.getInt( "discountLaunchCount", 0 ),
                sharedPreferences.getInt( "discountTodayLaunchCount", 0 ),
                sharedPreferences.getInt( "whyAdsLaunchCount", 0 ),
                goalReachedLaunchCount );
    }

    /**
     * Days since the first use, counting the first day as 1.
     */
    public int getDaysInUse()
    {
        long first = sharedPreferences.getLong( "firstUseDay", new DateTime().withTimeAtStartOfDay().getMillis() );
        return Days.daysBetween( new DateTime( first ).toLocalDate(), new DateTime().toLocalDate() ).getDays() + 1;
    }

    public int getLaunchCount()
    {
        return sharedPreferences.getInt( "appLaunchCount", 0 );
    }

    /**
     * How often the rating funnel (the like dialog) was offered.
     */
    public int getFeedbackDialogCount()
    {
        if ( feedbackDialogCount == null ) {
            feedbackDialogCount = sharedPreferences.getInt( "feedbackDialogCount", 0 );
        }
        return feedbackDialogCount;
    }

    public int getDaysInUseAtLastFeedbackDialogs()
    {
        if ( daysInUseAtLastFeedbackDialogs == null ) {
            daysInUseAtLastFeedbackDialogs = sharedPreferences.getInt( "daysInUseAtLastFeedbackDialogs", 0 );
        }
        return daysInUseAtLastFeedbackDialogs;
    }

    /**
     * Counts an offer of the rating funnel, with the days in use at it.
     */
    public void recordFeedbackDialog()
    {
        feedbackDialogCount = getFeedbackDialogCount() + 1;
        daysInUseAtLastFeedbackDialogs = getDaysInUse();
        sharedPreferences.edit().putInt( "feedbackDialogCount", feedbackDialogCount )
                .putInt( "daysInUseAtLastFeedbackDialogs", daysInUseAtLastFeedbackDialogs ).apply();
    }

    /**
     * Whether the user pressed rate in the rating dialog.
     */
    public boolean hasRated()
    {
        if ( ratingRatePressed == null ) {
            ratingRatePressed = sharedPreferences.getBoolean( "ratingDialogRatePressed", false );
        }
        return ratingRatePressed;
    }

    /**
     * Whether the user submitted the feedback dialog.
     */
    public boolean hasGivenFeedback()
    {
        if ( dislikeSubmitPressed == null ) {
            dislikeSubmitPressed = sharedPreferences.getBoolean( "dislikeDialogSubmitPressed", false );
        }
        return dislikeSubmitPressed;
    }

    /**
     * Whether the signed-in user has pro features (from the loaded user data).
     */
    public boolean isProUser()
    {
        return UserData.getHasProFeatures( AppConfig.getTracker().userData );
    }

    /**
     * Records that the user's data changed on this device (a drink written or removed).
     */
    public void markDataChanged()
    {
        sharedPreferences.edit().putLong( "dataChangedAt", System.currentTimeMillis() ).apply();
    }

    public int getAppTheme()
    {
        if ( appThemeId == null ) {
            appThemeId = sharedPreferences.getInt( "appThemeId", -1 );
        }
        return androidx.fragment.app.s.f( appThemeId );
    }

    public boolean isTransparentWidgetBackground()
    {
        if ( useTransparentWidgetBackground == null ) {
            useTransparentWidgetBackground = sharedPreferences.getBoolean( "useTransparentWidgetBackground", false );
        }
        return useTransparentWidgetBackground;
    }

    public String getRingtonePath()
    {
        if ( ringtonePath == null ) {
            ringtonePath = sharedPreferences.getString( "RingTonePath", null );
        }
        return ringtonePath;
    }

    public boolean isUseCustomSound()
    {
        if ( useCustomSound == null ) {
            useCustomSound = sharedPreferences.getBoolean( "UseCustomSound", false );
        }
        return useCustomSound;
    }

    public void setDrinkReminderSnoozeCount( int count )
    {
        drinkReminderSnoozeCount = count;
        sharedPreferences.edit().putInt( "currentDrinkReminderPopupSnoozeCount", count ).apply();
    }

    public boolean isLaunchedTeam()
    {
        if ( launchedTeam == null ) {
            launchedTeam = sharedPreferences.getBoolean( "launchedTeam", false );
        }
        return launchedTeam;
    }

    public int getSubscribeLaunchCount()
    {
        if ( subscribeLaunchCount == null ) {
            subscribeLaunchCount = sharedPreferences.getInt( "subscribeLaunchCount", 0 );
        }
        return subscribeLaunchCount;
    }

    /**
     * How often a checkout was begun, over all features or for one (its name).
     */
    public int getBeginCheckoutCount()
    {
        return sharedPreferences.getInt( "beginCheckoutCount", 0 );
    }

    public int getBeginCheckoutCount( Object feature )
    {
        return sharedPreferences.getInt( "beginCheckoutCount_" + feature, 0 );
    }

    public void recordBeginCheckout( Object feature )
    {
        sharedPreferences.edit()
                .putInt( "beginCheckoutCount", getBeginCheckoutCount() + 1 )
                .putInt( "beginCheckoutCount_" + feature, getBeginCheckoutCount( feature ) + 1 )
                .apply();
    }

    /**
     * The switch a partner connection's transaction type has in the settings; the key is the one
     * PartnerSyncProvider reads.
     */
    public void setTransactionTypeEnabled( String partnerId, int transactionType, boolean enabled )
    {
        sharedPreferences.edit().putBoolean(
                partnerId + "_" + PartnerConnection.getReadablePartnerTransactionType( transactionType ) + "_enabled",
                enabled ).apply();
    }
}
