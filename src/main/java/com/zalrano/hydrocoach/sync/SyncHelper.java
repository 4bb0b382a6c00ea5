/*
 * Moves app data between the local content provider and a cloud entity backend, and also holds the
 * account sync switches and server-side deletion. A push reads the rows of each requested kind
 * that match SELECTION_TO_SYNC, plus the preferences entity, turns them into CloudEntity objects
 * and sends them with updateAll. updateSentEntities then writes the returned server ids and
 * timestamps back into those rows. A pull builds one CloudQuery per requested kind in
 * buildCloudQueries, bounded by the stored last-sync time, and updateLocalData upserts the results
 * keyed on server_id. The static mCloudBackend and mCredential are shared by every method, and
 * setupCloudBackend must have created them before any push, pull, subscription or delete reaches
 * the backend.
 */
package com.zalrano.hydrocoach.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrano.hydrocoach.backend.core.CloudBackendMessaging;
import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.backend.core.CloudQuery;
import com.zalrano.hydrocoach.backend.core.Filter;
import com.zalrano.hydrocoach.iap.IapProduct;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.intake.CupType;
import com.zalrano.hydrocoach.util.AccountUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.GoogleAnalyticsUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.RemindingTime;
import com.zalrano.hydrocoach.util.UnitConverter;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncHelper {
	/**
	 * Logging tag. Error paths log it with "_SYNC" appended, while most debug lines use the bare
	 * "_SYNC" tag.
	 */
	static final String TAG = LogUtils.makeLogTag(SyncHelper.class);

	private static final int LOCAL_VERSION_CURRENT = 1;

	/**
	 * Shared by every static method. It is only assigned in setupCloudBackend, which creates it
	 * once while it is still null and the account is not a guest. Methods that call it without
	 * first running setupCloudBackend need it to exist already.
	 */
	private static CloudBackendMessaging mCloudBackend;

	/**
	 * Set by the constructor. Every static method in the class takes its own Context parameter
	 * instead of reading this field.
	 */
	private Context mContext;

	/**
	 * Credential whose selected account name goes into every query's _createdBy filter, so each
	 * pull only sees entities created by the current account. It stays null until
	 * setupCloudBackend runs. Several methods call setupCloudBackend first when it is null or has
	 * no account name.
	 */
	private static GoogleAccountCredential mCredential;

	/**
	 * These two flags are distinct bits (1 and 2), so they can be combined with a bitwise OR and
	 * tested separately.
	 */
	public static final int FLAG_SYNC_LOCAL = 1;
	public static final int FLAG_SYNC_REMOTE = 1 << 1;

	// rows never sent to the server or changed locally after the last server update
	private final static String SELECTION_TO_SYNC = "(server_updated_at = 0 OR server_updated_at IS NULL OR "
		+ "(client_updated_at + 15000) > server_updated_at) AND "
		+ "sync_retries < " + ConstUtils.getSyncRetries();


	/**
	 * Only stores the context. All the sync work is done by the static methods, which do not
	 * depend on an instance.
	 */
	public SyncHelper(Context context) {
		mContext = context;
	}


	/**
	 * Marks the request as manual by writing into the caller's own Bundle, so that object is
	 * changed for the caller too. It then asks the framework to sync the given account for the
	 * app's provider authority. The other boolean keys in extras pass through unchanged.
	 */
	public static void requestManualSync(Account pAccount, Bundle extras) {
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		ContentResolver.requestSync(pAccount, "com.zalrano.hydrocoach.pro", extras);
	}

	/**
	 * Builds a fresh Bundle that carries only the initialize flag. Unlike requestManualSync, no
	 * kind keys are set, so this request selects no data kinds through extras.
	 */
	public static void requestInitialSync(Account pAccount) {
		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
		ContentResolver.requestSync(pAccount, "com.zalrano.hydrocoach.pro", extras);
	}

	/**
	 * Registers for messages on the "_broadcast" topic. mCloudBackend is used directly, so
	 * setupCloudBackend must already have created it. Each received message only fires a change
	 * notification on the drink-log URI; no data is read or written here, and observers are left
	 * to reload.
	 */
	public static void subscribeToBroadcast(Context context) {
		final ContentResolver contentResolver = context.getContentResolver();

		CloudCallbackHandler<String> handler = new CloudCallbackHandler<String>() {
			@Override
			public void onComplete(final String result) {

				LogUtils.LOGD("_SYNC", "result received: " + result);
				// The observer argument is null and the last argument is false, so the
				// notification is not sent to a specific observer and does not request a
				// sync-to-network.
				contentResolver.notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);

			}

			@Override
			public void onError(final IOException exception) {

				LogUtils.LOGE(TAG + "_SYNC", "cannot subscribe to broadcasting: " + exception.getMessage());

			}

		};
		mCloudBackend.subscribeToCloudMessage("_broadcast", handler, 100);
	}

	/**
	 * Same pattern as subscribeToBroadcast, but on the "_sync" topic. mCloudBackend must already
	 * exist. A message only tells drink-log observers to reload.
	 */
	public static void subscribeToSync(Context context) {
		final ContentResolver contentResolver = context.getContentResolver();

		CloudCallbackHandler<String> handler = new CloudCallbackHandler<String>() {
			@Override
			public void onComplete(final String result) {

				LogUtils.LOGD("_SYNC", "message received: " + result);
				contentResolver.notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);

			}

			@Override
			public void onError(final IOException exception) {

				LogUtils.LOGE(TAG + "_SYNC", "cannot subscribe to sync channel: " + exception.getMessage());

			}

		};
		mCloudBackend.subscribeToCloudMessage("_sync", handler, 100);
	}



	/**
	 * Pushes local changes asynchronously and then, unless skipRemote is set, pulls server
	 * changes. Unlike sendLocalChanges, there is no guest-account check here, and
	 * setupCloudBackend is not called, so mCloudBackend must already exist. extras chooses the
	 * kinds for both the push and the pull.
	 */
	public static void performSyncAsync(final Context context, final boolean skipRemote, final Bundle extras) {

		LogUtils.LOGD("_SYNC", "step into performSyncAsync()");

		// The connectivity check comes before any local query, so nothing is collected or sent
		// while offline.
		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		// getLocalChanges returns two lists in one map, "CloudEntity" and "SyncedIds". They are
		// parallel: the entity at position n belongs to the local row id at position n. The
		// unchecked casts rely on those two keys holding exactly those element types.
		Map<String, List<?>> changes = getLocalChanges(context, extras);
		List<CloudEntity> toUpdate = (List<CloudEntity>) changes.get("CloudEntity");

		// Final so that the callback below can hand the ids to updateSentEntities once the server
		// replies.
		final List<Integer> ids = (List<Integer>) changes.get("SyncedIds");

		CloudCallbackHandler<List<CloudEntity>> handler = new CloudCallbackHandler<List<CloudEntity>>() {
			@Override
			public void onComplete(final List<CloudEntity> results) {

				// The server ids are written back before the pull starts. updateLocalData matches
				// incoming entities by server_id, so if the pull ran first, a freshly created row
				// would still have no server_id; the update would match nothing and the pulled
				// copy would be inserted as a second row.
				updateSentEntities(context, results, ids);
				if(!skipRemote)
					queryDataFromServerAsync(context, extras);

			}

			// On a push failure only a log entry is written. The pull is not started, so a failed
			// push also skips remote changes for this run.
			@Override
			public void onError(final IOException exception) {
				LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.update failed", exception.getMessage(), exception);
			}

		};


		// When nothing is pending, the push is skipped entirely. The pull still runs directly,
		// unless skipRemote is set.
		if (toUpdate.size() > 0 && toUpdate != null) {
			LogUtils.LOGD("_SYNC", "execute updateAll to server");

			mCloudBackend.updateAll(toUpdate, handler);

		} else {
			LogUtils.LOGD("_SYNC", "no local changes detected");
			if (!skipRemote)
				queryDataFromServerAsync(context, extras);
		}
	}


	/**
	 * Synchronous counterpart of the push half of performSyncAsync. It blocks on updateAll and
	 * never pulls. It also refuses guest accounts. When the server rejects an entity for
	 * insufficient permission, it raises that entity's retry counter, so SELECTION_TO_SYNC
	 * eventually stops selecting it.
	 */
	public static void sendLocalChanges(Context context, Bundle extras) {
		LogUtils.LOGD("_SYNC", "step into sendLocalChanges()");

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		// Guest accounts have no server identity, so nothing is collected or sent for them.
		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return;
		}

		Map<String, List<?>> changes = getLocalChanges(context, extras);
		List<CloudEntity> toUpdate = (List<CloudEntity>) changes.get("CloudEntity");
		List<CloudEntity> updated = null;

		final List<Integer> ids = (List<Integer>) changes.get("SyncedIds");
		// The outer check covers both null and empty lists, so the inner size() > 0 test is always
		// true once reached.
		if(toUpdate != null && toUpdate.size() != 0) {
			if (toUpdate.size() > 0) {
				LogUtils.LOGD("_SYNC", "execute updateAll to server");

				try {
					// The blocking updateAll returns the server's copies. If it throws, updated
					// stays null, and nothing is written back to local rows in this run.
					updated = mCloudBackend.updateAll(toUpdate);
				} catch (Exception ex) {
					// Some exceptions carry no message, so a fixed text is logged in its place.
					String errMsg = ex.getMessage() == null ? "CloudBackend null": ex.getMessage();
					// Only a 401 whose error message names an insufficient-permission update is
					// treated as a rejection of one specific entity. Any other failure is just
					// logged, and the rows stay pending for the next run.
					if(ex instanceof GoogleJsonResponseException) {
						int statusCode = ((GoogleJsonResponseException) ex).getStatusCode();
						GoogleJsonError err = ((GoogleJsonResponseException) ex).getDetails();
						if (statusCode == 401) {
							if (err.getMessage().contains("Insufficient permission for updating a CloudEntity")) {
								// the rejected entity id stands between "CE:" and " of " in the message; count a failed retry for it
								String CURRENT_ENTITY_ID = err.getMessage().substring(err.getMessage().indexOf("CE:") + 3, err.getMessage().indexOf(" of "));
								// Declared outside the try so that the finally block can close a
								// cursor left open by an exception in any branch.
								Cursor c = null;
								try {
									// The kind is taken from the first of these substrings found
									// in the message, checked in this order: drink_logs,
									// cup_sizes, target_amounts, weights, lifestyles, weather,
									// preferences, is_premium.
									if (err.getMessage().contains("drink_logs")) {
										c = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										// The current count is read and then written back one
										// higher. A stored 2 becomes 3. If no row has that
										// server_id, the count starts at 0, and the update of 1
										// then matches no rows.
										int currentRetries = 0;
										if (c != null) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										// The drink-log update also carries the S Health
										// suppression flag that the other kinds leave out. All
										// kinds pass the sync-adapter and suppress-observer flags,
										// so this bookkeeping write is not treated as a user edit.
										context.getContentResolver().update(HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.DrinkLogs.CONTENT_URI))), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("cup_sizes")) {
										c = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										int currentRetries = 0;
										if (c != null) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.CupSizes.CONTENT_URI)), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("target_amounts")) {
										c = context.getContentResolver().query(HydrocoachContract.TargetAmounts.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										int currentRetries = 0;
										if (c != null) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.TargetAmounts.CONTENT_URI)), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("weights")) {
										c = context.getContentResolver().query(HydrocoachContract.Weights.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										int currentRetries = 0;
										if (c != null && c.getCount() > 0) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weights.CONTENT_URI)), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("lifestyles")) {
										c = context.getContentResolver().query(HydrocoachContract.Lifestyles.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										int currentRetries = 0;
										if (c != null) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Lifestyles.CONTENT_URI)), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("weather")) {
										c = context.getContentResolver().query(HydrocoachContract.Weather.CONTENT_URI, null, "server_id=?", new String[]{CURRENT_ENTITY_ID}, null);
										int currentRetries = 0;
										if (c != null) {
											if(c.moveToFirst())
												currentRetries = c.getInt(c.getColumnIndex("sync_retries"));
											c.close();
										}
										ContentValues values = new ContentValues();
										values.put("sync_retries", ++currentRetries);
										context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weather.CONTENT_URI)), values,
												"server_id=?", new String[]{CURRENT_ENTITY_ID});
									} else if(err.getMessage().contains("preferences")) {
										// Preferences and is_premium are not provider rows, so
										// their retry counters live in AccountPreferences.
										// getLocalChanges compares the preferences counter against
										// the limit, and sendIsPremium compares the is_premium
										// counter.
										AccountPreferences.getInstance(context).setPreferenceSyncRetries(AccountPreferences.getInstance(context).getPreferenceSyncRetries()+1);
									} else if(err.getMessage().contains("is_premium")) {
										AccountPreferences.getInstance(context).setIsPremiumSyncRetries(AccountPreferences.getInstance(context).getIsPremiumSyncRetries()+1);
									}
								} catch (Exception inner) {
									// Failures while updating a retry count are downgraded to a
									// warning. The outer error message below is still logged.
									LogUtils.LOGW("_SYNC", inner.getMessage());
								} finally {
									if(c!= null && !c.isClosed()) c.close();
								}
							}
						}
					}
					// Logged for every failure of updateAll, whether or not a retry counter was
					// raised.
					LogUtils.LOGW(TAG + "_SYNC", errMsg);
				}

			} else {
				LogUtils.LOGD("_SYNC", "no local changes detected");
			}

			// updated is only non-null when the blocking updateAll succeeded. The ids list lines
			// up with it because both came from the same getLocalChanges call.
			if(updated != null && updated.size() > 0) {
				LogUtils.LOGD("_SYNC", "sync to server completed with "+ updated.size() +" results");
				//save local copies of the sent entities with updated server information
				updateSentEntities(context, updated, ids);
			}

		} else {
			LogUtils.LOGD("_SYNC", "no local changes");
		}
	}

	/**
	 * Builds the pending-changes list for the kinds switched on in extras. The kinds are read in a
	 * fixed order: drink_logs, cup_sizes, target_amounts, weights, lifestyles, weather, then
	 * preferences. For every entity added to "CloudEntity", the matching local _id is appended to
	 * "SyncedIds" at the same position. The preferences entity gets -1, because it has no row.
	 */
	private static Map<String, List<?>> getLocalChanges(Context context, Bundle extras) {
		Map<String, List<?>> map = new HashMap<>();
		List<CloudEntity> toUpdate = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();

		// A kind missing from extras counts as false, so an empty Bundle collects nothing and
		// returns two empty lists.
		boolean isDrinkLogs = extras.getBoolean("drink_logs", false);
		boolean isCupsizes = extras.getBoolean("cup_sizes", false);
		boolean isTargetamounts = extras.getBoolean("target_amounts", false);
		boolean isSettings = extras.getBoolean("preferences", false);
		boolean isWeights = extras.getBoolean("weights", false);
		boolean isLifestyles = extras.getBoolean("lifestyles", false);
		boolean isWeather = extras.getBoolean("weather", false);


		if (isDrinkLogs) {
			// The provider applies SELECTION_TO_SYNC, which already drops rows whose retry count
			// has reached the limit. The cursor is closed in the finally block, even if building
			// an entity throws.
			Cursor c = context.getContentResolver().query(HydrocoachContract.DrinkLogs.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));
						// The SQL condition is checked again on the values as read. A row counts
						// as changed when its client time plus 15000 ms is later than the server
						// time. With client 100000 and server 110000, 115000 > 110000, so the row
						// is sent. With server 120000, it is skipped. A server time of 0 means the
						// row was never sent.
						if(serverUpdatedAt == 0 || (clientUpdatedAt + 15000L) > serverUpdatedAt ) {

							CloudEntity entity = new CloudEntity("drink_logs");
							entity.put("amount", c.getInt(c.getColumnIndex("amount")));
							// The millisecond columns are wrapped in DateTime, so the backend
							// receives them as timestamps rather than plain numbers.
							entity.put("intake_date_time", new DateTime(c.getLong(c.getColumnIndex("intake_date_time"))));
							entity.put("color", c.getInt(c.getColumnIndex("color")));
							entity.put("shealth_unique_id", c.getString(c.getColumnIndex("shealth_unique_id")));
							entity.put("shealth_sync_state", c.getInt(c.getColumnIndex("shealth_sync_state")));
							entity.put("shealth_create_time", new DateTime(c.getLong(c.getColumnIndex("shealth_create_time"))));
							entity.put("shealth_update_time", new DateTime(c.getLong(c.getColumnIndex("shealth_update_time"))));
							entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
							entity.put("client_updated_at", new DateTime(clientUpdatedAt));
							entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));
							entity.put("title", c.getString(c.getColumnIndex("title")));
							entity.put("hydration_factor", c.getInt(c.getColumnIndex("hydration_factor")));
							entity.put("max_amount_floz", c.getInt(c.getColumnIndex("max_amount_floz")));
							entity.put("max_amount_ml", c.getInt(c.getColumnIndex("max_amount_ml")));
							entity.put("cup_type_id", c.getInt(c.getColumnIndex("cup_type_id")));
							entity.put("cup_theme_id", c.getInt(c.getColumnIndex("cup_theme_id")));


							// The server identity fields are filled only for rows the server
							// already knows. A row with no server_id is sent without an id, so the
							// server treats it as a new entity, and its new id comes back to
							// updateSentEntities.
							String sid = c.getString(c.getColumnIndex("server_id"));
							if(sid != null && !sid.equals("")) {
								entity.setId(sid);
								entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
								entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
								entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
								entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
								entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
							}
							toUpdate.add(entity);
							// Appended right after the entity, so both lists keep the same length
							// and order.
							ids.add(c.getInt(c.getColumnIndex("_id")));
						}
					}
				} finally {
					c.close();
				}
			}
		}
		if (isCupsizes) {
			Cursor c = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));
						if(serverUpdatedAt == 0 || (clientUpdatedAt + 15000L)> serverUpdatedAt) {
							// Only rows with is_standard == 0 are pushed, so built-in cup sizes
							// never reach the server. A standard row adds neither an entity nor an
							// id, which keeps the two lists aligned.
							if(c.getInt(c.getColumnIndex("is_standard")) == 0) {
								CloudEntity entity = new CloudEntity("cup_sizes");
								entity.put("amount", c.getInt(c.getColumnIndex("amount")));
								entity.put("unit_type_id", c.getInt(c.getColumnIndex("unit_type_id")));
								entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
								entity.put("client_updated_at", new DateTime(clientUpdatedAt));
								entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));
								entity.put("title", c.getString(c.getColumnIndex("title")));
								entity.put("color", c.getInt(c.getColumnIndex("color")));
								entity.put("hydration_factor", c.getInt(c.getColumnIndex("hydration_factor")));
								entity.put("max_amount_floz", c.getInt(c.getColumnIndex("max_amount_floz")));
								entity.put("max_amount_ml", c.getInt(c.getColumnIndex("max_amount_ml")));
								entity.put("cup_type_id", c.getInt(c.getColumnIndex("cup_type_id")));
								entity.put("cup_theme_id", c.getInt(c.getColumnIndex("cup_theme_id")));
								entity.put("is_favorit", c.getInt(c.getColumnIndex("is_favorit")));
								entity.put("use_count", c.getInt(c.getColumnIndex("use_count")));
								String sid = c.getString(c.getColumnIndex("server_id"));
								if (sid != null && !sid.equals("")) {
									entity.setId(sid);
									entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
									entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
									entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
									entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
									entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
								}
								toUpdate.add(entity);
								ids.add(c.getInt(c.getColumnIndex("_id")));
							}
						}
					}
				} finally {
					c.close();
				}
			}
		}


		if (isTargetamounts) {
			Cursor c = context.getContentResolver().query(HydrocoachContract.TargetAmounts.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));

						if(serverUpdatedAt == 0 || (clientUpdatedAt + 15000L)> serverUpdatedAt) {
							CloudEntity entity = new CloudEntity("target_amounts");
							entity.put("amount", c.getInt(c.getColumnIndex("amount")));
							entity.put("weight_amount", c.getInt(c.getColumnIndex("weight_amount")));
							entity.put("weight_is_static", c.getInt(c.getColumnIndex("weight_is_static")));
							entity.put("lifestyle_amount", c.getInt(c.getColumnIndex("lifestyle_amount")));
							entity.put("lifestyle_is_static", c.getInt(c.getColumnIndex("lifestyle_is_static")));
							entity.put("weather_amount", c.getInt(c.getColumnIndex("weather_amount")));
							entity.put("weather_is_static", c.getInt(c.getColumnIndex("weather_is_static")));
							entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
							entity.put("client_updated_at", new DateTime(clientUpdatedAt));
							entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));

							String sid = c.getString(c.getColumnIndex("server_id"));
							if (sid != null && !sid.equals("")) {
								entity.setId(sid);
								entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
								entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
								entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
								entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
								entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
							}
							toUpdate.add(entity);
							ids.add(c.getInt(c.getColumnIndex("_id")));
						}
					}
				} finally {
					c.close();
				}
			}

		}

		if (isWeights) {
			Cursor c = context.getContentResolver().query(HydrocoachContract.Weights.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {

					while (c.moveToNext()) {

						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));
						if (serverUpdatedAt == 0 || (clientUpdatedAt + 15000L) > serverUpdatedAt) {

							CloudEntity entity = new CloudEntity("weights");
							entity.put("weight", c.getInt(c.getColumnIndex("weight")));

							entity.put("from_google_fit", c.getInt(c.getColumnIndex("from_google_fit")));
							entity.put("google_fit_time", new DateTime(c.getLong(c.getColumnIndex("google_fit_time"))));
							entity.put("from_shealth", c.getInt(c.getColumnIndex("from_shealth")));
							entity.put("shealth_time", new DateTime(c.getLong(c.getColumnIndex("shealth_time"))));
							entity.put("from_fitbit", c.getInt(c.getColumnIndex("from_fitbit")));
							entity.put("fitbit_time", new DateTime(c.getLong(c.getColumnIndex("fitbit_time"))));

							entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
							entity.put("client_updated_at", new DateTime(clientUpdatedAt));
							entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));

							String sid = c.getString(c.getColumnIndex("server_id"));
							if (sid != null && !sid.equals("")) {
								entity.setId(sid);
								entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
								entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
								entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
								entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
								entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
							}
							toUpdate.add(entity);
							ids.add(c.getInt(c.getColumnIndex("_id")));
						}
					}
				} finally {
					c.close();
				}
			}

		}


		if (isLifestyles) {
			Cursor c = context.getContentResolver().query(HydrocoachContract.Lifestyles.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));

						if(serverUpdatedAt == 0 || (clientUpdatedAt + 15000L) > serverUpdatedAt) {
							CloudEntity entity = new CloudEntity("lifestyles");
							entity.put("lifestyle", c.getInt(c.getColumnIndex("lifestyle")));

							entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
							entity.put("client_updated_at", new DateTime(clientUpdatedAt));
							entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));

							String sid = c.getString(c.getColumnIndex("server_id"));
							if (sid != null && !sid.equals("")) {
								entity.setId(sid);
								entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
								entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
								entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
								entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
								entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
							}
							toUpdate.add(entity);
							ids.add(c.getInt(c.getColumnIndex("_id")));
						}

					}
				} finally {
					c.close();
				}
			}

		}


		if (isWeather) {
			Cursor c = context.getContentResolver().query(HydrocoachContract.Weather.CONTENT_URI, null, SELECTION_TO_SYNC, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {

						long serverUpdatedAt = c.getLong(c.getColumnIndex("server_updated_at"));
						long clientUpdatedAt = c.getLong(c.getColumnIndex("client_updated_at"));
						if(serverUpdatedAt == 0 || (clientUpdatedAt + 15000L) > serverUpdatedAt) {
							CloudEntity entity = new CloudEntity("weather");
							entity.put("temperature", c.getInt(c.getColumnIndex("temperature")));
							entity.put("humidity", c.getInt(c.getColumnIndex("humidity")));

							entity.put("client_created_at", new DateTime(c.getLong(c.getColumnIndex("client_created_at"))));
							entity.put("client_updated_at", new DateTime(clientUpdatedAt));
							entity.put("is_deleted", c.getInt(c.getColumnIndex("is_deleted")));

							String sid = c.getString(c.getColumnIndex("server_id"));
							if (sid != null && !sid.equals("")) {
								entity.setId(sid);
								entity.setOwner(c.getString(c.getColumnIndex("server_owner")));
								entity.setCreatedAt(new Date(c.getLong(c.getColumnIndex("server_created_at"))));
								entity.setCreatedBy(c.getString(c.getColumnIndex("server_created_by")));
								entity.setUpdatedAt(new Date(c.getLong(c.getColumnIndex("server_updated_at"))));
								entity.setUpdatedBy(c.getString(c.getColumnIndex("server_updated_by")));
							}
							toUpdate.add(entity);
							ids.add(c.getInt(c.getColumnIndex("_id")));
						}
					}
				} finally {
					c.close();
				}
			}

		}



		// The preferences entity is gated by its own retry counter. That counter lives in
		// AccountPreferences, because SELECTION_TO_SYNC only applies to provider rows. Here a
		// counter equal to the limit still passes.
		if (isSettings && AccountPreferences.getInstance(context).getPreferenceSyncRetries() <= ConstUtils.getSyncRetries() ) {
			// lastSync is the server's last update time for the preferences entity, and last is
			// the local change time. The same 15-second rule as for rows decides whether to send.
			long lastSync = AccountPreferences.getInstance(context).getServerUpdatedAt();
			long last = AccountPreferences.getInstance(context).getUpdatedAt();

			Resources resources = context.getResources();

			// The sentinel value means the preferences have never reached the server, so they are
			// always sent. Otherwise, with last 50000 and lastSync 60000, 65000 > 60000 and they
			// are sent again.
			if(lastSync == -5364666000000L
			|| last + 15000L > lastSync) {

			CloudEntity entity = new CloudEntity("preferences");

			// Each value is stored under the same resource-string key that updateLocalData reads
			// back, so changing a key string affects both directions.
			entity.put(resources.getString(R.string.setup_done_pref_key), AccountPreferences.getInstance(context).isSetupDone());
			entity.put(resources.getString(R.string.email_for_promotion_pref_key), AccountPreferences.getInstance(context).doEmailForPromotion());
			entity.put(resources.getString(R.string.user_learned_pie_click_pref_key), AccountPreferences.getInstance(context).hasUserLearnedPieClick());
			entity.put(resources.getString(R.string.user_1_drink_log_pref_key), AccountPreferences.getInstance(context).has1DrinkLog());
			entity.put(resources.getString(R.string.user_20_drink_log_pref_key), AccountPreferences.getInstance(context).has20DrinkLog());
			entity.put(resources.getString(R.string.user_has_pie_clicked_pref_key), AccountPreferences.getInstance(context).hasUserClickedPie());
			entity.put(resources.getString(R.string.already_rated_pref_key), AccountPreferences.getInstance(context).getAlreadyRated());
			entity.put(resources.getString(R.string.already_google_plused_pref_key), AccountPreferences.getInstance(context).getAlreadyGooglePlused());
			entity.put(resources.getString(R.string.user_learned_day_of_week_reminding_pref_key), AccountPreferences.getInstance(context).hasUserLearnedDayOfWeekReminding());
			// The device's current locale is sent each time. updateLocalData never reads this key
			// back.
			entity.put(resources.getString(R.string.locale_pref_key), context.getResources().getConfiguration().locale.toString());

			entity.put(resources.getString(R.string.name_pref_key), AccountPreferences.getInstance(context).getName());
			entity.put(resources.getString(R.string.default_unit_type_pref_key), AccountPreferences.getInstance(context).getDefaultUnitTypeId());
			entity.put(resources.getString(R.string.weight_pref_key), AccountPreferences.getInstance(context).getWeight());
			entity.put(resources.getString(R.string.age_pref_key), AccountPreferences.getInstance(context).getAge());
			// The date of birth is sent as a DateTime built from its millisecond time.
			// updateLocalData ignores the sentinel value when reading it back.
			entity.put(resources.getString(R.string.day_of_birth_pref_key), new DateTime(AccountPreferences.getInstance(context).getDayOfBirth().getTime()));
			entity.put(resources.getString(R.string.lifestyle_pref_key), AccountPreferences.getInstance(context).getLifeStyle());
			entity.put(resources.getString(R.string.gender_pref_key), AccountPreferences.getInstance(context).getGender());
			entity.put(resources.getString(R.string.is_pregnant_pref_key), AccountPreferences.getInstance(context).getIsPregnant());
			entity.put(resources.getString(R.string.is_nursing_pref_key), AccountPreferences.getInstance(context).getIsNursing());


			entity.put(resources.getString(R.string.default_cupsize_id_pref_key), AccountPreferences.getInstance(context).getDefaultCupSizeId());
			entity.put(resources.getString(R.string.default_cupsize_amount_pref_key), AccountPreferences.getInstance(context).getDefaultCupSizeAmount());
			entity.put(resources.getString(R.string.default_cupsize_cup_theme_pref_key), AccountPreferences.getInstance(context).getDefaultCupTheme());
			entity.put(resources.getString(R.string.default_cupsize_cup_type_pref_key), AccountPreferences.getInstance(context).getDefaultCupType());
			entity.put(resources.getString(R.string.default_cupsize_max_amount_floz_pref_key), AccountPreferences.getInstance(context).getDefaultCupMaxAmountFlOz());
			entity.put(resources.getString(R.string.default_cupsize_max_amount_ml_pref_key), AccountPreferences.getInstance(context).getDefaultCupMaxAmountMl());
			entity.put(resources.getString(R.string.default_cupsize_color_pref_key), AccountPreferences.getInstance(context).getDefaultCupColor());

			entity.put(resources.getString(R.string.use_static_daily_amount_pref_key), AccountPreferences.getInstance(context).getUseStaticDailyAmount());
			entity.put(resources.getString(R.string.static_daily_amount_pref_key), AccountPreferences.getInstance(context).getStaticDailyAmount());
			entity.put(resources.getString(R.string.use_current_target_amount_pref_key), AccountPreferences.getInstance(context).getUseCurrentTargetAmount());

			entity.put(resources.getString(R.string.reminder_start_time_pref_key), AccountPreferences.getInstance(context).getReminderStartString());
			entity.put(resources.getString(R.string.reminder_end_time_pref_key), AccountPreferences.getInstance(context).getReminderEndString());
			// dayOfWeek runs 1 to 7, which matches the Calendar constants SUNDAY (1) through
			// SATURDAY (7). Every pass therefore hits exactly one case and writes that day's start
			// and end keys.
			for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {
				RemindingTime remindingTime = AccountPreferences.getInstance(context).getRemindingTime(dayOfWeek);
				switch (dayOfWeek) {
					case Calendar.SUNDAY:
						entity.put(resources.getString(R.string.sunday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.sunday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.MONDAY:
						entity.put(resources.getString(R.string.monday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.monday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.TUESDAY:
						entity.put(resources.getString(R.string.tuesday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.tuesday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.WEDNESDAY:
						entity.put(resources.getString(R.string.wednesday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.wednesday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.THURSDAY:
						entity.put(resources.getString(R.string.thursday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.thursday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.FRIDAY:
						entity.put(resources.getString(R.string.friday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.friday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
					case Calendar.SATURDAY:
						entity.put(resources.getString(R.string.saturday_reminder_start_time_pref_key), remindingTime.getStartTime());
						entity.put(resources.getString(R.string.saturday_reminder_end_time_pref_key), remindingTime.getEndTime());
						break;
				}
			}

			entity.put(resources.getString(R.string.show_status_info_pref_key), AccountPreferences.getInstance(context).getShowStatusInfo());
			entity.put(resources.getString(R.string.do_vibrate_pref_key), AccountPreferences.getInstance(context).getDoVibrate());
			entity.put(resources.getString(R.string.use_reminder_pref_key), AccountPreferences.getInstance(context).getUseReminder());
			entity.put(resources.getString(R.string.show_tips_pref_key), AccountPreferences.getInstance(context).getShowTips());
			entity.put(resources.getString(R.string.show_actions_pref_key), AccountPreferences.getInstance(context).getShowActions());
			entity.put(resources.getString(R.string.mute_reminder_pref_key), AccountPreferences.getInstance(context).getMuteReminder());
			entity.put(resources.getString(R.string.show_popup_pref_key), AccountPreferences.getInstance(context).getShowPopup());
			entity.put(resources.getString(R.string.remind_repeat_count_pref_key), AccountPreferences.getInstance(context).getRemindRepeatCount());
			entity.put(resources.getString(R.string.remind_delay_pref_key), AccountPreferences.getInstance(context).getRemindDelay());
			entity.put(resources.getString(R.string.rss_reader_do_show_notification_for_new_blog_post_pref_key), AccountPreferences.getInstance(context).getDoShowNotificationForNewBlogPost());
			entity.put(resources.getString(R.string.led_color_selected_pos_pref_key), AccountPreferences.getInstance(context).getLedColorSelectedPosition());



			// "-1" is the stored value for no server id yet. In that case the entity is sent
			// without identity fields, and the server creates it.
			String sid = AccountPreferences.getInstance(context).getServerId();
			if (sid != null && !sid.equals("-1")) {
				entity.setId(sid);
				entity.setOwner(AccountPreferences.getInstance(context).getServerOwner());
				entity.setCreatedAt(new Date(AccountPreferences.getInstance(context).getServerCreatedAt()));
				entity.setCreatedBy(AccountPreferences.getInstance(context).getServerCreatedBy());
				entity.setUpdatedAt(new Date(AccountPreferences.getInstance(context).getServerUpdatedAt()));
				entity.setUpdatedBy(AccountPreferences.getInstance(context).getServerUpdatedBy());
			}
			toUpdate.add(entity);
			// Placeholder id that keeps SyncedIds aligned with the entity list. updateSentEntities
			// still advances its index over it, but never uses it as a row id.
			ids.add(-1);
		}
	  }

		// Both lists are always present in the map, even when empty, so callers can read them
		// without a null check on the keys.
		map.put("CloudEntity", toUpdate);
		map.put("SyncedIds", ids);
		return map;
	}


	/**
	 * Writes the server's id, owner and timestamps into the local copies that were just pushed. It
	 * relies on results coming back in the same order as the sent list, because the nth result of
	 * a known kind is written to the row whose _id is ids.get(n). Kinds with no branch here, such
	 * as is_premium and cup_theme_purchases, neither write nor advance the index. That is why
	 * their callers can pass an empty id list.
	 */
	static void updateSentEntities(Context context, List<CloudEntity> results, List<Integer> ids) {
		ContentResolver resolver = context.getContentResolver();
		if(results != null && results.size() > 0) {

			// Advanced only inside a matched kind branch, so it counts the entities that had an id
			// slot in getLocalChanges.
			int i = 0;

			for (CloudEntity entity : results) {
				String kind = entity.getKindName();
				if (kind.equals("drink_logs")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					// Stored as epoch milliseconds, the same unit SELECTION_TO_SYNC compares
					// against client_updated_at.
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					// the suppress parameters keep this update from notifying observers and starting another sync
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.DrinkLogs.CONTENT_URI)))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					// The log line reads "amount" from the returned entity, so it expects the
					// server to echo the sent properties.
					LogUtils.LOGD("_SYNC", "result index " + i+": (amount = "+ entity.get("amount").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("cup_sizes")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					// Cup sizes, target amounts, weights, lifestyles and weather use the same
					// suppression flags as drink logs, except the S Health flag, which only drink
					// logs carry.
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.CupSizes.CONTENT_URI))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					LogUtils.LOGD("_SYNC", "result index " + i+": (amount = "+ entity.get("amount").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("target_amounts")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.TargetAmounts.CONTENT_URI))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					LogUtils.LOGD("_SYNC", "result index " + i+": (amount = " + entity.get("amount").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("weights")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weights.CONTENT_URI))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					LogUtils.LOGD("_SYNC", "result index " + i+": (weight = " + entity.get("weight").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("lifestyles")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Lifestyles.CONTENT_URI))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					LogUtils.LOGD("_SYNC", "result index " + i+": (lifestyle = " + entity.get("lifestyle").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("weather")) {
					ContentValues values = new ContentValues();
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());
					resolver.update(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.Weather.CONTENT_URI))), values, "_id=?", new String[]{String.valueOf(ids.get(i))});
					LogUtils.LOGD("_SYNC", "result index " + i+": (temperature = " + entity.get("temperature").toString() + ") \n" + entity.toString());
					i++;
				} else if (kind.equals("preferences")) {
					//persist it in the AccountPreferences
					AccountPreferences.getInstance(context).setServerId(entity.getId());
					AccountPreferences.getInstance(context).setServerOwner(entity.getOwner());
					AccountPreferences.getInstance(context).setServerCreatedAt(entity.getCreatedAt().getTime());
					AccountPreferences.getInstance(context).setServerCreatedBy(entity.getCreatedBy());
					AccountPreferences.getInstance(context).setServerUpdatedAt(entity.getUpdatedAt().getTime());
					AccountPreferences.getInstance(context).setServerUpdatedBy(entity.getUpdatedBy());

					LogUtils.LOGD("_SYNC", "result index " + i + "\n" + entity.toString());
					i++;
				}
			}

		} else {
			LogUtils.LOGD("_SYNC", "sync to server completed, result = null");
		}
	}

	/**
	 * Issues one asynchronous list call per query from buildCloudQueries. That method creates the
	 * backend when needed. The callback stores whatever each call returns. The connectivity and
	 * guest checks return before any query is built.
	 */
	public static void queryDataFromServerAsync(final Context context, Bundle extras) {
		LogUtils.LOGD("_SYNC", "step into queryDataFromServerAsync()");

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return;
		}

		// One handler serves every query. Since each query asks for one kind, the kind of a result
		// set is taken from its first entity. An empty or null result is skipped, which also means
		// the kind is unknown.
		CloudCallbackHandler<List<CloudEntity>> handler = new CloudCallbackHandler<List<CloudEntity>>() {
			@Override
			public void onComplete(final List<CloudEntity> results) {

				if (results != null && results.size() > 0) {
					String kind = results.get(0).getKindName();
					updateLocalData(context, results, kind);
				}

			}

			@Override
			public void onError(final IOException exception) {

				LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.list failed", exception.getMessage(), exception);

			}


		};

		// All queries are started together, so their results may be stored in any order.
		// lastSynced is never updated on this path, so the next pull uses the same time bound.
		for(CloudQuery i : buildCloudQueries(context, extras)) {
			mCloudBackend.list(i, handler);
		}

	}

	/**
	 * Blocking pull. Each query from buildCloudQueries is run in turn and its results are stored
	 * right away. lastSynced advances only when the whole run succeeded. The time taken by the
	 * very first sync is reported to analytics.
	 */
	public static void queryDataFromServer(Context context, Bundle extras) {
		LogUtils.LOGD("_SYNC", "step into queryDataFromServer() from server");

		// Captured before any query runs, so it is the value stored as lastSynced.
		final long start = System.currentTimeMillis();
		boolean isFirstSync = false;
		// The sentinel lastSynced value marks an account that has never completed a pull. The flag
		// is read before the early returns, but it only matters at the end of the method.
		if(AccountPreferences.getInstance(context).getLastSynced() == -5364666000000L) {//if its the very first sync
			isFirstSync = true;
		}

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return;
		}

		boolean anySucceeded = false, anyFailed = false;
		// The queries are independent. A failing one is logged and skipped, and the loop continues
		// with the next kind.
		for(CloudQuery i : buildCloudQueries(context, extras)) {


			List<CloudEntity> c = null;
			try {
				// mCredential is non-null here for non-guest accounts, because buildCloudQueries
				// has already run setupCloudBackend when needed.
				LogUtils.LOGD("_SYNC", "execute cloud query (where created_by=" + mCredential.getSelectedAccountName() + ")");
				c = mCloudBackend.list(i);
				anySucceeded = true;
			} catch (Exception ex) {

				LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.list failed", ex.getMessage(), ex);
				anyFailed = true;
				continue;
			}
			// The kind comes from the first entity, which is correct because each query asks for a
			// single kind.
			if (c != null && c.size() > 0) {
				updateLocalData(context, c, c.get(0).getKindName());
			}
		}
		// With three queries, if one throws, lastSynced keeps its old value, and the next run asks
		// for everything newer than that again. The run's start time is stored rather than its
		// end, so entities changed on the server during the run still have _updatedAt later than
		// it and are picked up next time.
		if(anySucceeded && !anyFailed)
			AccountPreferences.getInstance(context).setLastSynced(start);
		// Only the first successful or failed run after the sentinel is timed. Once lastSynced has
		// been stored, later runs skip this.
		if(isFirstSync)
			GoogleAnalyticsUtils.getInstance(context).reportTiming(context.getString(R.string.sync_category), context.getString(R.string.initial_sync), System.currentTimeMillis()-start, null);
	}

	/**
	 * Creates the backend if needed, then builds one query per kind switched on in extras. The
	 * order is: preferences, drink_logs, cup_sizes, target_amounts, is_premium, weights,
	 * lifestyles, weather. The is_premium query is added whenever no premium server id is stored,
	 * whatever extras says. Every query is limited to entities created by the current account, and
	 * after the first sync also to those updated since lastSynced.
	 */
	private static List<CloudQuery> buildCloudQueries(Context context, Bundle extras) {

		List<CloudQuery> bundles = new ArrayList<CloudQuery>();
		// The backend is created here because all the queries below need mCredential's account
		// name.
		if (mCredential == null || mCredential.getSelectedAccountName() == null) {
			setupCloudBackend(context);
		}
		boolean isDrinkLogs = extras.getBoolean("drink_logs", false);
		boolean isCupsizes = extras.getBoolean("cup_sizes", false);
		boolean isTargetamounts = extras.getBoolean("target_amounts", false);
		boolean isSettings = extras.getBoolean("preferences", false);
		boolean isWeights = extras.getBoolean("weights", false);
		boolean isLifestyles = extras.getBoolean("lifestyles", false);
		boolean isWeather = extras.getBoolean("weather", false);
		// One lastSync value bounds every kind in this run, so all kinds move forward together
		// when queryDataFromServer stores a new time.
		long lastSync = AccountPreferences.getInstance(context).getLastSynced();
		// Preferences is added first. isAccountOnServer depends on that when it takes the first
		// query from a preferences-only Bundle.
		if(isSettings) {
			CloudQuery query = new CloudQuery("preferences");
			query.setScope(CloudQuery.Scope.PAST);
			// The newest entities come first. updateLocalData applies them in list order.
			query.setSort("_updatedAt", CloudQuery.Order.DESC);
			// On the very first sync there is no lower time bound, so every entity of this kind
			// created by the account is fetched.
			if(lastSync == -5364666000000L) {
				LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
				query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

			} else {
				// The time is only formatted for the log line. The filter itself uses DateTime,
				// with a strictly-greater-than test on _updatedAt.
				LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
				query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
				                           Filter.gt("_updatedAt", new DateTime(lastSync))));
			}
			bundles.add(query);
		}

		if(isDrinkLogs) {
				CloudQuery query = new CloudQuery("drink_logs");
				query.setScope(CloudQuery.Scope.PAST);
				query.setSort("_updatedAt", CloudQuery.Order.DESC);
				if(lastSync == -5364666000000L) {
					LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
					query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

				} else {
					LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
					query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
					                           Filter.gt("_updatedAt", new DateTime(lastSync))));
				}
				bundles.add(query);
		}
		if (isCupsizes) {
				CloudQuery query = new CloudQuery("cup_sizes");
				query.setScope(CloudQuery.Scope.PAST);
				query.setSort("_updatedAt", CloudQuery.Order.DESC);
				if(lastSync == -5364666000000L) {
					LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
					query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

				} else {
					LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
					query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
					                           Filter.gt("_updatedAt", new DateTime(lastSync))));
				}
				bundles.add(query);

		}

		if(isTargetamounts) {
				CloudQuery query = new CloudQuery("target_amounts");
				query.setScope(CloudQuery.Scope.PAST);
				query.setSort("_updatedAt", CloudQuery.Order.DESC);
				if(lastSync == -5364666000000L) {
					LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
					query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

				} else {
					LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
					query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
					                           Filter.gt("_updatedAt", new DateTime(lastSync))));
				}
				bundles.add(query);

		}

		// Asked only while no server id is stored for the premium state. Once updateLocalData
		// stores one, this query stops being built. It has no time bound and no sort.
		if(AccountPreferences.getInstance(context).getIsPremiumServerId().equals("-1")) {//premium state not yet fetched from the server
			CloudQuery query = new CloudQuery("is_premium");
			query.setScope(CloudQuery.Scope.PAST);
			LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
			query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
			bundles.add(query);

		}


		if(isWeights) {
			CloudQuery query = new CloudQuery("weights");
			query.setScope(CloudQuery.Scope.PAST);
			query.setSort("_updatedAt", CloudQuery.Order.DESC);
			if(lastSync == -5364666000000L) {
				LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
				query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

			} else {
				LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
				query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
				                           Filter.gt("_updatedAt", new DateTime(lastSync))));
			}
			bundles.add(query);

		}


		if(isLifestyles) {
			CloudQuery query = new CloudQuery("lifestyles");
			query.setScope(CloudQuery.Scope.PAST);
			query.setSort("_updatedAt", CloudQuery.Order.DESC);
			if(lastSync == -5364666000000L) {
				LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
				query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

			} else {
				LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
				query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
				                           Filter.gt("_updatedAt", new DateTime(lastSync))));
			}
			bundles.add(query);

		}


		if(isWeather) {
			CloudQuery query = new CloudQuery("weather");
			query.setScope(CloudQuery.Scope.PAST);
			query.setSort("_updatedAt", CloudQuery.Order.DESC);
			if(lastSync == -5364666000000L) {
				LogUtils.LOGD("_SYNC", "very first sync! -> query all data from server");
				query.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));

			} else {
				LogUtils.LOGD("_SYNC", "filter cloud query for changes greater than last sync ("+new SimpleDateFormat("dd.MM.yyyy H:mm:ss").format(lastSync)+")");
				query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()),
				                           Filter.gt("_updatedAt", new DateTime(lastSync))));
			}
			bundles.add(query);

		}
		return bundles;
	}

	/**
	 * Stores server entities of one kind locally. Provider kinds are upserted: each entity first
	 * updates the row with the same server_id, and is inserted only when no row matched.
	 * Preferences and is_premium go into AccountPreferences instead. Optional properties missing
	 * from older entities either keep their local value or are filled with derived defaults. Each
	 * provider kind sends one change notification after its loop.
	 */
	static void updateLocalData(Context context, List<CloudEntity> results, String kind) {
		ContentResolver resolver = context.getContentResolver();
		if(results != null && results.size() > 0) {
			if(kind.equals("drink_logs")) {
				LogUtils.LOGD("_SYNC", "update local data for drink_logs from cloud query with " + results.size() + " results");
				// The unit type is used only when an entity has no cup_type_id, to derive one from
				// its amount.
				int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeIdOrStandard();
				for (CloudEntity entity : results) {
					ContentValues values = new ContentValues();
					// The server identity and timestamps are copied first. Since server_updated_at
					// becomes the server's time, the row no longer matches SELECTION_TO_SYNC
					// unless client_updated_at is within 15 seconds of it.
					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());

					// Properties arrive as objects and are parsed from their string form. A value
					// whose text is not an integer makes Integer.valueOf throw a
					// NumberFormatException.
					int amount = Integer.valueOf(entity.get("amount").toString());
					values.put("amount", amount);
					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
					// Properties checked with containsKey are optional. When absent, the column is
					// left out of the values, so an update keeps the existing local value.
					if(entity.getProperties().containsKey("color")) {
						values.put("color", Integer.valueOf(entity.get("color").toString()));
					}
					if(entity.getProperties().containsKey("shealth_unique_id")) {
						values.put("shealth_unique_id", entity.get("shealth_unique_id").toString());
					}
					if(entity.getProperties().containsKey("shealth_sync_state")) {
						values.put("shealth_sync_state", Integer.valueOf(entity.get("shealth_sync_state").toString()));
					}
					if(entity.getProperties().containsKey("shealth_create_time")) {
						values.put("shealth_create_time", DateUtils.parseServerTimes(String.valueOf(entity.get("shealth_create_time"))));
					}
					if(entity.getProperties().containsKey("shealth_update_time")) {
						values.put("shealth_update_time", DateUtils.parseServerTimes(String.valueOf(entity.get("shealth_update_time"))));
					}
					if(entity.getProperties().containsKey("title")) {
						values.put("title", String.valueOf(entity.get("title")));
					}
					if(entity.getProperties().containsKey("hydration_factor")) {
						values.put("hydration_factor", Integer.valueOf(entity.get("hydration_factor").toString()));
					}

					// Entities without cup_type_id get a type derived from amount and unit type.
					// The two max-amount columns below then default from that chosen type, so all
					// three stay consistent.
					int cupTypeIdToUse;
					if(entity.getProperties().containsKey("cup_type_id")) {
						cupTypeIdToUse = Integer.valueOf(entity.get("cup_type_id").toString());
					} else {
						cupTypeIdToUse = CupType.getBasicCupTypeIdForMigration(amount, unitTypeId);
					}
					values.put("cup_type_id", cupTypeIdToUse);
					if(entity.getProperties().containsKey("max_amount_floz")) {
						values.put("max_amount_floz", Integer.valueOf(entity.get("max_amount_floz").toString()));
					} else {
						values.put("max_amount_floz", CupType.getBasicMaxAmountFlOzForMigration(cupTypeIdToUse));
					}

					if(entity.getProperties().containsKey("max_amount_ml")) {
						values.put("max_amount_ml", Integer.valueOf(entity.get("max_amount_ml").toString()));
					} else {
						values.put("max_amount_ml", CupType.getBasicMaxAmountMlForMigration(cupTypeIdToUse));
					}

					if(entity.getProperties().containsKey("cup_theme_id")) {
						values.put("cup_theme_id", Integer.valueOf(entity.get("cup_theme_id").toString()));
					} else {
						values.put("cup_theme_id", 10);//default theme
					}

					// These three timestamps are required and are always written after being
					// parsed from the server's text form.
					values.put("intake_date_time", DateUtils.parseServerTimes(String.valueOf(entity.get("intake_date_time"))));
					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));


					// The same flagged URI is used for both the update and the insert, so neither
					// write triggers observer callbacks. The single notifyChange after the loop
					// does that instead.
					Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI));
					// The upsert is keyed on server_id. A row pushed earlier had its server_id
					// written by updateSentEntities, so it is updated here instead of being
					// duplicated.
					int rows = resolver.update(uri,
					                           values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {
						resolver.insert(uri, values);

					}
				}
				// Always true inside this branch. Observers get one notification for the whole
				// batch, not one per row.
				if(results.size() > 0)
					context.getContentResolver().notifyChange(HydrocoachContract.DrinkLogs.CONTENT_URI, null, false);


			} else if(kind.equals("cup_sizes")) {
				LogUtils.LOGD("_SYNC", "update local data for cup_sizes from cloud query with " + results.size() + " results");
				int unitTypeId = AccountPreferences.getInstance(context).getDefaultUnitTypeIdOrStandard();
				for (CloudEntity entity : results) {
					ContentValues values = new ContentValues();

					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());


					int amount = Integer.valueOf(entity.get("amount").toString());
					values.put("amount", amount);
					values.put("unit_type_id", Integer.valueOf(entity.get("unit_type_id").toString()));
					// Only non-standard cup sizes are ever pushed, so anything coming from the
					// server is stored as non-standard.
					values.put("is_standard", 0);
					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));

					if(entity.getProperties().containsKey("title")) {
						values.put("title", String.valueOf(entity.get("title")));
					} else {
						// Unlike drink logs, a missing title is stored as an empty string, so both
						// updated and inserted rows get a title value.
						values.put("title", "");
					}
					if(entity.getProperties().containsKey("color")) {
						values.put("color", Integer.valueOf(entity.get("color").toString()));
					}
					if(entity.getProperties().containsKey("hydration_factor")) {
						values.put("hydration_factor", Integer.valueOf(entity.get("hydration_factor").toString()));
					}

					int cupTypeIdToUse;
					if(entity.getProperties().containsKey("cup_type_id")) {
						cupTypeIdToUse = Integer.valueOf(entity.get("cup_type_id").toString());
					} else {
						cupTypeIdToUse = CupType.getBasicCupTypeIdForMigration(amount, unitTypeId);
					}
					values.put("cup_type_id", cupTypeIdToUse);

					if(entity.getProperties().containsKey("cup_theme_id")) {
						values.put("cup_theme_id", Integer.valueOf(entity.get("cup_theme_id").toString()));
					} else {
						values.put("cup_theme_id", 10);//default theme
					}
					if(entity.getProperties().containsKey("max_amount_floz")) {
						values.put("max_amount_floz", Integer.valueOf(entity.get("max_amount_floz").toString()));
					} else {
						values.put("max_amount_floz", CupType.getBasicMaxAmountFlOzForMigration(cupTypeIdToUse));
					}
					if(entity.getProperties().containsKey("max_amount_ml")) {
						values.put("max_amount_ml", Integer.valueOf(entity.get("max_amount_ml").toString()));
					} else {
						values.put("max_amount_ml", CupType.getBasicMaxAmountMlForMigration(cupTypeIdToUse));
					}
					if(entity.getProperties().containsKey("is_favorit")) {
						values.put("is_favorit", Integer.valueOf(entity.get("is_favorit").toString()));
					}
					if(entity.getProperties().containsKey("use_count")) {
						values.put("use_count", Integer.valueOf(entity.get("use_count").toString()));
					}


					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

					Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.CupSizes.CONTENT_URI));
					int rows = resolver.update(uri,
					                           values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {
						resolver.insert(uri, values);
						LogUtils.LOGD("_SYNC", "inserted Cupsize from cloud query: (amount = " + entity.get("amount").toString() + ") \n" +
								entity.toString());
					} else {

						LogUtils.LOGD("_SYNC", "updated Cupsize from cloud query: (amount = " + entity.get("amount").toString() + ") \n" +
								entity.toString());
					}
				}
				if(results.size() > 0)
					context.getContentResolver().notifyChange(HydrocoachContract.CupSizes.CONTENT_URI, null, false);

			} else if(kind.equals("target_amounts")) {
				LogUtils.LOGD("_SYNC", "update local data for target_amounts from cloud query with " + results.size() + " results");
				for (CloudEntity entity : results) {
					ContentValues values = new ContentValues();

					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());

					values.put("amount", Integer.valueOf(entity.get("amount").toString()));
					// Parsed a second time as a plain int, to use in the derivations below.
					int amount = Integer.valueOf(entity.get("amount").toString());
					// set when missing values had to be derived locally, so the row is sent back to the server
					boolean onBasicFactor = false;
					if(AccountPreferences.getInstance(HydrocoachProvider.getProviderContext()).getUseStaticDailyAmount()) {
						values.put("weight_is_static", true);
					}
					int weightAmount;
					if(entity.getProperties().containsKey("weight_amount")) {
						weightAmount = Integer.valueOf(entity.get("weight_amount").toString());
					} else {
						// When the weight share is missing, it is derived from the total and
						// rounded to the nearest 10. If the lifestyle factor were 1.2, a total of
						// 2600 gives 2600 / 1.2 = 2166.7, then 216.67 after dividing by 10,
						// rounded to 217, and times 10 is 2170.
						weightAmount = Math.round(amount / ConstUtils.Hydration.getLifeStyleFactor(AccountPreferences.getInstance(context).getLifeStyle()) / 10.0F) * 10;
						onBasicFactor = true;
					}
					values.put("weight_amount", weightAmount);
					if(entity.getProperties().containsKey("weight_is_static")) {
						values.put("weight_is_static", Integer.valueOf(entity.get("weight_is_static").toString()));
					} else {
						values.put("weight_is_static", AccountPreferences.getInstance(context).getUseStaticDailyAmount());
						onBasicFactor = true;
					}
					if(entity.getProperties().containsKey("lifestyle_amount")) {
						values.put("lifestyle_amount", Integer.valueOf(entity.get("lifestyle_amount").toString()));
					} else {
						// With the numbers above, the lifestyle share becomes 2600 - 2170 = 430,
						// so the two shares add up to the total again.
						values.put("lifestyle_amount", amount - weightAmount);
						onBasicFactor = true;
					}
					if(entity.getProperties().containsKey("lifestyle_is_static")) {
						values.put("lifestyle_is_static", Integer.valueOf(entity.get("lifestyle_is_static").toString()));
					} else {
						values.put("lifestyle_is_static", 0);
						onBasicFactor = true;
					}
					if(entity.getProperties().containsKey("weather_amount")) {
						values.put("weather_amount", Integer.valueOf(entity.get("weather_amount").toString()));
					} else {
						values.put("weather_amount", 0);
						onBasicFactor = true;
					}
					if(entity.getProperties().containsKey("weather_is_static")) {
						values.put("weather_is_static", Integer.valueOf(entity.get("weather_is_static").toString()));
					} else {
						values.put("weather_is_static", 0);
						onBasicFactor = true;
					}

					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					// Any derived field stamps client_updated_at with the current time. That is
					// normally more than 15 seconds after the server's timestamp, so
					// SELECTION_TO_SYNC selects the row on the next push.
					if(onBasicFactor) {
						values.put("client_updated_at", System.currentTimeMillis());
					} else {
						values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));
					}

					Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(
													HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.TargetAmounts.CONTENT_URI));
					int rows = resolver.update(uri,
						values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {
						resolver.insert(uri, values);
						LogUtils.LOGD("_SYNC", "inserted TargetAmount from cloud query: (amount = " +entity.get("amount").toString() + ") \n" +
								entity.toString());

					} else {
						LogUtils.LOGD("_SYNC", "updated TargetAmount from cloud query: (amount = " +entity.get("amount").toString() + ") \n" +
								entity.toString());

					}
				}
				if(results.size() > 0)
					context.getContentResolver().notifyChange(HydrocoachContract.TargetAmounts.CONTENT_URI, null, false);

			} else if(kind.equals("weights")) {
				LogUtils.LOGD("_SYNC", "update local data for weights from cloud query with " + results.size() + " results");

				// Weights, lifestyles and weather build their flagged URI once, outside the loop,
				// and use it for every upsert.
				Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Weights.CONTENT_URI));

				for (CloudEntity entity : results) {

					ContentValues values = new ContentValues();

					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());


					values.put("weight", Integer.valueOf(entity.get("weight").toString()));
					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));

					// The source flags and times for Google Fit, S Health and Fitbit are optional.
					// Absent ones keep their local values on update.
					if(entity.getProperties().containsKey("from_google_fit") ) {
						values.put("from_google_fit", Integer.valueOf(entity.get("from_google_fit").toString()));
					}
					if(entity.getProperties().containsKey("google_fit_time")) {
						values.put("google_fit_time", DateUtils.parseServerTimes(entity.get("google_fit_time").toString()));
					}
					if(entity.getProperties().containsKey("from_shealth") ) {
						values.put("from_shealth", Integer.valueOf(entity.get("from_shealth").toString()));
					}
					if(entity.getProperties().containsKey("shealth_time") ) {
						values.put("shealth_time", DateUtils.parseServerTimes(entity.get("shealth_time").toString()));
					}
					if(entity.getProperties().containsKey("from_fitbit") ) {
						values.put("from_fitbit", Integer.valueOf(entity.get("from_fitbit").toString()));
					}
					if(entity.getProperties().containsKey("fitbit_time")) {
						values.put("fitbit_time", DateUtils.parseServerTimes(entity.get("fitbit_time").toString()));
					}

					// The upsert is keyed on server_id, the same as for the other provider kinds.
					int rows = resolver.update(uri,
							values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {
							resolver.insert(uri, values);
						LogUtils.LOGD("_SYNC", "inserted Weights from cloud query: (amount = " + entity.get("weight").toString() + ") \n" +
								entity.toString());
					} else {
						LogUtils.LOGD("_SYNC", "updated Weights from cloud query: (amount = " + entity.get("weight").toString() + ") \n" +
								entity.toString());

					}
				}
				if(results.size() > 0) {
					context.getContentResolver().notifyChange(HydrocoachContract.Weights.CONTENT_URI, null, false);
				} else {
					ContentValues values = new ContentValues();
					values.put("weight", AccountPreferences.getInstance(context).getWeight());
					values.put("is_deleted", 0);
					values.put("client_created_at", -5364666000000L);
					resolver.insert(uri, values);
				}

			} else if(kind.equals("lifestyles")) {
				LogUtils.LOGD("_SYNC", "update local data for lifestyles from cloud query with " + results.size() + " results");

				Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Lifestyles.CONTENT_URI));
				for (CloudEntity entity : results) {
					ContentValues values = new ContentValues();

					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());


					// A lifestyle entity must carry lifestyle, is_deleted and both client
					// timestamps. There is no optional handling for this kind.
					values.put("lifestyle", Integer.valueOf(entity.get("lifestyle").toString()));
					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));


					int rows = resolver.update(uri,
							values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {

							resolver.insert(uri, values);
						LogUtils.LOGD("_SYNC", "inserted Lifestyles from cloud query: (amount = " + entity.get("lifestyle").toString() + ") \n" +
								entity.toString());
					} else {
						LogUtils.LOGD("_SYNC", "updated Lifestyles from cloud query: (amount = " + entity.get("lifestyle").toString() + ") \n" +
								entity.toString());

					}
				}
				if(results.size() > 0) {
					context.getContentResolver().notifyChange(HydrocoachContract.Lifestyles.CONTENT_URI, null, false);
				} else {
					ContentValues values = new ContentValues();
					values.put("lifestyle", AccountPreferences.getInstance(context).getLifeStyle());
					values.put("is_deleted", 0);
					values.put("client_created_at", -5364666000000L);
					resolver.insert(uri, values);
				}

			} else if(kind.equals("weather")) {
				LogUtils.LOGD("_SYNC", "update local data for weather from cloud query with " + results.size() + " results");

				Uri uri = HydrocoachContract.addCallerIsSyncAdapterParameter(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.Weather.CONTENT_URI));
				for (CloudEntity entity : results) {

					ContentValues values = new ContentValues();

					values.put("server_owner", entity.getOwner());
					values.put("server_id", entity.getId());
					values.put("server_created_at", entity.getCreatedAt().getTime());
					values.put("server_created_by", entity.getCreatedBy());
					values.put("server_updated_at", entity.getUpdatedAt().getTime());
					values.put("server_updated_by", entity.getUpdatedBy());


					// Temperature and humidity are required here, while weight-style source fields
					// do not exist for this kind.
					values.put("temperature", Integer.valueOf(entity.get("temperature").toString()));
					values.put("humidity", Integer.valueOf(entity.get("humidity").toString()));
					values.put("is_deleted", Integer.valueOf(entity.get("is_deleted").toString()));
					values.put("client_created_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_created_at"))));
					values.put("client_updated_at", DateUtils.parseServerTimes(String.valueOf(entity.get("client_updated_at"))));



					int rows = resolver.update(uri,
							values, "server_id=?", new String[]{entity.getId()});
					if (rows == 0) {

							resolver.insert(uri, values);
						LogUtils.LOGD("_SYNC", "inserted Weather from cloud query: (amount = " + entity.get("temperature").toString() + ") \n" +
								entity.toString());
					} else {
						LogUtils.LOGD("_SYNC", "updated Weather from cloud query: (amount = " + entity.get("temperature").toString() + ") \n" +
								entity.toString());

					}
				}
				if(results.size() > 0) {
					context.getContentResolver().notifyChange(HydrocoachContract.Weather.CONTENT_URI, null, false);
				} else {
					ContentValues values = new ContentValues();
					values.put("temperature", 20);
					values.put("humidity", 0);
					values.put("is_deleted", 0);
					values.put("client_created_at", -5364666000000L);
					resolver.insert(uri, values);
				}

			} else if(kind.equals("preferences")) {
				LogUtils.LOGD("_SYNC", "update local data for preferences from cloud query with " + results.size() + " results");
				Resources resources = context.getResources();
				for (CloudEntity entity : results) {
					// The property map is used only for containsKey checks, which tell the
					// optional keys apart from the required ones.
					Map<String, Object> objects = entity.getProperties();

					// The server identity is stored before the values, just as updateSentEntities
					// does after a push, so the next getLocalChanges sends this entity with its
					// id.
					AccountPreferences.getInstance(context).setServerOwner(entity.getOwner());
					AccountPreferences.getInstance(context).setServerId(entity.getId());
					AccountPreferences.getInstance(context).setServerCreatedAt(entity.getCreatedAt().getTime());
					AccountPreferences.getInstance(context).setServerCreatedBy(entity.getCreatedBy());
					AccountPreferences.getInstance(context).setServerUpdatedAt(entity.getUpdatedAt().getTime());
					AccountPreferences.getInstance(context).setServerUpdatedBy(entity.getUpdatedBy());

					// Keys read without a containsKey guard are treated as always present in a
					// preferences entity. Guarded keys are optional, and a missing one leaves the
					// local setting untouched.
					AccountPreferences.getInstance(context).setName(entity.get(resources.getString(R.string.name_pref_key)).toString(), false);

					AccountPreferences.getInstance(context).markSetupDone(Boolean.valueOf(entity.get(resources.getString(R.string.setup_done_pref_key)).toString()));
					AccountPreferences.getInstance(context).setEmailForPromotion(Boolean.valueOf(entity.get(resources.getString(R.string.email_for_promotion_pref_key)).toString()), false);

					if(objects.containsKey(resources.getString(R.string.user_learned_pie_click_pref_key)))
						AccountPreferences.getInstance(context).setUserLearnedPieClick(Boolean.valueOf(entity.get(resources.getString(R.string.user_learned_pie_click_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.user_1_drink_log_pref_key)))
						AccountPreferences.getInstance(context).setHas1DrinkLog(Boolean.valueOf(entity.get(resources.getString(R.string.user_1_drink_log_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.user_20_drink_log_pref_key)))
						AccountPreferences.getInstance(context).setHas20DrinkLog(Boolean.valueOf(entity.get(resources.getString(R.string.user_20_drink_log_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.user_has_pie_clicked_pref_key)))
						AccountPreferences.getInstance(context).setUserHasClickedPie(Boolean.valueOf(entity.get(resources.getString(R.string.user_has_pie_clicked_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.already_rated_pref_key)))
						AccountPreferences.getInstance(context).setAlreadyRated(Boolean.valueOf(entity.get(resources.getString(R.string.already_rated_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.already_google_plused_pref_key)))
						AccountPreferences.getInstance(context).setAlreadyGooglePlused(Boolean.valueOf(entity.get(resources.getString(R.string.already_google_plused_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.user_learned_day_of_week_reminding_pref_key)))
						AccountPreferences.getInstance(context).setUserHasLearnedDayOfWeekReminding(Boolean.valueOf(entity.get(resources.getString(R.string.user_learned_day_of_week_reminding_pref_key)).toString()), false);

					AccountPreferences.getInstance(context).setDefaultUnitTypeId(Integer.valueOf(entity.get(resources.getString(R.string.default_unit_type_pref_key)).toString()), false);

					AccountPreferences.getInstance(context).setWeight(Integer.valueOf(entity.get(resources.getString(R.string.weight_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setAge(Integer.valueOf(entity.get(resources.getString(R.string.age_pref_key)).toString()), false);
					// The sentinel value is the no-date marker, so a date of birth equal to it
					// does not overwrite the local one.
					long dayOfBirth = DateUtils.parseServerTimes(entity.get(resources.getString(R.string.day_of_birth_pref_key)).toString());
					if(dayOfBirth != -5364666000000L)
						AccountPreferences.getInstance(context).setDayOfBirth(new Date(dayOfBirth), false);
					AccountPreferences.getInstance(context).setLifeStyle(Integer.valueOf(entity.get(resources.getString(R.string.lifestyle_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setGender(Integer.valueOf(entity.get(resources.getString(R.string.gender_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setIsPregnant(Boolean.valueOf(entity.get(resources.getString(R.string.is_pregnant_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setIsNursing(Boolean.valueOf(entity.get(resources.getString(R.string.is_nursing_pref_key)).toString()), false);

					// -1 marks a default-cup property that the entity did not carry. amount and id
					// are required keys, while theme, type and both max amounts are optional.
					int amount = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_amount_pref_key)).toString());
					String id = entity.get(resources.getString(R.string.default_cupsize_id_pref_key)).toString();
					int cupTheme = -1;
					if(objects.containsKey(resources.getString(R.string.default_cupsize_cup_theme_pref_key)))
						cupTheme = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_cup_theme_pref_key)).toString());
					int cupType = -1;
					if(objects.containsKey(resources.getString(R.string.default_cupsize_cup_type_pref_key)))
						cupType = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_cup_type_pref_key)).toString());
					int maxAmountFlOz = -1;
					if(objects.containsKey(resources.getString(R.string.default_cupsize_max_amount_floz_pref_key)))
						maxAmountFlOz = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_max_amount_floz_pref_key)).toString());
					int maxAmountMl = -1;
					if(objects.containsKey(resources.getString(R.string.default_cupsize_max_amount_ml_pref_key)))
						maxAmountMl = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_max_amount_ml_pref_key)).toString());
					int color = -1;
					if(objects.containsKey(resources.getString(R.string.default_cupsize_color_pref_key)))
						color = Integer.valueOf(entity.get(resources.getString(R.string.default_cupsize_color_pref_key)).toString());
					// With all values present, the default cup is stored exactly as sent, color
					// included. If any of them is missing, for example theme -1, a nearest default
					// cup is chosen from the unit type and whatever values did arrive.
					if(amount == -1 || TextUtils.isEmpty(id) || id.equals("-1") || cupTheme == -1 || cupType == -1 || maxAmountFlOz == -1 || maxAmountMl == -1) {
						//incomplete default cup: derive the nearest default cup from the transmitted values
						UnitConverter.setNearestDefaultCupSizeIncremental(context, AccountPreferences.getInstance(context).getDefaultUnitTypeIdOrStandard(), cupTheme, cupType, amount, false);
					} else {
						AccountPreferences.getInstance(context).setDefaultCupSize(id, amount, cupTheme, cupType, maxAmountFlOz, maxAmountMl, color, false);
					}

					AccountPreferences.getInstance(context).setUseStaticDailyAmount(Boolean.valueOf(entity.get(resources.getString(R.string.use_static_daily_amount_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setStaticDailyAmount(Integer.valueOf(entity.get(resources.getString(R.string.static_daily_amount_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.use_current_target_amount_pref_key)))
						AccountPreferences.getInstance(context).setUseCurrentTargetAmount(Boolean.valueOf(entity.get(resources.getString(R.string.use_current_target_amount_pref_key)).toString()), false);

					AccountPreferences.getInstance(context).setReminderStartString(entity.get(resources.getString(R.string.reminder_start_time_pref_key)).toString(), false);
					AccountPreferences.getInstance(context).setReminderEndString(entity.get(resources.getString(R.string.reminder_end_time_pref_key)).toString(), false);
					// A weekday's reminder is applied only when both its start and end keys are
					// present, so a half-filled day is skipped rather than stored with one side
					// missing.
					if(objects.containsKey(resources.getString(R.string.sunday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.sunday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.sunday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.sunday_reminder_end_time_pref_key)).toString(), Calendar.SUNDAY, false);
					if(objects.containsKey(resources.getString(R.string.monday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.monday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.monday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.monday_reminder_end_time_pref_key)).toString(), Calendar.MONDAY, false);
					if(objects.containsKey(resources.getString(R.string.tuesday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.tuesday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.tuesday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.tuesday_reminder_end_time_pref_key)).toString(), Calendar.TUESDAY, false);
					if(objects.containsKey(resources.getString(R.string.wednesday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.wednesday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.wednesday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.wednesday_reminder_end_time_pref_key)).toString(), Calendar.WEDNESDAY, false);
					if(objects.containsKey(resources.getString(R.string.thursday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.thursday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.thursday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.thursday_reminder_end_time_pref_key)).toString(), Calendar.THURSDAY, false);
					if(objects.containsKey(resources.getString(R.string.friday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.friday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.friday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.friday_reminder_end_time_pref_key)).toString(), Calendar.FRIDAY, false);
					if(objects.containsKey(resources.getString(R.string.saturday_reminder_start_time_pref_key)) && objects.containsKey(resources.getString(R.string.saturday_reminder_end_time_pref_key)))
						AccountPreferences.getInstance(context).setReminderString(entity.get(resources.getString(R.string.saturday_reminder_start_time_pref_key)).toString(), entity.get(resources.getString(R.string.saturday_reminder_end_time_pref_key)).toString(), Calendar.SATURDAY, false);

					AccountPreferences.getInstance(context).setShowStatusInfo(Boolean.valueOf(entity.get(resources.getString(R.string.show_status_info_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setDoVibrate(Boolean.valueOf(entity.get(resources.getString(R.string.do_vibrate_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setUseReminder(Boolean.valueOf(entity.get(resources.getString(R.string.use_reminder_pref_key)).toString()), false);

					if(objects.containsKey(resources.getString(R.string.show_tips_pref_key)))
						AccountPreferences.getInstance(context).setShowTips(Boolean.valueOf(entity.get(resources.getString(R.string.show_tips_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.show_actions_pref_key)))
						AccountPreferences.getInstance(context).setShowActions(Boolean.valueOf(entity.get(resources.getString(R.string.show_actions_pref_key)).toString()), false);
					if(objects.containsKey(resources.getString(R.string.mute_reminder_pref_key)))
						AccountPreferences.getInstance(context).setMuteReminder(Boolean.valueOf(entity.get(resources.getString(R.string.mute_reminder_pref_key)).toString()), false);

					AccountPreferences.getInstance(context).setShowPopup(Boolean.valueOf(entity.get(resources.getString(R.string.show_popup_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setRemindRepeatCount(Integer.valueOf(entity.get(resources.getString(R.string.remind_repeat_count_pref_key)).toString()), false);
					AccountPreferences.getInstance(context).setRemindDelay(Integer.valueOf(entity.get(resources.getString(R.string.remind_delay_pref_key)).toString()), false);

					if(objects.containsKey(resources.getString(R.string.rss_reader_do_show_notification_for_new_blog_post_pref_key)))
						AccountPreferences.getInstance(context).setDoShowNotificationForNewBlogPost(Boolean.valueOf(entity.get(resources.getString(R.string.rss_reader_do_show_notification_for_new_blog_post_pref_key)).toString()), false);

					if(objects.containsKey(resources.getString(R.string.led_color_selected_pos_pref_key)))
						AccountPreferences.getInstance(context).setLedColorSelectedPosition(Integer.valueOf(entity.get(resources.getString(R.string.led_color_selected_pos_pref_key)).toString()), false);


				}
			} else if(kind.equals("is_premium")) {
				LogUtils.LOGD("_SYNC", "update local data for isPremium from cloud query with " + results.size() + " results");

				// Only the first entity is used. Just its server identity is stored, which stops
				// buildCloudQueries from asking for is_premium again.
				CloudEntity entity = results.get(0);

				AccountPreferences.getInstance(context).setIsPremiumServerId(entity.getId());
				AccountPreferences.getInstance(context).setIsPremiumServerOwner(entity.getOwner());
				AccountPreferences.getInstance(context).setIsPremiumServerCreatedBy(entity.getCreatedBy());
				AccountPreferences.getInstance(context).setIsPremiumServerCreatedAt(entity.getCreatedAt().getTime());
				AccountPreferences.getInstance(context).setIsPremiumServerUpdatedBy(entity.getUpdatedBy());
				AccountPreferences.getInstance(context).setIsPremiumServerUpdatedAt(entity.getUpdatedAt().getTime());

			}

		} else {
			LogUtils.LOGD("_SYNC", "result = null for " + kind );
		}
	}

	/**
	 * Pushes the premium and ad-related purchase flags as one is_premium entity, asynchronously.
	 * It does nothing for a null context, offline, a guest account, or once the is_premium retry
	 * counter exceeds the limit. It also skips the push when the server copy is newer than the
	 * local change.
	 */
	public static void sendIsPremium(final Context context) {
		LogUtils.LOGD("_SYNC", "step into sendIsPremium()");

		if(context == null)
			return;

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return;
		}

		// The retry counter that sendLocalChanges and the catch block below increase. Once it
		// exceeds the limit, the entity is never sent again.
		if (AccountPreferences.getInstance(context).getIsPremiumSyncRetries() > ConstUtils.getSyncRetries()) {
			LogUtils.LOGD("_SYNC", "Sync failed too often, abort");
			return;
		}

		//setup the cloud backend
		if (mCredential == null || mCredential.getSelectedAccountName() == null) {
			// Sets up both mCredential and mCloudBackend, which the update below needs.
			setupCloudBackend(context);
		}

		//prepare for update
		long lastSyncedServer = AccountPreferences.getInstance(context).getIsPremiumServerUpdatedAt();
		// The server time comes from the last write-back, and the local time from the last local
		// change. With local 1000 and server 2000 the push is skipped. The sentinel local value
		// always lets it through.
		long lastSyncedLocal = AccountPreferences.getInstance(context).getIsPremiumUpdatedAt();
		if(lastSyncedLocal != -5364666000000L //it's not the very first sync
		   && lastSyncedLocal < lastSyncedServer) { //and the server copy is newer
			LogUtils.LOGD("_SYNC", "nothing new to sync");
			return;
		}



		List<CloudEntity> toUpdate = new ArrayList<>();
		// The property keys are resource strings, matching the naming of the other purchase
		// preferences.
		CloudEntity entity = new CloudEntity("is_premium");
		entity.put(context.getString(R.string.is_premium_pref_key), AccountPreferences.getInstance(context).getIsPremium());
		entity.put(context.getString(R.string.no_ads_pref_key), AccountPreferences.getInstance(context).getNoAds());
		entity.put(context.getString(R.string.full_pro_promotion_pref_key), AccountPreferences.getInstance(context).ownsFullProPromotion());
		entity.put(context.getString(R.string.pro_but_ads_promotion_pref_key), AccountPreferences.getInstance(context).ownsProButAdsPromotion());
		entity.put(context.getString(R.string.no_ads_promotion_pref_key), AccountPreferences.getInstance(context).ownsNoAdsPromotion());

		//add server identifier fields
		String sid = AccountPreferences.getInstance(context).getIsPremiumServerId();
		// As for preferences, "-1" means no server id yet, and the entity is created new on the
		// server.
		if(sid != null && !sid.equals("-1")) {
			entity.setId(sid);
			entity.setOwner(AccountPreferences.getInstance(context).getIsPremiumServerOwner());
			entity.setCreatedAt(new Date(AccountPreferences.getInstance(context).getIsPremiumServerCreatedAt()));
			entity.setCreatedBy(AccountPreferences.getInstance(context).getIsPremiumServerCreatedBy());
			entity.setUpdatedAt(new Date(AccountPreferences.getInstance(context).getIsPremiumServerUpdatedAt()));
			entity.setUpdatedBy(AccountPreferences.getInstance(context).getIsPremiumServerUpdatedBy());
		}

		toUpdate.add(entity);

		//call the cloud backend asynchronously
		LogUtils.LOGD("_SYNC", "execute update to server");
		try {
			// Completion and failure arrive through the callback. The catch below only sees
			// exceptions thrown while starting the call.
			mCloudBackend.updateAll(toUpdate, new CloudCallbackHandler<List<CloudEntity>>() {
				@Override
				public void onComplete(final List<CloudEntity> results) {

					// is_premium has no branch in updateSentEntities, so passing an empty id list
					// there writes nothing and never indexes the list.
					LogUtils.LOGD("_SYNC", "sync to server completed with " + results.size() + " results");
					//save local copies with updated server information
					updateSentEntities(context, results, new ArrayList<Integer>()); //prevent null value

				}

				@Override
				public void onError(final IOException exception) {

					LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.update failed", exception.getMessage(), exception);

				}

			});
		} catch (Exception ex) {
			// The retry counter is raised only for a 401 insufficient-permission error that names
			// is_premium. Any other exception is just logged.
			LogUtils.LOGE(context, TAG+"_SYNC", "CloudBackEnd.update failed", ex.getMessage(), ex);
			if(ex instanceof GoogleJsonResponseException) {
				int statusCode = ((GoogleJsonResponseException) ex).getStatusCode();
				GoogleJsonError err = ((GoogleJsonResponseException) ex).getDetails();
				if (statusCode == 401) {
					if (err.getMessage().contains("Insufficient permission for updating a CloudEntity")) {
						if(err.getMessage().contains("is_premium")) {
							AccountPreferences.getInstance(context).setIsPremiumSyncRetries(AccountPreferences.getInstance(context).getIsPremiumSyncRetries() + 1);
						}
					}
				}
			}
		}



	}

	/**
	 * Wraps a single SKU and its purchased state in a product tagged with this app's package name,
	 * then hands it to the batch sender.
	 */
	public static void sendPurchasedCupTheme(Context context, String sku, boolean purchased) {
		ArrayList<IapProduct> purchases = new ArrayList<>();
		purchases.add(new IapProduct(sku, purchased, context.getApplicationContext().getPackageName()));
		SyncHelper.sendPurchasedCupThemesIfUpdated(context, purchases);
	}

	/**
	 * Sends one cup_theme_purchases entity for each SKU whose local state is not older than its
	 * server copy. All the entities go in a single asynchronous updateAll. The same offline, guest
	 * and retry-limit checks as sendIsPremium apply, with a separate retry counter.
	 */
	public static void sendPurchasedCupThemesIfUpdated(final Context context, List<IapProduct> purchases) {
		if(context == null)
			return;

		LogUtils.LOGD("_SYNC", "step into sendPurchasedCupTheme()");

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return;
		}

		// Read once and captured by the callback. Any failure in this call stores currentRetries +
		// 1, so a single call raises the counter by at most one, however many entities fail.
		final int currentRetries = AccountPreferences.getInstance(context).getCupThemePurchaseSyncRetries();
		if (currentRetries > ConstUtils.getSyncRetries()) {
			LogUtils.LOGD("_SYNC", "Sync failed too often, abort");
			return;
		}
		//setup the cloud backend
		if (mCredential == null || mCredential.getSelectedAccountName() == null) {
			setupCloudBackend(context);
		}

		List<CloudEntity> toUpdate = new ArrayList<>();
		// Each SKU is judged on its own timestamps. With local 500 and server 900 it is skipped,
		// while the sentinel local value is always sent.
		for (int i = 0; i < purchases.size(); i++) {
			long lastSyncedServer = AccountPreferences.getInstance(context).getCupThemePurchaseServerUpdatedAt(purchases.get(i).getSku());
			long lastSyncedLocal = AccountPreferences.getInstance(context).getCupThemePurchaseUpdatedAt(purchases.get(i).getSku());
			if(lastSyncedLocal != -5364666000000L //it's not the very first sync
					&& lastSyncedLocal < lastSyncedServer) { //and the server copy is newer
				LogUtils.LOGD("_SYNC", "nothing new to sync");
				continue;
			}

			// The property names are literal strings, and
			// queryPurchasedCupThemesFromAnotherPackage reads and filters on the same names.
			CloudEntity entity = new CloudEntity("cup_theme_purchases");
			entity.put("Purchased", purchases.get(i).hasPurchased());
			entity.put("Sku", purchases.get(i).getSku());
			entity.put("Package", purchases.get(i).getPurchasedPackageName());

			//add server identifier fields
			String sid = AccountPreferences.getInstance(context).getCupThemePurchaseServerId(purchases.get(i).getSku());
			// A purchase with a stored server id updates that entity. Without one, the server
			// creates a new one.
			if (sid != null && !sid.equals("-1")) {
				entity.setId(sid);
				entity.setOwner(AccountPreferences.getInstance(context).getCupThemePurchaseServerOwner(purchases.get(i).getSku()));
				entity.setCreatedAt(new Date(AccountPreferences.getInstance(context).getCupThemePurchaseServerCreatedAt(purchases.get(i).getSku())));
				entity.setCreatedBy(AccountPreferences.getInstance(context).getCupThemePurchaseServerCreatedBy(purchases.get(i).getSku()));
				entity.setUpdatedAt(new Date(AccountPreferences.getInstance(context).getCupThemePurchaseServerUpdatedAt(purchases.get(i).getSku())));
				entity.setUpdatedBy(AccountPreferences.getInstance(context).getCupThemePurchaseServerUpdatedBy(purchases.get(i).getSku()));
			}

			toUpdate.add(entity);
		}

		// Nothing is sent when every SKU was skipped.
		if(toUpdate.size() > 0) {

			//call the cloud backend asynchronously
			LogUtils.LOGD("_SYNC", "execute update to server");
			try {
				mCloudBackend.updateAll(toUpdate, new CloudCallbackHandler<List<CloudEntity>>() {
					// cup_theme_purchases has no branch in updateSentEntities, so the empty id
					// list is never indexed and no server identity is stored by this path.
					@Override
					public void onComplete(final List<CloudEntity> results) {

						LogUtils.LOGD("_SYNC", "sync to server completed with " + results.size() + " results");
						//save local copies with updated server information
						updateSentEntities(context, results, new ArrayList<Integer>()); //prevent null value

					}

					@Override
					public void onError(final IOException exception) {

						// Only permission failures that name cup_theme_purchases count as a retry.
						// Network errors and other server errors leave the counter unchanged.
						if (isInsufficientPermissionException(exception)) {
							AccountPreferences.getInstance(context).setCupThemePurchaseSyncRetries(currentRetries + 1);
						}

						LogUtils.LOGE(context, TAG + "_SYNC", "CloudBackEnd.update failed", exception.getMessage(), exception);

					}

				});
			} catch (Exception ex) {
				if (isInsufficientPermissionException(ex)) {
					AccountPreferences.getInstance(context).setCupThemePurchaseSyncRetries(currentRetries + 1);
				}
			}

		}
	}

	/**
	 * Cancels pending or running syncs for the current account name, as a Google-type account, on
	 * the app's authority. Guests have no such account, so nothing is cancelled for them.
	 */
	public static void abortSync(Context context) {
		if(!AccountUtils.isGuestAccount(context))
			ContentResolver.cancelSync(new Account(PreferenceHepler.getCurrentAccount(context), "com.google"), "com.zalrano.hydrocoach.pro");
	}

	/**
	 * Cancels running syncs first, so a sync cannot push rows back while they are being removed.
	 * It then clears each kind in turn. Preferences comes last, and deletePreferences also
	 * switches the current account to "guest".
	 */
	public static void deleteAllDataFromServer(Context context) {
		abortSync(context);

		deleteDataFromServer(context, "drink_logs");
		deleteDataFromServer(context, "cup_sizes");
		deleteDataFromServer(context, "blog_posts");
		deleteDataFromServer(context, "lifestyles");
		deleteDataFromServer(context, "weights");
		deleteDataFromServer(context, "weather");
		deleteDataFromServer(context, "target_amounts");
		deleteDataFromServer(context, "preferences");
	}

	/**
	 * Dispatches on the kind name. An empty or unknown kind does nothing. "cup_types" is handled
	 * here but is not in deleteAllDataFromServer's list.
	 */
	public static void deleteDataFromServer(Context context, String dataKind) {

		if(TextUtils.isEmpty(dataKind))
			return;

		if(dataKind.equals("drink_logs")) {

			deleteAllDrinkLogsFromServer(context);
		}
		else if(dataKind.equals("cup_sizes")) {

			deleteAllCupsizes(context);
		}
		else if(dataKind.equals("target_amounts")) {

			deleteAllTargetAmounts(context);
		}
		else if(dataKind.equals("weights")) {

			deleteAllWeights(context);
		}
		else if(dataKind.equals("lifestyles")) {

			deleteAllLifestyles(context);
		}
		else if(dataKind.equals("weather")) {

			deleteAllWeather(context);
		}
		else if(dataKind.equals("blog_posts")) {

			deleteAllBlogPosts(context);
		}
		else if(dataKind.equals("cup_types")) {

			deleteAllCupTypes(context);
		}
		else if(dataKind.equals("preferences")) {

			deletePreferences(context);
		}

	}

	/**
	 * For a signed-in account, deletes the preferences entity on the server by its stored id.
	 * Then, for any account, it clears the local preferences, drops the cached instance and sets
	 * the current account to "guest". The id is read before the clear, because clearing removes
	 * it.
	 */
	public static void deletePreferences(final Context context) {
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				List<String> ids = new ArrayList<>();
				String id = AccountPreferences.getInstance(context).getServerId();
				if(id != null)
					ids.add(id);

				// The list holds at most the one preferences id.
				mCloudBackend.deleteAllById("preferences", ids);

			}
			// A failure in the server delete throws into the catch, so the local clear and the
			// account switch are skipped as well.
			AccountPreferences.getInstance(context).clearAllPreferences();
			AccountPreferences.invalidate();
			PreferenceHepler.setCurrentAccount(context, "guest");
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		}
	}

	/**
	 * The range runs from the first recorded intake to now, covering every drink log that
	 * buildDrinkLogsBetweenUri can select.
	 */
	public static void deleteAllDrinkLogsFromServer(Context context) {
		deleteDrinkLogsFromServer(context, HydrationUtils.getFirstIntakeTime(context), System.currentTimeMillis());
	}

	/**
	 * For a signed-in account, collects the server ids of the drink logs in the time range and
	 * deletes those entities on the server. It then hard-deletes the same range locally. Guests
	 * only get the local delete.
	 */
	public static void deleteDrinkLogsFromServer(Context context, long startMillis, long endMillis) {

		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				Uri uri = HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(startMillis, endMillis);

				// Only server_id is projected, because that is all the server delete needs.
				c = context.getContentResolver().query(uri, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						// Rows never pushed have a null server_id and nothing to delete on the
						// server.
						if(id != null) {

							objectIds.add(id);

						}
					}
					// The server delete happens inside the same try as the local delete, so if it
					// throws, the local rows are kept.
					mCloudBackend.deleteAllById("drink_logs", objectIds);
				}
			}

			//HARD DELETE EVERYTHING PERMANENT FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
								HydrocoachContract.DrinkLogs.buildDrinkLogsBetweenUri(startMillis, endMillis)), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}
	}

	/**
	 * Same pattern for cup sizes. Every row with a server id is deleted on the server, but locally
	 * only the rows with is_standard = 0 are hard-deleted, so built-in sizes stay on the device.
	 */
	public static void deleteAllCupsizes(Context context) {

		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				c = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						if(id != null) {

							objectIds.add(id);

						}
					}
					mCloudBackend.deleteAllById("cup_sizes", objectIds);
				}
			}

			//HARD DELETE ALL NON-STANDARD CUP SIZES FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(HydrocoachContract.CupSizes.CONTENT_URI), "is_standard= ?", new String[]{"0"});
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}

	}

	/**
	 * Same pattern for weights. Server entities with a known id are deleted first, then all local
	 * rows are hard-deleted. A failure on the server side leaves the local rows.
	 */
	public static void deleteAllWeights(Context context) {

		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				Uri uri = HydrocoachContract.Weights.CONTENT_URI;

				c = context.getContentResolver().query(uri, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						if(id != null) {

							objectIds.add(id);

						}
					}
					mCloudBackend.deleteAllById("weights", objectIds);
				}
			}

			//HARD DELETE EVERYTHING PERMANENT FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
								HydrocoachContract.Weights.CONTENT_URI), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}
	}

	/**
	 * Same pattern for lifestyles, with the server delete followed by a local hard delete.
	 */
	public static void deleteAllLifestyles(Context context) {

		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				Uri uri = HydrocoachContract.Lifestyles.CONTENT_URI;

				c = context.getContentResolver().query(uri, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						if(id != null) {

							objectIds.add(id);

						}
					}
					mCloudBackend.deleteAllById("lifestyles", objectIds);
				}
			}

			//HARD DELETE EVERYTHING PERMANENT FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
								HydrocoachContract.Lifestyles.CONTENT_URI), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}
	}

	/**
	 * Same pattern for weather rows.
	 */
	public static void deleteAllWeather(Context context) {
		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				Uri uri = HydrocoachContract.Weather.CONTENT_URI;

				c = context.getContentResolver().query(uri, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						if(id != null) {

							objectIds.add(id);

						}
					}
					mCloudBackend.deleteAllById("weather", objectIds);
				}
			}

			//HARD DELETE EVERYTHING PERMANENT FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
								HydrocoachContract.Weather.CONTENT_URI), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}
	}

	/**
	 * Same pattern for target amounts.
	 */
	public static void deleteAllTargetAmounts(Context context) {
		Cursor c = null;
		try {
			if(!AccountUtils.isGuestAccount(context)) {
				Uri uri = HydrocoachContract.TargetAmounts.CONTENT_URI;

				c = context.getContentResolver().query(uri, SyncHelper.DeleteDataQuery.PROJECTION, null, null, null);
				if(c != null && c.getCount() > 0) {//selected data on device
					List<String> objectIds = new ArrayList<>();
					while(c.moveToNext()) {

						String id = c.getString(c.getColumnIndex("server_id"));

						if(id != null) {

							objectIds.add(id);

						}
					}
					mCloudBackend.deleteAllById("target_amounts", objectIds);
				}
			}

			//HARD DELETE EVERYTHING PERMANENT FROM LOCAL DEVICE!
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
								HydrocoachContract.TargetAmounts.CONTENT_URI), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		} finally {
			if(c!= null) c.close();
		}
	}

	/**
	 * Local only. The cup types are hard-deleted on the device, with no server call.
	 */
	public static void deleteAllCupTypes(Context context) {
		try {
			context.getContentResolver().delete(HydrocoachContract.addHardDeleteParameter(
									HydrocoachContract.CupTypes.CONTENT_URI), null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		}
	}

	/**
	 * Local only, and without the hard-delete parameter, so how the provider removes the blog
	 * posts is left to its default delete.
	 */
	public static void deleteAllBlogPosts(Context context) {
		try {
			context.getContentResolver().delete(HydrocoachContract.BlogPosts.CONTENT_URI, null, null);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, e.getMessage());
		}
	}

	/**
	 * Projection shared by the delete methods. They only need each row's server_id.
	 */
	private interface DeleteDataQuery {

		String[] PROJECTION = {
				"server_id",
		};
	}

	/**
	 * Returns true when a preferences entity created by the account exists on the server, and
	 * false when none does. It returns null when it cannot tell: offline, guest, an empty or
	 * "guest" name, or a failed query. A full preferences pull through queryDataFromServer runs
	 * first, which can store the server preferences locally and move lastSynced forward.
	 */
	public static Boolean isAccountOnServer(Context context, String accountName) {
		LogUtils.LOGD("_SYNC", "step into queryDataFromServer() from server");

		if (!isOnline(context)) {
			LogUtils.LOGD("_SYNC", "No Network connection, abort sync");
			return null;
		}

		if(AccountUtils.isGuestAccount(context)) {
			LogUtils.LOGD("_SYNC", "Guest Account, abort sync");
			return null;
		}

		if(TextUtils.isEmpty(accountName) || accountName.equals("guest")) {
			LogUtils.LOGD("_SYNC", "no valid account");
			return null;
		}

		Bundle b = new Bundle();
		b.putBoolean("preferences", true);

		// The pull also creates the backend, so mCredential is set when it is used below.
		queryDataFromServer(context, b);

		List<CloudQuery> bundles = buildCloudQueries(context, b);
		// With only "preferences" in the Bundle, the list starts with the preferences query, and
		// may also contain an is_premium query after it.
		CloudQuery i = bundles.get(0);
		// Replaces the time-bounded filter with a creator-only one, so any preferences entity of
		// the account counts, whatever lastSynced is. The filter uses mCredential's account name,
		// not the accountName argument.
		i.setFilter(Filter.eq("_createdBy", mCredential.getSelectedAccountName()));
		List<CloudEntity> c = null;
		try {
			LogUtils.LOGD("_SYNC", "execute cloud query (where created_by=" + accountName + ")");
			c = mCloudBackend.list(i);
		} catch (Exception ex) {

			LogUtils.LOGE(context, TAG+"_SYNC", "CloudBackEnd.list failed", ex.getMessage(), ex);

			LogUtils.LOGD("_SYNC", ex.getMessage());
			return null;
		}

		// A null or empty result means no preferences entity exists for that creator.
		return c != null && c.size() > 0;
	}

	/**
	 * Switches on all seven kinds that getLocalChanges and buildCloudQueries understand.
	 * is_premium and cup_theme_purchases are synced through their own methods instead.
	 */
	public static Bundle getSyncAllBundle() {
		Bundle extras = new Bundle();
		extras.putBoolean("drink_logs", true);
		extras.putBoolean("cup_sizes", true);
		extras.putBoolean("target_amounts", true);
		extras.putBoolean("preferences", true);
		extras.putBoolean("weights", true);
		extras.putBoolean("lifestyles", true);
		extras.putBoolean("weather", true);
		return extras;
	}

	/**
	 * Sync runs automatically only when both the per-account switch and the device-wide master
	 * switch are on.
	 */
	public static boolean isSyncEnabled(Context context) {

		boolean result = isAccountSyncEnabled(context) && isMasterSyncEnabled();

		return result;
	}

	/**
	 * Looks up the current account name among the device's Google accounts. If several match, the
	 * last match is used. With no match the result is false, without asking the sync framework.
	 */
	public static boolean isAccountSyncEnabled(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account account = null;
		for (Account a : accountManager.getAccountsByType("com.google")) {
			if (a.name.equals(PreferenceHepler.getCurrentAccount(context)))
				account = a;
		}

		return account == null ? false : ContentResolver.getSyncAutomatically(account, "com.zalrano.hydrocoach.pro");
	}

	public static boolean isMasterSyncEnabled() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	/**
	 * Sets the account switch and the master switch to the same value. Turning sync off also turns
	 * off automatic sync for every other app on the device.
	 */
	public static void setSyncEnabled(Context context, boolean enabled) {
		setAccountSync(context, enabled);
		setMasterSync(enabled);
	}

	/**
	 * Does nothing for a null context or when the current account is not among the device's Google
	 * accounts.
	 */
	public static void setAccountSync(Context context, boolean enabled) {
		if(context != null) {
			AccountManager accountManager = AccountManager.get(context);
			Account account = null;
			for (Account a : accountManager.getAccountsByType("com.google")) {

				if (a.name.equals(PreferenceHepler.getCurrentAccount(context)))
					account = a;


			}

			if (account != null)
				ContentResolver.setSyncAutomatically(account, "com.zalrano.hydrocoach.pro", enabled);
		}
	}
	public static void setMasterSync(boolean enabled) {
		ContentResolver.setMasterSyncAutomatically(enabled);
	}

	/**
	 * True only for a 401 whose message reports an insufficient-permission update on a
	 * cup_theme_purchases entity. The purchase sender uses this to decide whether a failure counts
	 * as a retry.
	 */
	static boolean isInsufficientPermissionException(Exception ex) {
		if(ex instanceof GoogleJsonResponseException) {
			int statusCode = ((GoogleJsonResponseException) ex).getStatusCode();
			GoogleJsonError err = ((GoogleJsonResponseException) ex).getDetails();
			if (statusCode == 401) {
				if (err.getMessage().contains("Insufficient permission for updating a CloudEntity")) {
					if(err.getMessage().contains("cup_theme_purchases")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Asks the server, asynchronously, for this account's purchased cup themes that were recorded
	 * under a different package name. The listener receives false and null when offline, for a
	 * guest account, or on error. On success it receives true and the filtered list, which may be
	 * empty. A null listener is allowed.
	 */
	public static void queryPurchasedCupThemesFromAnotherPackage(final Context context, final SyncHelper.ServerCupThemePurchaseListener listener) {
		if(context == null)
			return;

		if (!isOnline(context)) {
			if(listener != null)
				listener.onServerCupThemePurchasesLoaded(false, null);
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			if(listener != null)
				listener.onServerCupThemePurchasesLoaded(false, null);
			return;
		}

		//setup the cloud backend
		if (mCredential == null || mCredential.getSelectedAccountName() == null) {
			setupCloudBackend(context);
		}

		CloudQuery query = new CloudQuery("cup_theme_purchases");
		query.setScope(CloudQuery.Scope.PAST);
		// The server filter requires the current creator, a different Package and Purchased true.
		// All three conditions are checked again on each result in the callback.
		query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()), Filter.ne("Package", context.getApplicationContext().getPackageName()), Filter.eq("Purchased", true)));

		final String packageName = context.getApplicationContext().getPackageName();

		mCloudBackend.list(query, new CloudCallbackHandler<List<CloudEntity>>() {
			@Override
			public void onComplete(final List<CloudEntity> results) {
				// keep only valid purchases made with another package
				List<CloudEntity> purchases = new ArrayList<>();
				if (results != null && results.size() > 0) {
					for (CloudEntity ce : results) {
						// Entities whose package or SKU is empty are also dropped, which the
						// server filter does not cover.
						boolean purchased = Boolean.valueOf(ce.get("Purchased").toString());
						String _packageName = ce.get("Package").toString();
						String sku = ce.get("Sku").toString();
						if(purchased && !TextUtils.isEmpty(_packageName) && !_packageName.equals(packageName) && !TextUtils.isEmpty(sku)) {
							purchases.add(ce);
						}
					}
				}
				if(listener != null)
					listener.onServerCupThemePurchasesLoaded(true, purchases);

			}

			@Override
			public void onError(final IOException exception) {

				if(listener != null)
					listener.onServerCupThemePurchasesLoaded(false, null);

			}


		});
	}
	/**
	 * Blocking variant of the query above. Instead of returning the purchases, it records each
	 * valid one from another package through setOwnsCupTheme. All errors are reduced to a debug
	 * log.
	 */
	public static void queryPurchasedCupThemesFromAnotherPackageSync(Context context) {
		if(context == null)
			return;

		if (!isOnline(context)) {
			return;
		}

		if(AccountUtils.isGuestAccount(context)) {
			return;
		}

		//setup the cloud backend
		if (mCredential == null || mCredential.getSelectedAccountName() == null) {
			setupCloudBackend(context);
		}

		CloudQuery query = new CloudQuery("cup_theme_purchases");
		query.setScope(CloudQuery.Scope.PAST);
		query.setFilter(Filter.and(Filter.eq("_createdBy", mCredential.getSelectedAccountName()), Filter.ne("Package", context.getApplicationContext().getPackageName()), Filter.eq("Purchased", true)));

		String packageName = context.getApplicationContext().getPackageName();

		try {
			List<CloudEntity> results = mCloudBackend.list(query);
			if (results != null && results.size() > 0) {
				for (CloudEntity ce : results) {
					boolean purchased = Boolean.valueOf(ce.get("Purchased").toString());
					String _packageName = ce.get("Package").toString();
					String sku = ce.get("Sku").toString();
					if(purchased && !TextUtils.isEmpty(_packageName) && !_packageName.equals(packageName) && !TextUtils.isEmpty(sku)) {
						// The purchase is stored with the package it came from, so the owning
						// package is kept alongside the SKU.
						AccountPreferences.getInstance(context).setOwnsCupTheme(sku, purchased, _packageName);
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.LOGD("_SYNC", "Error query CupThemes!");
		}
	}

	/**
	 * Creates the shared backend and credential once. A second call does nothing while
	 * mCloudBackend exists, even if the current account has changed since. Guest accounts never
	 * get a backend.
	 */
	public static void setupCloudBackend(Context context) {

		if (mCloudBackend == null && !AccountUtils.isGuestAccount(context)) {
			//setup the cloud backend
			mCloudBackend = new CloudBackendMessaging(context);
			// The credential is created for the given server audience before it is handed to the
			// backend, and the account name is selected afterwards.
			mCredential = GoogleAccountCredential.usingAudience(context, "server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com");
			mCloudBackend.setCredential(mCredential);
			// The selected account name is the one every query's _createdBy filter uses later.
			mCredential.setSelectedAccountName(PreferenceHepler.getCurrentAccount(context));
		}
	}
	/**
	 * True only when there is an active network that is connected or connecting. A missing
	 * connectivity service throws a NullPointerException, which is caught here and counts as
	 * offline.
	 */
	public static boolean isOnline(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getActiveNetworkInfo() != null &&
					cm.getActiveNetworkInfo().isConnectedOrConnecting()) {


				result = true;
			}

		} catch (NullPointerException e) {
			result = false;
		}

		return result;
	}


	/**
	 * Callback for queryPurchasedCupThemesFromAnotherPackage. success is false with null results
	 * on any failure, and true with a possibly empty list otherwise.
	 */
	public interface ServerCupThemePurchaseListener {
		void onServerCupThemePurchasesLoaded(boolean success, List<CloudEntity> results);
	}

}
