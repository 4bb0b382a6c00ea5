/*
 * Static helpers that create, look up and adjust Android notification channels, plus two view
 * tweaks that turn off autofill and set inter-word justification. Channels are built with fixed
 * IDs and importance levels, and the lookups use those same ID strings, so the create and get
 * calls for one channel must keep matching IDs. No state is shared between the helpers.
 */
package app.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public abstract class NotificationChannels {

    /**
     * High importance lets this channel's notifications interrupt the user; the ID must stay equal
     * to the one in getAvailabilityChannel.
     */
    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    /**
     * The manager returns null when no channel with this ID has been registered.
     */
    public static NotificationChannel getDrinkChannel(NotificationManager manager) {
        return manager.getNotificationChannel("drink-notification");
    }

    /**
     * Low importance posts silently, without sound or heads-up display.
     */
    public static NotificationChannel createMiscChannel(String name) {
        return new NotificationChannel("miscellaneous-notification", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void noOp() {
    }

    public static void setLockscreenPublic(NotificationChannel notificationChannel) {
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void disableAutofill(EditText editText) {
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    public static void setInterWordJustification(TextView textView) {
        textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }
}
