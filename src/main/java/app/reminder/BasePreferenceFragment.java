/*
 * Builds and posts the two reminder notifications from an IntakeTracker and a GoalTracker. Both
 * methods call ReminderUtils.createNotificationChannel, load the goal tracker, format amounts in
 * the user's unit, and post through NotificationManagerCompat with a null tag. Each new post
 * therefore replaces the earlier one with the same id. The drink reminder takes its on/off, tip,
 * action, mute, vibration and LED choices from the ReminderConfig and its sound from
 * AppPreferences. The status notification's mute action is a PendingIntent for
 * UpdatePeripheryService.
 */
package app.reminder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.goal.GoalTracker;
import app.notifications.NotificationsEnabledChecker;
import app.prefs.AppPreferences;
import app.runtime.IntakeTracker;
import app.tornezo.TorneZo;
import app.units.AmountFormatter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import java.util.ArrayList;

/**
 * The reminder notifications: the drink reminder (id 0, channel "drink-notification") and the
 * ongoing status notification with today's intake (id 1, channel permaChannelId).
 */
public final class BasePreferenceFragment
{
    public static final String permaChannelId = "perma-notification-1";
    public static final String drinkChannelId = "drink-notification";

    /** LED colours by the position stored under "led" (0: no light). */
    private static final int[] LED_COLORS = { 0, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8800, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFF8800FF };

    /**
     * Shown only while reminders are on and the intake is behind the share of the goal due by now.
     * Muted reminders are silent; otherwise the chosen sound (or the default one), vibration and
     * LED colour are used. With tips on, the expanded reminder adds a tip; with drink buttons on,
     * it carries the user's two top cups (request codes 1010 and 1011): a tap stores the drink
     * through TorneZo (caller 1), or opens the pro screen for a free user.
     */
    public static void showDrinkNotification( Context context, IntakeTracker tracker, GoalTracker goalTracker )
    {
        // With reminders off, the method returns without posting, and a reminder already shown is
        // left as it is.
        ReminderConfig config = tracker.getNotification();
        if ( !ReminderConfig.getUseReminderSafely( config ) )
        {
            return;
        }
        // The tracker is loaded before its fields are read. With no active goal, or an intake at
        // or past the amount due by now (for example 1200 against 1000), nothing is posted.
        goalTracker.load();
        if ( !goalTracker.active || goalTracker.intake >= goalTracker.dueAmount )
        {
            return;
        }
        ReminderUtils.createNotificationChannel( context );
        AmountFormatter formatter = new AmountFormatter( tracker.getUnitType() );
        // The text names the shortfall: with 1500 due and 900 drunk, it shows the formatted 600.
        String text = context.getString( R.string.notification_drink_text, formatter.format( goalTracker.dueAmount - goalTracker.intake ) );
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, drinkChannelId )
                .setSmallIcon( R.drawable.ic_stat_drink )
                .setContentTitle( context.getString( R.string.notification_drink_title ) )
                .setContentText( text )
                .setCategory( NotificationCompat.CATEGORY_REMINDER )
                .setPriority( NotificationCompat.PRIORITY_HIGH )
                .setAutoCancel( true )
                .setContentIntent( getLaunchIntent( context, 3 ) );
        if ( ReminderConfig.getShowTipsSafely( config ) )
        {
            String[] tips = context.getResources().getStringArray( R.array.reminder_tips );
            // The tip is picked by the hour of the tracker's time modulo the tip count. With 10
            // tips, 14:00 gives tip 4, so the tip changes hourly and wraps around.
            builder.setStyle( new NotificationCompat.BigTextStyle().bigText( text + "\n" + tips[goalTracker.time.getHourOfDay() % tips.length] ) );
        }
        if ( ReminderConfig.getShowActionsSafely( config ) )
        {
            boolean isPro = UserData.getHasProFeatures( tracker.userData );
            // At most two cups are used, and fewer cups give fewer actions.
            ArrayList cups = tracker.getSortedReminders( 2 );
            for ( int i = 0; i < cups.size(); i++ )
            {
                CupSize cup = (CupSize) cups.get( i );
                // Request codes 1010 and 1011 keep the two actions' PendingIntents distinct, so
                // FLAG_UPDATE_CURRENT does not make one overwrite the other.
                PendingIntent tap = isPro ? TorneZo.createDrinkLogInDb( 1, cup.getId() ).createPendingIntent( context, 1010 + i )
                        : PendingIntent.getActivity( context, 1010 + i, SubscribeActivity.createIntent( context, androidx.fragment.app.s.e, 1 ),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
                // The label is the cup's amount, with 0 as the fallback passed to
                // getAmountOrFallback.
                builder.addAction( R.drawable.ic_stat_drink, formatter.format( CupSize.getAmountOrFallback( cup, 0 ) ), tap );
            }
        }
        // A muted reminder is silent and also gets no vibration or lights, since those are set
        // only in the else branch.
        if ( ReminderConfig.getMuteReminderSafely( config ) )
        {
            builder.setSilent( true );
        }
        else
        {
            AppPreferences preferences = AppPreferences.getInstance( context );
            String ringtone = preferences.getRingtonePath();
            // With custom sound off, no sound is set. With it on and a stored path other than
            // empty or "-1", that URI is used. With it on but no usable path, the default sound is
            // used.
            if ( !preferences.isUseCustomSound() )
            {
                builder.setSound( null );
            }
            else if ( !TextUtils.isEmpty( ringtone ) && !"-1".equals( ringtone ) )
            {
                builder.setSound( Uri.parse( ringtone ) );
            }
            else
            {
                builder.setDefaults( NotificationCompat.DEFAULT_SOUND );
            }
            if ( ReminderConfig.getDoVibrateSafely( config ) )
            {
                // Vibration pattern: wait 0 ms, buzz 300 ms, pause 200 ms, buzz 300 ms.
                builder.setVibrate( new long[] { 0, 300, 200, 300 } );
            }
            int led = ReminderConfig.getLedColorSelectedPositionSafely( config );
            // Position 0 and positions past the table set no lights. Position 2, for example, uses
            // LED_COLORS[2], on for 1000 ms and off for 2000 ms.
            if ( led > 0 && led < LED_COLORS.length )
            {
                builder.setLights( LED_COLORS[led], 1000, 2000 );
            }
        }
        // Id 0 with a null tag, so each reminder replaces the previous one rather than stacking.
        new NotificationsEnabledChecker( context ).notificationManager.notify( null, 0, builder.build() );
    }

    /**
     * The status notification: today's intake against the goal, with an action that mutes or
     * unmutes the drink reminders.
     */
    public static void showPermaNotification( Context context, IntakeTracker tracker, GoalTracker goalTracker )
    {
        // Unlike the drink reminder, this is posted whatever the reminder switch and the progress
        // toward the goal.
        ReminderUtils.createNotificationChannel( context );
        goalTracker.load();
        AmountFormatter formatter = new AmountFormatter( tracker.getUnitType() );
        String text = context.getString( R.string.notification_perma_text, formatter.format( goalTracker.intake ), formatter.format( goalTracker.goal ) );
        // The extra marks the service intent as a mute toggle. Request code 4 is distinct from the
        // tap intents' codes 3 and 5.
        Bundle toggle = new Bundle();
        toggle.putBoolean( "TOGGLE_MUTE_NOTIFICATION", true );
        PendingIntent mute = PendingIntent.getService( context, 4, UpdatePeripheryService.createIntent( context, toggle ),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        // The action offers the opposite of the current state: while muted, it reads unmute.
        boolean muted = ReminderConfig.getMuteReminderSafely( tracker.getNotification() );
        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, permaChannelId )
                .setSmallIcon( R.drawable.ic_stat_drink )
                .setContentTitle( context.getString( R.string.app_name ) )
                .setContentText( text )
                .setPriority( NotificationCompat.PRIORITY_LOW )
                .setOngoing( true )
                .setOnlyAlertOnce( true )
                .setShowWhen( false )
                .setContentIntent( getLaunchIntent( context, 5 ) )
                .addAction( 0, context.getString( muted ? R.string.notification_action_unmute : R.string.notification_action_mute ), mute );
        // Id 1 with a null tag, so later calls update the ongoing notification in place.
        // setOnlyAlertOnce keeps those updates from alerting again.
        new NotificationsEnabledChecker( context ).notificationManager.notify( null, 1, builder.build() );
    }

    private static PendingIntent getLaunchIntent( Context context, int requestCode )
    {
        // When the package has no launch activity, an empty intent is used so the PendingIntent
        // can still be built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
        if ( launch == null )
        {
            launch = new Intent();
        }
        return PendingIntent.getActivity( context, requestCode, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
    }
}
