package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;

/**
 * Utility class to create intents which are sent to {@link UpdatePeripheryService}
 */
public class UpdatePeripheryUtils {
    private static final String TAG = LogUtils.makeLogTag(UpdatePeripheryUtils.class);

    /**
     * Get intent to update the periphery
     *
     * @param context                the app context
     * @param startDrinkReminder     true if timer for drink reminder should be started
     * @param startPermaDataUpdate   true if timer for permanent notification data update should be started
     * @param pushWidgetUpdate       true if updating widget should be triggered
     * @param showDrinkNotification  true if showing drink reminder notification should be triggered
     * @param showPermaNotification  true if showing permanent notification should be triggered
     * @return the intent to start the update periphery service with specific tasks
     */
    public static Intent getUpdatePeripheryIntent(Context context, boolean startDrinkReminder, boolean startPermaDataUpdate, boolean pushWidgetUpdate, boolean showDrinkNotification, boolean showPermaNotification) {
        // Explicit intent to UpdatePeripheryService; PendingIntent matching ignores extras, so
        // differing flags alone do not make a separate PendingIntent.
        Intent i = new Intent(context, UpdatePeripheryService.class);

        // assign state toggles to intent
        i.putExtra("com.zalrano.hydrocoach.EXTRA_START_DRINK_REMINDER", startDrinkReminder);
        i.putExtra("com.zalrano.hydrocoach.EXTRA_START_PERMA_DATA_UPDATE", startPermaDataUpdate);
        i.putExtra("com.zalrano.hydrocoach.EXTRA_PUSH_WIDGET_UPDATE", pushWidgetUpdate);
        i.putExtra("com.zalrano.hydrocoach.EXTRA_SHOW_DRINK_NOTIFICATION", showDrinkNotification);
        i.putExtra("com.zalrano.hydrocoach.EXTRA_SHOW_PERMA_NOTIFICATION", showPermaNotification);

        return i;
    }

    public static Intent getPushWidgetUpdateIntent(Context context) {
        // Only refreshes the widget.
        return getUpdatePeripheryIntent(context, false, false, true, false, false);
    }

    public static Intent getDrinkReminderIntent(Context context) {
        // Restarts the reminder timer, updates the widget and shows the drink notification.
        return getUpdatePeripheryIntent(context, true, false, true, true, false);
    }

    public static Intent getStartTimerIntent(Context context) {
        // Starts both timers without updating or showing anything.
        return getUpdatePeripheryIntent(context, true, true, false, false, false);
    }

    public static Intent getShowNotificationsIntent(Context context) {
        // Shows both notifications without starting timers.
        return getUpdatePeripheryIntent(context, false, false, false, true, true);
    }
}
