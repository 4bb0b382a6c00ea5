/*
 * Settings screen for choosing between smart, interval and no drink reminders. Row taps are
 * written straight to the realtime database by saveReminderType. onMessage reacts to changes under
 * rmdr or noti by redrawing through updateRowsForType, asking UpdatePeripheryService to
 * reschedule, and marking the result OK. updateRowsForType highlights the active row, fills its
 * summary from the tracker's reminder schedule and hides the details of the other rows. The
 * interval is edited through a NumberInputDialog, answered in onNumberEntered, and the cup size
 * through IntakeActivity, answered in onActivityResult.
 */
package com.zalrano.hydrocoach.ui.reminder;

import callbacks.ActivityResultHandler;
import app.util.AmountComparator;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.firebase.database.DatabaseReference;
import P5.c_2;
import helpers.UserProfileHelper;
import input.NumberInputDialog;
import input.SnapshotListener;
import app.notifications.NotificationsEnabledChecker;
import references.ReminderReference;
import app.reminders.ReminderType;
import app.runtime.AppConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import app.format.TimeFormatter;
import toolbar.ToolbarHelper;
import app.units.AmountFormatter;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.TimeOfDayRange;
import com.zalrano.hydrocoach.ui.LicensedActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.v_2;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.session.a_2;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.s;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public class ReminderTypeActivity extends LicensedActivity
		implements SnapshotListener, View.OnClickListener
{
	public static final int DEFAULT_REQUEST_CODE = 0;

	public ViewGroup container;
	public ViewGroup smartRow;
	public ImageView smartIcon;
	public TextView smartTitle;
	public TextView cupSizeView;
	public TextView smartSummary;
	public View smartEditButton;
	public ViewGroup intervalRow;
	public ImageView intervalIcon;
	public TextView intervalTitle;
	public TextView intervalMinutesText;
	public TextView intervalScheduleText;
	public View intervalActionView;
	public ViewGroup noneRow;
	public ImageView noneIcon;
	public TextView noneTitle;
	/**
	 * Defaults to s.b and is replaced in onCreate from remindertype.caller; it is passed on to
	 * IntakeActivity.
	 */
	public int caller = s.b;

	/**
	 * Profile from UserProfileHelper.getProfile. While null, both edit buttons stay hidden and get
	 * no click listener.
	 */
	public UserProfile reminderSettings = null;

	/**
	 * Used to open ReminderPermissionActivity when notifications are disabled; its result goes to
	 * ActivityResultHandler with selector 15.
	 */
	public final ActivityResultLauncher intakeLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 15));

	public ReminderTypeActivity()
	{
		super("ReminderTypeActivity");
	}

	/**
	 * null turns reminders off by writing use=false and leaves the stored type alone. INTERVAL and
	 * SMART set use=true and store their code under prf/rmdr/typ, and any other type throws
	 * RuntimeException. Nothing is redrawn here; the screen follows once onMessage sees the
	 * database change.
	 */
	public static void saveReminderType(ReminderType targetType)
	{
		if (targetType == null)
		{
			ReminderReference.getRootReference()
					.child("use")
					.setValue(Boolean.FALSE);
		}
		else if (targetType == ReminderType.INTERVAL)
		{
			ReminderReference.getRootReference()
					.child("use")
					.setValue(Boolean.TRUE);

			a_2.b(FirebaseAuth.getInstance().f)
					.child("prf")
					.child("rmdr")
					.child("typ")
					.setValue(targetType.code);
		}
		else if (targetType == ReminderType.SMART)
		{
			ReminderReference.getRootReference()
					.child("use")
					.setValue(Boolean.TRUE);

			a_2.b(FirebaseAuth.getInstance().f)
					.child("prf")
					.child("rmdr")
					.child("typ")
					.setValue(targetType.code);
		}
		else
		{
			throw new RuntimeException("wrong reminderType");
		}
	}

	public final void updateRowsForType(ReminderType type)
	{
		// While reminders are off, the none row is highlighted whatever type is stored, and the
		// type argument is not checked at all.
		if (!ReminderConfig.getUseReminderSafely(
				AppConfig.getTracker().getNotification()))
		{
			// reminders are off: highlight the none row
			intervalRow.setClickable(true);
			intervalIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			intervalTitle.setTypeface(null, Typeface.NORMAL);
			intervalMinutesText.setVisibility(View.GONE);
			intervalScheduleText.setVisibility(View.GONE);
			intervalActionView.setVisibility(View.GONE);

			smartRow.setClickable(true);
			smartIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			smartTitle.setTypeface(null, Typeface.NORMAL);
			cupSizeView.setVisibility(View.GONE);
			smartSummary.setVisibility(View.GONE);
			smartEditButton.setVisibility(View.GONE);

			noneRow.setClickable(false);
			noneIcon.setColorFilter(w_2.x(this, R.attr.colorPrimary, R.color.app_accent));
			noneTitle.setTypeface(null, Typeface.BOLD);
			return;
		}

		// The active row is made non-clickable so tapping it again does nothing, while the other
		// two rows stay clickable.
		if (type == ReminderType.INTERVAL)
		{

			// intervalMinutes holds milliseconds, as the later division by 60,000 for display
			// shows.
			long intervalMinutes =
					ReminderSchedule.getIntervalMillisSafely(
							AppConfig.getTracker().getReminder());
			intervalMinutesText.setText(
					TimeFormatter.formatDuration(intervalMinutes));

			TimeOfDayRange intervalTimeRanges =
					ReminderSchedule.getRemindingTimeOfDaySafely(
							AppConfig.getTracker().getReminder(), new DateTime());
			// An off range is replaced by the default range for today's weekday, so a summary can
			// still be built.
			if (TimeOfDayRange.isOff(intervalTimeRanges))
			{
				intervalTimeRanges = TimeOfDayRange.buildDefault(new DateTime().getDayOfWeek());
			}

			// start and end time
			BaseDateTime startOfDayTime =
					TimeOfDayRange.getStartTimeOfDaySafely(intervalTimeRanges, new DateTime());
			BaseDateTime endOfDayTime =
					TimeOfDayRange.getEndTimeOfDaySafely(intervalTimeRanges, new DateTime());

			// If either end is null, the summary keeps its previous text.
			if (startOfDayTime != null && endOfDayTime != null)
			{
				// The reminder count is the day span divided by the interval, rounded up. 08:00 to
				// 22:00 is 50,400,000 ms, and a 2,700,000 ms (45 minute) interval gives 18.67,
				// shown as 19. A zero interval makes the quotient infinite, and the int cast then
				// yields Integer.MAX_VALUE.
				int repeatCount = (int) Math.ceil(
						((double) endOfDayTime.getMillis() - startOfDayTime.getMillis()) / intervalMinutes);

				intervalScheduleText.setText(getString(
						R.string.app_reminder_interval_format_summary,
						String.valueOf((int) (intervalMinutes / 60000f)),
						TimeFormatter.formatTime(startOfDayTime.getMillis(), this),
						TimeFormatter.formatTime(endOfDayTime.getMillis(), this),
						String.valueOf(repeatCount)));
			}

			// enable-disable smart row and interval row
			// highlight/unhighlight rows
			intervalRow.setClickable(false);
			intervalIcon.setColorFilter(w_2.x(this, R.attr.colorPrimary, R.color.app_accent));
			intervalTitle.setTypeface(null, Typeface.BOLD);
			intervalMinutesText.setVisibility(View.VISIBLE);
			intervalScheduleText.setVisibility(View.VISIBLE);
			// The edit action shows only when a profile exists, matching the listener that
			// onCreate attaches only in that case.
			intervalActionView.setVisibility(
					reminderSettings != null ? View.VISIBLE : View.GONE);

			smartRow.setClickable(true);
			smartIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			smartTitle.setTypeface(null, Typeface.NORMAL);
			cupSizeView.setVisibility(View.GONE);
			smartSummary.setVisibility(View.GONE);
			smartEditButton.setVisibility(View.GONE);

			noneRow.setClickable(true);
			noneIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			noneTitle.setTypeface(null, Typeface.NORMAL);
			return;
		}

		if (type == ReminderType.SMART)
		{
			// Cup size in the tracker's unit type, taken from the current reminder and the
			// tracker's reminder entries.
			long defaultAmount =
					ReminderSchedule.getDefaultCupSizeAmountSafely(
							AppConfig.getTracker().getReminder(),
							AppConfig.getTracker().reminderEntries,
							AppConfig.getTracker().getUnitType());

			cupSizeView.setText(new AmountFormatter(AppConfig.getTracker().getUnitType())
					.format(defaultAmount));

			// The target shown and used for the cup count is the tracker's sumIntakeAmount.
			long defaultTarget = AppConfig.getTracker().sumIntakeAmount();

			// start and end time
			TimeOfDayRange timeRanges =
					ReminderSchedule.getRemindingTimeOfDaySafely(
							AppConfig.getTracker().getReminder(), new DateTime());
			if (TimeOfDayRange.isOff(timeRanges))
			{
				timeRanges = TimeOfDayRange.buildDefault(new DateTime().getDayOfWeek());
			}

			BaseDateTime startOfDayTime =
					TimeOfDayRange.getStartTimeOfDaySafely(timeRanges, new DateTime());
			BaseDateTime endOfDayTime =
					TimeOfDayRange.getEndTimeOfDaySafely(timeRanges, new DateTime());

			if (startOfDayTime != null && endOfDayTime != null)
			{
				long totalSchedulesDuration =
						v_2.w(
								defaultAmount, defaultTarget,
								startOfDayTime.getMillis(), endOfDayTime.getMillis());

				// Cups needed, rounded up: a target of 2,100 at 250 per cup gives 8.4, shown as 9.
				// Dividing as float keeps the fraction that integer division would drop.
				int totalSchedules = (int) Math.ceil(defaultTarget / (float) defaultAmount);

				// The last argument turns totalSchedulesDuration from milliseconds into whole
				// minutes, dropping any fraction.
				smartSummary.setText(getString(R.string.app_reminder_smart_format_summary,
						new AmountFormatter(AppConfig.getTracker().getUnitType())
								.format(defaultAmount),
						new AmountFormatter(AppConfig.getTracker().getUnitType())
								.format(defaultTarget),
						TimeFormatter.formatTime(startOfDayTime.getMillis(), this),
						TimeFormatter.formatTime(endOfDayTime.getMillis(), this),
						String.valueOf(totalSchedules),
						String.valueOf((int) (totalSchedulesDuration / 60000f))));

			}

			// enable/disable interval row and smart row
			// highlight/unhighlight rows
			intervalRow.setClickable(true);
			intervalIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			intervalTitle.setTypeface(null, Typeface.NORMAL);
			intervalMinutesText.setVisibility(View.GONE);
			intervalScheduleText.setVisibility(View.GONE);
			intervalActionView.setVisibility(View.GONE);

			smartRow.setClickable(false);
			smartIcon.setColorFilter(w_2.x(this, R.attr.colorPrimary, R.color.app_accent));
			smartTitle.setTypeface(null, Typeface.BOLD);
			cupSizeView.setVisibility(View.VISIBLE);
			smartSummary.setVisibility(View.VISIBLE);
			smartEditButton.setVisibility(
					reminderSettings != null ? View.VISIBLE : View.GONE);

			noneRow.setClickable(true);
			noneIcon.setColorFilter(w_2.x(this, R.attr.colorControlNormal, R.color.app_icon_inactive));
			noneTitle.setTypeface(null, Typeface.NORMAL);
			return;
		}

		// Reached only when reminders are on but the stored type is neither INTERVAL nor SMART.
		throw new RuntimeException("wrong reminderType");
	}

	@Override
	public final void onAccessGranted()
	{
		updateRowsForType(
				ReminderSchedule.getReminderTypeSafely(
						AppConfig.getTracker().getReminder()));
	}

	@Override
	public final void showWelcome()
	{
		// Same redraw as onAccessGranted, after which the container is made visible.
		updateRowsForType(
				ReminderSchedule.getReminderTypeSafely(
						AppConfig.getTracker().getReminder()));

		container.setVisibility(View.VISIBLE);

		// Checked on each showWelcome call, so the permission screen opens again whenever
		// notifications are still disabled.
		if (!new NotificationsEnabledChecker(this).isEnabled())
		{
			final Intent intent =
					ReminderPermissionActivity.createIntent(this, 25);
			intakeLauncher.launch(intent);
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			final int id = v.getId();

			// Row taps only write the choice; the highlight changes once onMessage sees the stored
			// change.
			if (id == R.id.app_settings_reminder_type_smart)
			{
				saveReminderType(ReminderType.SMART);
			}
			else if (id == R.id.app_settings_reminder_type_interval)
			{
				saveReminderType(ReminderType.INTERVAL);
			}
			else if (id == R.id.app_settings_reminder_type_none)
			{
				saveReminderType(null);
			}
			else if (id == R.id.app_settings_reminder_type_smart_cupsize)
			{
				// Request code 1024 is the one onActivityResult checks for a finished cup size
				// edit.
				Intent intent = IntakeActivity.createIntent(
						this, caller, System.currentTimeMillis(), false, 2);
				startActivityForResult(intent, 1024);
			}
			else if (id == R.id.app_settings_reminder_type_interval_minutes)
			{
				long intervalMinutes =
						ReminderSchedule.getIntervalMillisSafely(
								AppConfig.getTracker().getReminder());
				String title =
						getString(R.string.app_settings_reminder_type_interval_edit_minutes_title);
				String message =
						getString(R.string.app_settings_reminder_type_interval_edit_minutes_message);
				String hint = getString(
						R.string.app_settings_reminder_type_interval_edit_minutes_hint,
						getString(R.string.app_settings_reminder_type_interval_edit_minutes_unit));
				String numberSuffix = getString(
						R.string.app_settings_reminder_type_interval_edit_minutes_unit);

				NumberInputDialog inputDialog = new NumberInputDialog();
				Bundle arguments = new Bundle();
				// The prefill turns milliseconds into whole minutes, so 1,800,000 ms shows 30.
				// Entries are bounded to 1 through 1,440 minutes, one day. Request code 1 routes
				// the answer to onNumberEntered.
				arguments.putInt("numbertextinput.volume", (int) (intervalMinutes / 60000f));
				arguments.putInt("numbertextinput.min", 1);
				arguments.putInt("numbertextinput.max", 24 * 60);
				arguments.putString("numbertextinput.title", title);
				arguments.putString("numbertextinput.message", message);
				arguments.putString("numbertextinput.hint", hint);
				arguments.putString("numbertextinput.unit", numberSuffix);
				arguments.putInt("numbertextinput.requestcode", 1);
				inputDialog.setArguments(arguments);
				inputDialog.show(getSupportFragmentManager(), "interval_minutes_tag");
			}
			else if (id == R.id.app_settings_reminder_type_smart_edit)
			{
				// Both edit actions open the same profile and do nothing when there is none.
				if (reminderSettings != null)
				{
					UserProfileHelper.openProfile(this, reminderSettings, null);
				}
			}
			else if (id == R.id.app_settings_reminder_interval_edit)
			{
				if (reminderSettings != null)
				{
					UserProfileHelper.openProfile(this, reminderSettings, null);
				}
			}
		}
	}

	@Override
	public final void onMessage(c_2 snapshot)
	{
		DatabaseReference ref = snapshot.b;

		// Only changes whose path contains an rmdr or noti segment trigger a redraw and a
		// reschedule.
		if (AmountComparator.containsSegment(ref.getPath(), "rmdr")
				|| AmountComparator.containsSegment(ref.getPath(), "noti"))
		{
			updateRowsForType(
					ReminderSchedule.getReminderTypeSafely(
							AppConfig.getTracker().getReminder()));

			Bundle data = new Bundle();
			data.putBoolean("SCHEDULE_DRINK_REMINDER", true);
			getApplicationContext().startService(UpdatePeripheryService.createIntent(this, data));

			// RESULT_OK tells the calling screen that the reminder settings changed.
			setResult(RESULT_OK);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reminder_type);

		// setup toolbar
		ToolbarHelper.configure(
				(CoordinatorLayout) findViewById(R.id.app_layout_coordinator),
				false,
				(AppBarLayout) findViewById(R.id.app_layout_appbar),
				null);

		container = findViewById(R.id.app_reminder_type_container);

		smartRow = findViewById(R.id.app_settings_reminder_type_smart);
		smartIcon = smartRow.findViewById(R.id.app_settings_reminder_type_smart_button);
		smartTitle = smartRow.findViewById(R.id.app_reminder_type_smart_title);
		cupSizeView = smartRow.findViewById(R.id.app_settings_reminder_type_smart_cupsize);
		smartSummary = smartRow.findViewById(R.id.app_reminder_type_smart_summary);
		smartEditButton = smartRow.findViewById(R.id.app_settings_reminder_type_smart_edit);
		smartRow.setOnClickListener(this);
		// The cup size and minutes texts get their own listeners, so tapping them opens an editor
		// instead of selecting the row; their ids match branches in onClick.
		cupSizeView.setOnClickListener(this);

		intervalRow = findViewById(R.id.app_settings_reminder_type_interval);
		intervalIcon = intervalRow.findViewById(R.id.app_settings_reminder_type_interval_button);
		intervalTitle = intervalRow.findViewById(R.id.app_reminder_type_interval_title);
		intervalMinutesText = intervalRow.findViewById(R.id.app_settings_reminder_type_interval_minutes);
		intervalScheduleText = intervalRow.findViewById(R.id.app_reminder_type_interval_summary);
		intervalActionView = intervalRow.findViewById(R.id.app_settings_reminder_interval_edit);
		intervalRow.setOnClickListener(this);
		intervalMinutesText.setOnClickListener(this);

		noneRow = findViewById(R.id.app_settings_reminder_type_none);
		noneIcon = noneRow.findViewById(R.id.app_settings_reminder_type_none_button);
		noneTitle = noneRow.findViewById(R.id.app_reminder_type_none_title);
		noneRow.setOnClickListener(this);

		// Edit listeners are attached only when a profile exists, which matches the visibility
		// rules in updateRowsForType.
		reminderSettings = UserProfileHelper.getProfile(this);
		if (reminderSettings != null)
		{
			smartEditButton.setOnClickListener(this);
			intervalActionView.setOnClickListener(this);
		}

		Toolbar toolbar = findViewById(R.id.app_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.app_reminder_type_info_title);
			w_2.f(this, toolbar);
		}

		// Saved state is used first, then the launch extras; with neither, caller keeps the
		// default s.b.
		if (savedInstanceState == null)
		{
			savedInstanceState = getIntent() != null && getIntent().getExtras() != null
					? getIntent().getExtras()
					: null;
		}

		if (savedInstanceState == null)
		{
			caller = s.b;
		}
		else
		{
			caller = s.g(
					savedInstanceState.getInt("remindertype.caller", -1));
		}

		onPlayServicesOk();
	}

	/**
	 * The interval typed into the minutes dialog (request code 1) is stored in milliseconds;
	 * onMessage then redraws the rows and reschedules.
	 */
	@Override
	public final void onNumberEntered(int value, int requestCode)
	{
		if (requestCode == 1)
		{
			// The entered minutes are multiplied as a long, so 45 is stored as 2,700,000 ms.
			a_2.b(FirebaseAuth.getInstance().f)
					.child("prf")
					.child("rmdr")
					.child("intervalMillis")
					.setValue(value * 60000L);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{
			// The toolbar's up arrow behaves like the back button.
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		onLicensePaused();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1024 && resultCode == RESULT_OK)
		{
			// After a successful cup size edit, the stored type is set to code 1 unless it is
			// already SMART.
			if (ReminderSchedule.getReminderTypeSafely(
					AppConfig.getTracker().getReminder())
					!= ReminderType.SMART)
			{
				a_2.b(FirebaseAuth.getInstance().f)
						.child("prf")
						.child("rmdr")
						.child("typ")
						.setValue(1);
			}
		}

		// super must still run, because ComponentActivity dispatches results for launchers
		// registered with registerForActivityResult, such as intakeLauncher, from here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
