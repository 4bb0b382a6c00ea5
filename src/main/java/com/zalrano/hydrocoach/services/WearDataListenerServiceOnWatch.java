/*
 * Turns drink-reminder data items that arrive over the Wearable data layer into a watch
 * notification, and removes that notification when the item is deleted. onDataChanged looks up the
 * local node id and the account name. For each event whose path equals that account's
 * drink-notification path, it either calls showReminderNotification or cancels notification id 3.
 * The notification's cup actions and its cancel intent target WearSyncServiceOnWatch, which writes
 * back to the same data layer. The client field is built in onCreate and used by every data-layer
 * call in onDataChanged.
 */
package com.zalrano.hydrocoach.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalrano.hydrocoach.MainActivity;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.a.DrinkNotificationPath;
import com.zalrano.hydrocoach.share.utils.AccountValidator;
import com.zalrano.hydrocoach.share.b.HydrationMath;
import com.zalrano.hydrocoach.share.b.Logger;
import com.zalrano.hydrocoach.share.b.UnitLabels;
import com.zalrano.hydrocoach.share.b.b.Cup;
import com.zalrano.hydrocoach.share.b.b.IntakeIconRenderer;
import com.zalrano.hydrocoach.util.DataLayerUtils;
import com.zalrano.hydrocoach.util.GoogleApiClientUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

public class WearDataListenerServiceOnWatch extends WearableListenerService
{
	/**
	 * Created in onCreate; onDataChanged skips all work while it is null.
	 */
	private GoogleApiClient googleApiClient;

	/**
	 * Builds and posts notification id 3 from one reminder DataMap. It carries the title, the
	 * content, a mascot image picked by the reminder level, an action that opens MainActivity, up
	 * to two cup actions and an intent aimed at the DISMISS action of WearSyncServiceOnWatch.
	 * Posting under a fixed id replaces a reminder already shown instead of stacking a second one.
	 */
	private void showReminderNotification(final DataMap reminderData)
	{
		final String title = reminderData.d("title");
		final String content = reminderData.d("content");
		final int reminderLevel = reminderData.c("drink_reminder_level");
		final int unitType = reminderData.c("unit_type_id");

		// Both cups are read from prefixed keys ("first_…" and "second_…"). A cup whose sizeId
		// comes out as -1 gets no action below, so the sender can offer zero, one or two cups.
		final Cup cup1 = new Cup(reminderData.b("first_cup_size_id", -1), reminderData.b("first_cup_amount", -1),
			reminderData.d("first_cup_title"), reminderData.b("first_is_favorit"), reminderData.b("first_cup_cup_type_id", -1),
			reminderData.b("first_cup_cup_theme_id", -1), reminderData.b("first_cup_max_amount_ml", -1),
			reminderData.b("first_cup_max_amount_floz", -1), reminderData.b("first_cup_color", -1),reminderData.b("first_cup_hydration_factor", -1),
			reminderData.b("first_cup_use_count", -1));
		final Cup cup2 = new Cup(reminderData.b("second_cup_size_id", -1), reminderData.b("second_cup_amount", -1),
			reminderData.d("second_cup_title"), reminderData.b("second_is_favorit"), reminderData.b("second_cup_cup_type_id", -1),
			reminderData.b("second_cup_cup_theme_id", -1), reminderData.b("second_cup_max_amount_ml", -1),
			reminderData.b("second_cup_max_amount_floz", -1), reminderData.b("second_cup_color", -1),reminderData.b("second_cup_hydration_factor", -1),
			reminderData.b("second_cup_use_count", -1));

		final NotificationCompat.Builder builder =
			new NotificationCompat.Builder(this)
			.a(R.mipmap.ic_launcher)
			.a((CharSequence) title)
			.b(content)
			.setVibrate(new long[] { 1000, 1000 })
			.a("alarm")
			.b(0);
		final NotificationCompat.WearableExtender wearableExtender =
			new NotificationCompat.WearableExtender().a(HydrationMath.mascotBitmap(this, reminderLevel));

		// Build an intent that opens the drink input screen
		final Intent inputIntent = new Intent(this, MainActivity.class);
		// Start-position extras for MainActivity. FLAG_ACTIVITY_NEW_TASK is needed because the
		// activity is launched from outside an activity context.
		inputIntent.putExtra("STARTUP_ROW", 0);
		inputIntent.putExtra("STARTUP_COLUMN", 2);
		inputIntent.putExtra("FROM_NOTIFICATION", true);
		inputIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PendingIntent pendingInputIntent;
		pendingInputIntent = PendingIntent.getActivity(this, 4, inputIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationCompat.Action.Builder inputActionBuilder = new NotificationCompat.Action.Builder(
			R.drawable.action_wear_add,
			getResources().getString(R.string.open_drink_input_screen_action_title),
			pendingInputIntent);
		wearableExtender.addAction(inputActionBuilder.a());

		// The extras copy every cup field except sizeId, the favourite flag and the use count.
		// WearSyncServiceOnWatch reads them under the same key names.
		if (cup1.sizeId != -1)
		{
			// Build an intent for DRINK_LOG from CUP if possible
			final Intent addDrinkLogIntent1 = new Intent(this, WearSyncServiceOnWatch.class);
			addDrinkLogIntent1.setAction("com.zalrano.hydrocoach.wear.drinknotification.ADD_DRINK_LOG");
			addDrinkLogIntent1.putExtra("amount", cup1.amount);
			addDrinkLogIntent1.putExtra("color", cup1.color);
			addDrinkLogIntent1.putExtra("cup_theme_id", cup1.cupThemeId);
			addDrinkLogIntent1.putExtra("cup_type_id", cup1.cupTypeId);
			addDrinkLogIntent1.putExtra("title", cup1.title);
			addDrinkLogIntent1.putExtra("max_amount_ml", cup1.maxAmountMl);
			addDrinkLogIntent1.putExtra("max_amount_floz", cup1.maxAmountFloz);
			addDrinkLogIntent1.putExtra("hydration_factor", cup1.hydrationFactor);
			final PendingIntent pendingAddIntent1;
			// Request code 5 (6 for the second cup) keeps the two cup PendingIntents apart.
			// Android compares PendingIntents without their extras, so with one shared code
			// FLAG_UPDATE_CURRENT would overwrite the first cup's amount with the second's.
			pendingAddIntent1 = PendingIntent.getService(this, 5, addDrinkLogIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
			final NotificationCompat.Action.Builder addActionBuilder1 = new NotificationCompat.Action.Builder(
				IntakeIconRenderer.getCupIconResId(this, unitType, cup1, false, true),
				UnitLabels.formatUnit(cup1.amount, unitType),
				pendingAddIntent1);
			wearableExtender.addAction(addActionBuilder1.a());
		}
		if (cup2.sizeId != -1)
		{
			// Build an intent for DRINK_LOG from CUP if possible
			final Intent addDrinkLogIntent2 = new Intent(this, WearSyncServiceOnWatch.class);
			addDrinkLogIntent2.setAction("com.zalrano.hydrocoach.wear.drinknotification.ADD_DRINK_LOG");
			addDrinkLogIntent2.putExtra("amount", cup2.amount);
			addDrinkLogIntent2.putExtra("color", cup2.color);
			addDrinkLogIntent2.putExtra("cup_theme_id", cup2.cupThemeId);
			addDrinkLogIntent2.putExtra("cup_type_id", cup2.cupTypeId);
			addDrinkLogIntent2.putExtra("title", cup2.title);
			addDrinkLogIntent2.putExtra("max_amount_ml", cup2.maxAmountMl);
			addDrinkLogIntent2.putExtra("max_amount_floz", cup2.maxAmountFloz);
			addDrinkLogIntent2.putExtra("hydration_factor", cup2.hydrationFactor);
			final PendingIntent pendingAddIntent2;
			pendingAddIntent2 = PendingIntent.getService(this, 6, addDrinkLogIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			final NotificationCompat.Action.Builder addActionBuilder2 = new NotificationCompat.Action.Builder(
				IntakeIconRenderer.getCupIconResId(this, unitType, cup2, false, true),
				UnitLabels.formatUnit(cup2.amount, unitType),
				pendingAddIntent2);
			wearableExtender.addAction(addActionBuilder2.a());
		}

		// add extender to builder
		builder.extend(wearableExtender);

		// Build an intent for an action to cancel the alarm.
		final Intent cancelIntent = new Intent(this, WearSyncServiceOnWatch.class);
		// DISMISS makes WearSyncServiceOnWatch delete the reminder data item. Request code 7 keeps
		// this intent apart from the cup intents, which target the same service.
		cancelIntent.setAction("com.zalrano.hydrocoach.wear.drinknotification.DISMISS");
		final PendingIntent pendingCancelIntent;
		pendingCancelIntent = PendingIntent.getService(this, 7, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Attach the intent that dismisses the reminder
		builder.a(pendingCancelIntent);

		// Issue the notification
		final int notificationId = 3;
		final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.notify(notificationId, builder.b());
	}

	/**
	 * A null buffer is only logged. Otherwise events are handled only when the client exists, the
	 * buffer check passes and GoogleApiClientUtils.ensureConnected returns true. Any other case is
	 * logged in the final else branch.
	 */
	@Override
	public void onDataChanged(final DataEventBuffer dataEvents)
	{
		if (dataEvents == null)
		{
			Logger.error("DataListenerServiceOnWatch", "failed onDataChanged on watch - dataEvents NULL");
		}
		else if (googleApiClient != null &&
			dataEvents.b() > 0 && GoogleApiClientUtils.ensureConnected(googleApiClient))
		{
			// find local node
			String localNodeId = "-1";
			// Looks up this watch's node id so that items the watch wrote itself can be skipped.
			// If the lookup fails, the id stays "-1", and only an item authority of exactly "-1"
			// would then be suppressed.
			final NodeApi.GetLocalNodeResult nodeInfo = (NodeApi.GetLocalNodeResult) Wearable.NodeApi.a(googleApiClient).a();
			if (nodeInfo.a().e())
			{
				final Node node = nodeInfo.b();
				localNodeId = node.a();
			}
			else
			{
				Logger.error("DataListenerServiceOnWatch", "error requesting local node on phone");
			}

			// loadAccountName never returns null or empty; it falls back to "guest" when the
			// account item is missing.
			final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
			final String account = DataLayerUtils.loadAccountName(googleApiClient);

			// Events are handled only when AccountValidator accepts the account; otherwise the
			// whole batch is just logged.
			if (AccountValidator.isValidAccount(account))
			{
				for (DataEvent event : events)
				{
					Uri uri = event.b().b();
					String path = uri.getPath();

					if (event.c() == DataEvent.TYPE_CHANGED)
					{
						// The authority of a data item URI is the id of the node that wrote it.
						// Items written by this watch, such as the drink log that
						// WearSyncServiceOnWatch puts, are skipped, so only writes from other
						// nodes cause a reaction.
						if (uri.getAuthority().equals(localNodeId))
						{
							Logger.debug("DataListenerServiceOnWatch", "suppress local change on watch for " + path);
							continue;
						}

						Logger.debug("DataListenerServiceOnWatch", "DataItem changed on watch: " + path);

						// If the DataItem URI matches, display the changed DataItem
						if (DrinkNotificationPath.drinkNotificationPath(account).equals(path))
						{
							// Show the content of data item as notification
							DataMap reminderData = DataMapItem.fromDataItem(event.b()).a();
							// Only a changed item at the account's drink-notification path
							// produces a notification; other paths are logged and ignored.
							showReminderNotification(reminderData);
						}
					}
					else if (event.c() == DataEvent.TYPE_DELETED)
					{
						Logger.debug("DataListenerServiceOnWatch", "DataItem deleted on watch: " + path);

						// Deletes made on this watch are skipped here. When WearSyncServiceOnWatch
						// deletes the reminder item, it therefore cancels notification 3 itself.
						if (uri.getAuthority().equals(localNodeId))
						{
							Logger.debug("DataListenerServiceOnWatch", "suppress local delete on watch for " + path);
							continue;
						}

						// If the DataItem URI matches, dismiss reminder
						if (DrinkNotificationPath.drinkNotificationPath(account).equals(path))
						{
							NotificationManager notificationManager =
								(NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
							// Id 3 matches the id used by showReminderNotification, so a deletion
							// from another node clears the reminder on the watch.
							notificationManager.cancel(3);
						}
					}
				}

				dataEvents.d_();
			}
			else
			{
				Logger.error("DataListenerServiceOnWatch", "user not authenticated on watch");
			}
		}
		else
		{
			Logger.error("DataListenerServiceOnWatch", "failed onDataChanged on watch");
			dataEvents.d_();
		}
	}

	/**
	 * Both peer callbacks only log the peer node and change no state.
	 */
	@Override
    public void a(final Node peer)
    {
		Logger.debug("DataListenerServiceOnWatch", "onPeerConnected: " + peer);
    }

    @Override
    public void b(final Node peer)
    {
		Logger.debug("DataListenerServiceOnWatch", "onPeerDisconnected: " + peer);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

	    // Builds a client with only the Wearable API, once per service instance. onDataChanged
	    // still requires GoogleApiClientUtils.ensureConnected to return true before using it.
	    googleApiClient = new GoogleApiClient.Builder(this)
		    .addApi(Wearable.API)
		    .b();
	    googleApiClient.b();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

	    if (googleApiClient != null)
	    {
		    googleApiClient.c();
	    }
    }
}
