package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.goal.GoalTracker;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;

import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;

/**
 * The alarm of the next drink reminder. It fires at the end of the current reminder interval
 * while the goal is not reached, at the start of the reminding window before it opens, and at the
 * next day's window start after it closes; with reminders off no alarm is set. A snoozed popup
 * sets its own alarm (request code 0), so this one (request code 1) does not replace it.
 */
public final class ReminderScheduler
{
    public static final int REQUEST_CODE = 1;

    public static void reschedule( Context context )
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        if ( alarmManager == null )
        {
            return;
        }
        PendingIntent pendingIntent = getPendingIntent( context );
        alarmManager.cancel( pendingIntent );
        if ( !AppConfig.isReady() )
        {
            return;
        }
        IntakeTracker tracker = AppConfig.getTracker();
        GoalTracker goalTracker = tracker.getGoalTracker();
        if ( goalTracker == null || !ReminderConfig.getUseReminderSafely( tracker.getNotification() ) )
        {
            return;
        }
        goalTracker.load();
        long now = goalTracker.time.getMillis();
        long next;
        if ( now < goalTracker.day.remindStart.getMillis() )
        {
            next = goalTracker.day.remindStart.getMillis();
        }
        else if ( goalTracker.active && goalTracker.nextChange != GoalTracker.NO_DATE )
        {
            next = goalTracker.nextChange;
        }
        else
        {
            next = goalTracker.day.remindStart.plusDays( 1 ).getMillis();
        }
        alarmManager.set( AlarmManager.RTC_WAKEUP, next, pendingIntent );
    }

    /**
     * From API 26 the alarm goes to DrinkReminderReceiver; before, it starts the periphery
     * service with the same two steps.
     */
    public static PendingIntent getPendingIntent( Context context )
    {
        if ( Build.VERSION.SDK_INT >= 26 )
        {
            Intent intent = new Intent( context, DrinkReminderReceiver.class );
            intent.setAction( DrinkReminderReceiver.ACTION_SHOW_DRINK_NOTI );
            return PendingIntent.getBroadcast( context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        }
        Bundle extras = new Bundle();
        extras.putBoolean( "SHOW_DRINK_NOTIFICATION", true );
        extras.putBoolean( "SCHEDULE_DRINK_REMINDER", true );
        return PendingIntent.getService( context, REQUEST_CODE, UpdatePeripheryService.createIntent( context, extras ),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
    }
}
