/*
 * Runs the two actions posted by the watch's reminder notification, one intent at a time on the
 * IntentService worker thread. DISMISS removes the account's drink-notification data item.
 * ADD_DRINK_LOG writes a new drink-log data item from the cup extras, then removes the
 * notification item, then cancels notification 3 and shows a success ConfirmationActivity. Each
 * later step runs only if the one before it succeeded.
 */
package com.zalrano.hydrocoach.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.a.DrinkLogPath;
import com.zalrano.hydrocoach.share.a.DrinkNotificationPath;
import com.zalrano.hydrocoach.share.b.Logger;
import com.zalrano.hydrocoach.share.b.RandomIds;
import com.zalrano.hydrocoach.util.DataLayerUtils;
import com.zalrano.hydrocoach.util.GoogleApiClientUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

public class WearSyncServiceOnWatch extends IntentService
{
	private GoogleApiClient googleApiClient;

	/**
	 * A constructor is required, and must call the super <code>IntentService(String)</code>
	 * constructor with a name for the worker thread.
	 */
	public WearSyncServiceOnWatch()
	{
		super("WearSyncServiceOnWatch");
	}

	/**
	 * Constructor with a custom name for the worker thread
	 */
	public WearSyncServiceOnWatch(final String s)
	{
		super(s);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Only builds the client; onHandleIntent needs GoogleApiClientUtils.ensureConnected to
		// return true before any Data API call.
		googleApiClient = new GoogleApiClient.Builder(this)
			.addApi(Wearable.API)
			.b();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(googleApiClient != null)
		{
			googleApiClient.c();
		}
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// A missing intent, client or action, or a failed connection, ends this intent with a log
		// entry and no change to the data.
		if (intent == null || googleApiClient == null ||
			TextUtils.isEmpty(intent.getAction()) || !GoogleApiClientUtils.ensureConnected(googleApiClient))
		{
			Logger.error("WearSyncServiceOnWatch", "failed onHandleIntent on watch");
		}
		else
		{
			final String intentAction = intent.getAction();
			// The account name chooses both data-item paths below; loadAccountName falls back to
			// "guest".
			final String account = DataLayerUtils.loadAccountName(googleApiClient);

			if("com.zalrano.hydrocoach.wear.drinknotification.DISMISS".equals(intentAction))
			{
				// The URI has the wear scheme and no node authority, so it names the path without
				// picking a particular node.
				Uri uri = new Uri.Builder().scheme("wear").path(DrinkNotificationPath.drinkNotificationPath(account)).build();
				Logger.debug("WearSyncServiceOnWatch", "Deleting Uri on watch: " + uri.toString());
				DataApi.DeleteDataItemsResult dataItemResult =
					(DataApi.DeleteDataItemsResult) Wearable.DataApi.b(googleApiClient, uri).a();
				if (!dataItemResult.a().e())
				{
					Logger.error("WearSyncServiceOnWatch", "ACTION_DISMISS: failed to delete DataItem on watch");
				}
			}
			else if("com.zalrano.hydrocoach.wear.drinknotification.ADD_DRINK_LOG".equals(intentAction))
			{
				// add drink to phone
				final long intakeDateAndTime = System.currentTimeMillis();
				final PutDataMapRequest putDataMapRequest =
					PutDataMapRequest.a(DrinkLogPath.drinkLogsPathForRange(account, intakeDateAndTime, RandomIds.nextId()));

				final DataMap dataMap = putDataMapRequest.a();
				// A missing int extra becomes -1 and a missing title becomes null, so a bare
				// intent still produces a log with -1 values.
				dataMap.a("amount", intent.getIntExtra("amount", -1));
				dataMap.a("color", intent.getIntExtra("color", -1));
				dataMap.a("cup_theme_id", intent.getIntExtra("cup_theme_id", -1));
				dataMap.a("cup_type_id", intent.getIntExtra("cup_type_id", -1));
				dataMap.a("title", intent.getStringExtra("title"));
				dataMap.a("max_amount_ml", intent.getIntExtra("max_amount_ml", -1));
				dataMap.a("max_amount_floz", intent.getIntExtra("max_amount_floz", -1));
				dataMap.a("hydration_factor", intent.getIntExtra("hydration_factor", -1));
				dataMap.a("intake_date_time", intakeDateAndTime);

				DataApi.DataItemResult putDataItemResult =
					(DataApi.DataItemResult) Wearable.DataApi.putDataItem(
						googleApiClient,
						putDataMapRequest.b())
						.a();
				if (!putDataItemResult.a().e())
				{
					Logger.error("WearSyncServiceOnWatch", "ACTION_ADD_DRINK_LOG: failed to add DataItem on watch");
				}
				else
				{
					// Delete notification at phone
					final Uri uri = new Uri.Builder().scheme("wear").path(DrinkNotificationPath.drinkNotificationPath(account)).build();
					Logger.debug("WearSyncServiceOnWatch", "Deleting Uri on watch: " + uri.toString());
					// The reminder item is removed only after the drink log has been stored, so a
					// failed write leaves the reminder in place.
					DataApi.DeleteDataItemsResult dataItemResult =
						(DataApi.DeleteDataItemsResult) Wearable.DataApi.b(googleApiClient, uri).a();
					if (!dataItemResult.a().e())
					{
						Logger.error("WearSyncServiceOnWatch", "ACTION_DISMISS: failed to delete DataItem on watch");
					}
					else
					{
						// Open confirm activity on watch
						final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
						// Cancelled here because the listener service skips deletes made by this
						// watch. Id 3 is the id that showReminderNotification posts under.
						notificationManager.cancel(3);

						final Intent confIntent = new Intent(this, ConfirmationActivity.class);
						confIntent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
						// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
						confIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(confIntent);
					}
				}
			}
		}
	}
}
