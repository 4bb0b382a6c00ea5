/*
 * Shows whether reminder notifications can be posted and offers two buttons to act on that.
 * onCreate inflates the layout and looks up its five child views by hand into a
 * ReminderPermissionBinding. It then reads back the caller extra written by createIntent and sets
 * the initial on or off state. updatePermissionState swaps the icon and texts between the two
 * states. The two result launchers pass permission-request and settings-screen results to
 * PermissionResultHandler under selectors 0 and 1.
 */
package com.zalrano.hydrocoach.ui.reminder;

import app.util.AmountComparator;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.firebase.database.DatabaseReference;
import P5.c_2;
import databinding.ReminderPermissionBinding;
import listeners.PermissionClickListener;
import listeners.PermissionResultHandler;
import app.prefs.AppPreferences;
import app.runtime.AppConfig;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.ui.LicensedActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.s;

public class ReminderPermissionActivity extends LicensedActivity
{
	public static final int DEFAULT_REQUEST_CODE = 0;

	public ReminderPermissionBinding binding;
	/**
	 * Registered during field initialisation, which AndroidX requires to happen before the
	 * activity is started. Registering later, for instance in a click handler, throws.
	 */
	public final ActivityResultLauncher notificationLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultHandler(this, 0));
	public final ActivityResultLauncher settingsLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultHandler(this, 1));

	public ReminderPermissionActivity()
	{
		super("ReminderPermissionActivity");
	}

	/**
	 * Stores the caller under reminderpermission.caller, the key onCreate reads back with -1 as
	 * its default.
	 */
	public static Intent createIntent(Context context, int caller)
	{
		Intent intent = new Intent(context, ReminderPermissionActivity.class);
		intent.putExtra("reminderpermission.caller", s.n(caller));
		return intent;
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
		ReminderSchedule.getReminderTypeSafely(AppConfig.getTracker().getReminder());
	}

	@Override
	public final void onMessage(c_2 snapshot)
	{
		DatabaseReference ref = snapshot.b;

		if (!AmountComparator.containsSegment(ref.getPath(), "rmdr"))
		{
			AmountComparator.containsSegment(ref.getPath(), "noti");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflated without a parent. The root is cast to FrameLayout below, so the layout must
		// keep a FrameLayout root or a ClassCastException follows.
		View view = getLayoutInflater().inflate(R.layout.reminder_permission, null, false);

		// id of the first child view that could not be found
		int missingId = R.id.app_reminder_permission_button_primary;
		// Before each lookup, missingId is moved to the view being tried, so a null result names
		// exactly that view. For example, a missing icon reports app_reminder_permission_icon.
		Button primaryButton =
				(Button) com.bumptech.glide.d_2.g(view, R.id.app_reminder_permission_button_primary);
		if (primaryButton != null)
		{
			missingId = R.id.app_reminder_permission_button_secondary;
			Button secondaryButton =
					(Button) com.bumptech.glide.d_2.g(view, R.id.app_reminder_permission_button_secondary);
			if (secondaryButton != null)
			{
				missingId = R.id.app_reminder_permission_icon;
				ImageView iconView =
						(ImageView) com.bumptech.glide.d_2.g(view, R.id.app_reminder_permission_icon);
				if (iconView != null)
				{
					missingId = R.id.app_reminder_permission_summary;
					TextView summaryView =
							(TextView) com.bumptech.glide.d_2.g(view, R.id.app_reminder_permission_summary);
					if (summaryView != null)
					{
						missingId = R.id.app_reminder_permission_title;
						TextView titleView =
								(TextView) com.bumptech.glide.d_2.g(view, R.id.app_reminder_permission_title);
						if (titleView != null)
						{
							FrameLayout root = (FrameLayout) view;
							binding = new ReminderPermissionBinding(
									root, primaryButton, secondaryButton, iconView, summaryView, titleView, 6);
							setContentView(root);

							// Without saved state the launching intent's extras are used, so the
							// caller is found both on first start and after recreation.
							if (savedInstanceState == null)
							{
								savedInstanceState =
										getIntent() != null && getIntent().getExtras() != null
												? getIntent().getExtras()
												: null;
							}

							if (savedInstanceState != null)
							{
								s.g(savedInstanceState.getInt("reminderpermission.caller", -1));
							}

							((Button) binding.primaryButton).setOnClickListener(new PermissionClickListener(this, 0));
							((Button) binding.secondaryButton).setOnClickListener(new PermissionClickListener(this, 1));

							// Before API 33 (TIRAMISU), posting notifications needs no runtime
							// permission, so the granted state is shown straight away.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
							{
								AppPreferences preferences = AppPreferences.getInstance(this);
								// The flag is cached lazily from shared preferences, false when it
								// was never written, and that value picks the state shown.
								if (preferences.notificationPermissionDialogShown == null)
								{
									preferences.notificationPermissionDialogShown =
											preferences.sharedPreferences.getBoolean(
													"notificationPermissionSystemDialogShown", false);
								}

								updatePermissionState(preferences.notificationPermissionDialogShown);
							}
							else
							{
								updatePermissionState(true);
							}

							onPlayServicesOk();
							// Returning here skips the exception below, which only runs when a
							// view lookup failed.
							return;
						}
					}
				}
			}
		}
		// Resolves the id to its resource name for the message, so a layout missing any of the
		// five views ends onCreate with a NullPointerException.
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		onLicensePaused();
	}

	/**
	 * true shows the on icon, title and summary and a done label on the primary button; false
	 * shows the off resources and the request label. Needs binding, so it can only run after
	 * onCreate has built it.
	 */
	public final void updatePermissionState(boolean permissionGranted)
	{
		if (permissionGranted)
		{
			((ImageView) binding.icon).setImageResource(R.drawable.drawable_ic_notifications_on_24dp);
			((TextView) binding.title).setText(R.string.app_reminder_permission_title_on);
			((TextView) binding.summary).setText(R.string.app_reminder_permission_summary_on);
			((Button) binding.primaryButton).setText(R.string.app_reminder_permission_done);
		}
		else
		{
			((ImageView) binding.icon).setImageResource(R.drawable.drawable_ic_notifications_off_24dp);
			((TextView) binding.title).setText(R.string.app_reminder_permission_title_off);
			((TextView) binding.summary).setText(R.string.app_reminder_permission_summary_off);
			((Button) binding.primaryButton).setText(R.string.app_reminder_permission_button);
		}
	}
}
