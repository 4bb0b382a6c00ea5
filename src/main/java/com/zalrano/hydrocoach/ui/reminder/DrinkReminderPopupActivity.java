/*
 * Shows a drink reminder alert while the day's intake is short of its target, and turns the user's
 * answer into follow-up scheduling. showWelcome builds the dialog, wires its buttons to
 * ReminderDialogListener selectors and queues a 30,000 ms Handler callback. cancelDismissTimer,
 * onPause and onDestroy remove that callback, so it does not run on a paused or destroyed screen.
 * snooze reads and advances a persisted snooze counter and sets a one-shot alarm while repeats
 * remain. It then asks for the regular reminder to be rescheduled and finishes.
 */
package com.zalrano.hydrocoach.ui.reminder;

import androidx.appcompat.app.AlertDialog;
import app.events.EventHelper;
import listeners.ReminderDialogListener;
import app.prefs.AppPreferences;
import app.runnables.SwitchRunnable;
import app.runtime.AppConfig;
import app.reminder.RecaptchaTokenRequest;
import scheduling.ReminderScheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.bumptech.glide.c_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.ui.LicensedActivity;
import com.google.common.util.concurrent.v_2;

public class DrinkReminderPopupActivity extends LicensedActivity
{
	/**
	 * Reminder settings captured in showWelcome. snooze reads them for the event parameters, the
	 * repeat limit and the delay, and skips the analytics event while this is still null.
	 */
	public ReminderConfig reminder = null;
	public AlertDialog  dialog   = null;
	/**
	 * Holds the pending dismiss callback; null means none is queued, which is the state
	 * cancelDismissTimer restores.
	 */
	public Handler           timer    = null;
	public final SwitchRunnable dismissRunnable = new SwitchRunnable(this, 3);
	public static final int DEFAULT_REQUEST_CODE = 0;

	public DrinkReminderPopupActivity()
	{
		super("DrinkReminderPopupActivity");
	}

	@Override
	public final boolean shouldShowActionBar()
	{
		return false;
	}

	@Override
	public final void onAccessGranted()
	{

	}

	@Override
	public final void showWelcome()
	{
		// diff is computed from the target total and the summed intake, and decides below whether
		// the popup appears at all; zero or a negative value ends the activity.
		long diff = v_2.r(
				AppConfig.getTracker().totalAmount,
				AppConfig.getTracker().sumIntakeAmount());

		reminder = AppConfig.getTracker().getNotification();

		if (diff > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.app_drinkreminder_popup_alert_title);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(getString(R.string.app_drinkreminder_popup_alert_message));
			// Not cancelable, so back or a tap outside cannot close it; only the buttons or a
			// dismiss() call in this class end it.
			builder.setCancelable(false);

			builder.setPositiveButton(
					getString(R.string.app_drinkreminder_popup_alert_title),
					new ReminderDialogListener(this, 0));
			builder.setNegativeButton(
					getString(android.R.string.cancel),
					new ReminderDialogListener(this, 1));

			// The repeat button appears only when at least one snooze is allowed, which is the
			// same limit snooze checks its counter against.
			if (ReminderConfig.getReminderRepeatCountSafely(reminder) > 0)
			{
				builder.setNeutralButton(getString(R.string.app_drinkreminder_popup_alert_action_repeat),
						new ReminderDialogListener(this, 2));
			}

			dialog = builder.create();
			dialog.show();

			try
			{
				// Removes any callback left by an earlier showWelcome call (updatePopup re-enters
				// here), so dismiss timers do not pile up on each redraw.
				if (timer != null)
				{
					timer.removeCallbacks(dismissRunnable);
				}

				timer = new Handler();
				timer.postDelayed(dismissRunnable, 30 * 1000);
			}
			catch (Exception e)
			{
				c_2.o("Trying to show AlertActivity dialog - show Popup failed");
				c_2.s(e);
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Stops the dismiss timer first so it cannot redraw the popup while the snooze is being
	 * handled.
	 */
	public final void snooze()
	{
		cancelDismissTimer();

		if (reminder != null)
		{
			// log event
			EventHelper eventHelper =
					EventHelper.getInstanceWithAnalytics(this);
			Bundle eventParams = new Bundle();
			EventHelper.putReminderDelayParams(eventParams, reminder);
			eventHelper.logEvent("drink_popup_snooze", eventParams);
		}

		AppPreferences preferences =
				AppPreferences.getInstance(DrinkReminderPopupActivity.this);
		// The snooze count is cached lazily: when the field is unset it is loaded from shared
		// preferences, with 0 as the default.
		if (preferences.drinkReminderSnoozeCount == null)
		{
			preferences.drinkReminderSnoozeCount =
					preferences.sharedPreferences.getInt("currentDrinkReminderPopupSnoozeCount", 0);
		}
		// Example with a repeat count of 2: the count goes 0→1 and then 1→2, with an alarm each
		// time. The third call finds 2 < 2 false, resets the count to 0 and sets no alarm.
		if (preferences.drinkReminderSnoozeCount < ReminderConfig.getReminderRepeatCountSafely(reminder))
		{
			AppPreferences snoozePreferences =
					AppPreferences.getInstance(DrinkReminderPopupActivity.this);
			if (snoozePreferences.drinkReminderSnoozeCount == null)
			{
				snoozePreferences.drinkReminderSnoozeCount =
						snoozePreferences.sharedPreferences.getInt("currentDrinkReminderPopupSnoozeCount", 0);
			}
			snoozePreferences.setDrinkReminderSnoozeCount(snoozePreferences.drinkReminderSnoozeCount + 1);

			int snoozeInts =
					ReminderConfig.getRemindDelaySafely(reminder);

			// show the drink notification again once the snooze delay has passed
			PendingIntent intent;
			// API 26 and up deliver the repeat as a broadcast to DrinkReminderReceiver. Older
			// versions start UpdatePeripheryService with flags asking it to show the notification
			// and schedule the next reminder.
			if (Build.VERSION.SDK_INT >= 26)
			{
				Intent receiverIntent = new Intent(this, DrinkReminderReceiver.class);
				receiverIntent.setAction("hydrocoach.action.SHOW_DRINK_NOTI");
				// Request code 0 with the same intent yields an equal PendingIntent on every
				// snooze, so each new alarm replaces the earlier one instead of adding a second.
				intent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_IMMUTABLE);
			}
			else
			{
				Bundle serviceData = new Bundle();
				serviceData.putBoolean("SHOW_DRINK_NOTIFICATION", true);
				serviceData.putBoolean("SCHEDULE_DRINK_REMINDER", true);
				intent = PendingIntent.getService(
						this, 0, UpdatePeripheryService.createIntent(this, serviceData),
						PendingIntent.FLAG_IMMUTABLE);
			}
			// The delay is stored in milliseconds (900,000 for 15 minutes), as the settings screen
			// shows it.
			long alarmAt = System.currentTimeMillis() + snoozeInts;
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null)
			{
				// setWindow lets the system deliver the alarm anywhere in a 600,000 ms window
				// starting at alarmAt. With a 900,000 ms delay it fires 15 to 25 minutes from now,
				// and RTC_WAKEUP wakes the device.
				alarmManager.setWindow(
						AlarmManager.RTC_WAKEUP, alarmAt, 10*60000L, intent);
			}
		}
		else
		{
			AppPreferences.getInstance(DrinkReminderPopupActivity.this)
					.setDrinkReminderSnoozeCount(0);
		}

		// From here on the steps run whether or not a snooze alarm was set.
		ReminderScheduler.reschedule(this);

		// reschedule for next
		Bundle data = new Bundle();
		data.putBoolean("SCHEDULE_DRINK_REMINDER", true);
		// When the app data are ready, the bundle goes to RecaptchaTokenRequest.handleUpdateBundle
		// with the tracker; otherwise UpdatePeripheryService is started with it.
		if (AppConfig.isReady())
		{
			RecaptchaTokenRequest.handleUpdateBundle(
					this, data, AppConfig.getTracker());
		}
		else
		{
			getApplicationContext().startService(UpdatePeripheryService.createIntent(this, data));
		}

		finish();
	}

	/**
	 * Runs when the popup was left unanswered for 30 seconds (dismissRunnable) and the data are
	 * ready: the popup is shown again from the current data.
	 */
	public final void updatePopup()
	{
		// Requires that showWelcome has already created dialog. The old dialog is closed before a
		// new one is built.
		dialog.dismiss();
		showWelcome();
	}

	public final void cancelDismissTimer()
	{
		if (timer != null)
		{
			timer.removeCallbacks(dismissRunnable);
			timer = null;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		onPlayServicesOk();
	}

	@Override
	public final void onDestroy()
	{
		cancelDismissTimer();

		// dialog stays null when showWelcome finished early, hence the check. Dismissing it here
		// keeps the dialog window from outliving the activity.
		if (dialog != null)
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		cancelDismissTimer();

		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		onLicensePaused();
	}


}
