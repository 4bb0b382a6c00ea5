/*
 * Thin static wrappers over Android notification-channel, shortcut and foreground-service calls,
 * all of which need API level 26 or later. They keep the channel ids, request codes and importance
 * levels in one place.
 */
package app.intake.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

public abstract class NotificationChannels {
    public static PendingIntent getDrinkPendingIntent(Context context, Intent intent, int flags) {
        // Request codes 21 and 22 keep the drink and permanent PendingIntents distinct, so one
        // does not replace the other for the same intent.
        return PendingIntent.getForegroundService(context, 21, intent, flags);
    }

    public static PendingIntent getPermaPendingIntent(Context context, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, 22, intent, flags);
    }

    public static void showBadge(NotificationChannel channel) {
        // Channel settings such as badge, vibration and lights take effect only if set before the
        // channel is registered with the NotificationManager.
        channel.setShowBadge(true);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel getMiscChannel(NotificationManager notificationManager) {
        // getNotificationChannel returns null when no channel with that id exists.
        return notificationManager.getNotificationChannel("miscellaneous-notification");
    }

    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    public static NotificationChannel getPerma1Channel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("perma-notification-1");
    }

    public static NotificationChannel getPermaChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("perma-notification");
    }

    public static void deletePermaChannel(NotificationManager notificationManager) {
        // This id differs from "perma-notification-1", which createPermaChannel makes and
        // getPerma1Channel reads.
        notificationManager.deleteNotificationChannel("perma-notification");
    }

    public static NotificationChannel createDrinkChannel(String name) {
        // High importance lets drink reminders make sound and appear as heads-up alerts; the
        // permanent channel below uses low importance, which is silent.
        return new NotificationChannel("drink-notification", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createPermaChannel(String name) {
        return new NotificationChannel("perma-notification-1", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void requestPinShortcut(ShortcutManager shortcutManager, ShortcutInfo shortcutInfo) {
        // A null callback means the app gets no notice when the user confirms the pin.
        shortcutManager.requestPinShortcut(shortcutInfo, null);
    }

    public static void startForegroundNotification(Context context, Intent intent) {
        // A service started this way must call startForeground soon, or the system stops it with
        // an error.
        context.startForegroundService(intent);
    }
}
