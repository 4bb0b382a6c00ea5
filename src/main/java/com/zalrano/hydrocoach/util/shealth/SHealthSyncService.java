/*
 * Pushes drink-log changes from the app's content provider to S Health and writes the outcome back
 * onto each drink-log row. Each intent runs on the IntentService worker thread. It carries either
 * one explicit change, named by an action code plus the row's _id, amounts and unique id, or, when
 * no action code is present, a pending-sync count that picks one of three batch passes over rows
 * selected by shealth_sync_state. Every S Health call goes through the SHealthUtils singleton.
 * After a write, the row gets a new sync state and timestamps, and inserts also get the returned
 * unique id.
 */
package com.zalrano.hydrocoach.util.shealth;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.util.LogUtils;

import java.util.TimeZone;

/**
 * Service that synchronizes drink logs with Samsung S Health.
 */
public class SHealthSyncService extends IntentService {
	/**
	 * Log tag used by every LOGD call in this service.
	 */
	private static final String TAG = LogUtils.makeLogTag(SHealthSyncService.class);

	public SHealthSyncService() {
		// The name passed to IntentService is used for its worker thread.
		super("SHealthService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Three checks must all pass: the account flag reports S Health ready, the intent has
		// extras, and the SHealthUtils singleton reports a connection. Otherwise the intent is
		// dropped without any retry from this class.
		if (!AccountPreferences.getInstance(this).getIsSHealthReady() || intent.getExtras() == null || !SHealthUtils.getInstance(getApplicationContext()).mIsConnected)
			return;

		// A missing action extra yields -1, which routes to the batch branch. A missing _id gives
		// -1 and a missing unique id gives null, and both flow unchanged into the single-record
		// cases.
		int action = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_SYNC_ACTION", -1);
		long drinklogId = intent.getLongExtra("_id", -1L);
		String uniqueRecordId = intent.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");

        ContentValues updatedValues;
        int updateCount;

		switch (action) {
			// Action codes 0 and 1 share the insert path. When absent, the amount defaults to 1,
			// the unit amount to -1 and the intake time to now.
			case 0:
			case 1:
				float amount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_AMOUNT", 1f);
				float unitAmount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIT_AMOUNT", -1f);
				long intakeTime = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_INTAKE_TIME", System.currentTimeMillis());
				// Offset of the device zone at the intake time, in milliseconds; for example, a zone
				// at UTC+2 gives 7200000.
				long timeOffset = TimeZone.getDefault().getOffset(intakeTime);

				// The returned intent's extras are the only success signal here. With no extras,
				// the provider is not touched.
				Intent response = SHealthUtils.getInstance(getApplicationContext()).insertWaterIntake(amount, unitAmount, intakeTime, timeOffset);
				if (response.getExtras() != null) {
					uniqueRecordId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
					long createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
					long updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
					LogUtils.LOGD(TAG, "UUID = " + uniqueRecordId);

					// The unique id, times and state 2 are stored so that later update or delete
					// intents can address the S Health record. Create and update times fall back
					// to now when S Health omitted them.
					updatedValues = new ContentValues();
					updatedValues.put("client_updated_at", System.currentTimeMillis());
					updatedValues.put("shealth_unique_id", uniqueRecordId);
					updatedValues.put("shealth_sync_state", 2);
					updatedValues.put("shealth_create_time", createTime);
					updatedValues.put("shealth_update_time", updateTime);

                    // The update goes through the content URI wrapped by the three addSuppress
                    // helpers and matches only the row named by the _id extra. The logged count is
                    // 0 when no row has that id, as with the -1 default.
                    updateCount = getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(DrinkLogs.CONTENT_URI))), updatedValues, "_id=?", new String[] { String.valueOf(drinklogId) });
                    LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
				}
				break;
			// Action 3 updates the S Health record named by the unique-id extra. Here a missing
			// amount defaults to -1, unlike the insert path's default of 1.
			case 3:
				long updateTime = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_INTAKE_TIME", System.currentTimeMillis());
				float updateAmount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_AMOUNT", -1f);
				float updateUnitAmount = intent.getFloatExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIT_AMOUNT", -1f);
				boolean success = SHealthUtils.getInstance(getApplicationContext()).updateWaterIntakeById(uniqueRecordId, updateTime, updateAmount, updateUnitAmount);
				// Only a true result marks the row with state 4 and a fresh update time. On false,
				// this code leaves the row unchanged.
				if (success) {
					updatedValues = new ContentValues();
					updatedValues.put("client_updated_at", System.currentTimeMillis());
					updatedValues.put("shealth_sync_state", 4);
					updatedValues.put("shealth_update_time", System.currentTimeMillis());

                    updateCount = getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(DrinkLogs.CONTENT_URI))), updatedValues, "_id=?", new String[] { String.valueOf(drinklogId) });
                    LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
				}
				break;
			// Action 5 deletes the S Health record by unique id. Only on success is the local row
			// marked with state 6; the row itself is kept, not deleted.
			case 5:
				success = SHealthUtils.getInstance(getApplicationContext()).deleteWaterIntakeById(uniqueRecordId);
				if (success) {
					updatedValues = new ContentValues();
					updatedValues.put("client_updated_at", System.currentTimeMillis());
					updatedValues.put("shealth_sync_state", 6);
					updatedValues.put("shealth_update_time", System.currentTimeMillis());

                    updateCount = getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(DrinkLogs.CONTENT_URI))), updatedValues, "_id=?", new String[] { String.valueOf(drinklogId) });
                    LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
				}
				break;
			// The batch branch does nothing unless the pending-syncs extra is present. Writing and
			// reading are gated by separate account flags, and both can run for one intent, with
			// writes first.
			case -1:
				if (intent.hasExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_PENDING_SYNCS")) {
					int pendingSyncs = intent.getIntExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_PENDING_SYNCS", -1);
					if (AccountPreferences.getInstance(getApplicationContext()).getSHealthWriteWaterIntakes()) {
						switch (pendingSyncs) {
							case -1:
								// sync all pending records
								syncAllPending(this);
								break;
							case 1:
								// sync only the latest pending insert
								syncLatestInsertPending(this);
								break;
							// Any other count is passed as the row limit. For example, 5 processes
							// at most the five newest matching rows by client_created_at.
							default:
								syncPending(this, pendingSyncs);
						}
					}
					if (AccountPreferences.getInstance(getApplicationContext()).getSHealthReadWaterIntakes()) {
						// Pulls S Health data starting from the last sync time kept in
						// AccountPreferences. This class never updates that time itself.
						SHealthUtils.getInstance(getApplicationContext()).updateFromSHealth(AccountPreferences.getInstance(getApplicationContext()).getLastSHealthSync());
					}
				}
				break;
		}
	}

	/**
	 * Writes the most recently created pending drink log to S Health.
	 */
	private void syncLatestInsertPending(Context context) {
		Cursor c = null;
		// This suppressing URI is used only for the write-back. The query reads through the plain
		// content URI.
		Uri uri = HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(DrinkLogs.CONTENT_URI)));
		try {
			// Selects rows matching SELECTION_ARGS_LATEST_PENDING, newest client_created_at first,
			// capped at one row by addLimit.
			c = context.getContentResolver().query(DrinkLogs.CONTENT_URI,
					null,
					"shealth_sync_state=?",
					SHealthDrinkLogQuery.SELECTION_ARGS_LATEST_PENDING,
					addLimit("client_created_at DESC", 1));

			Intent response;
            int updateCount;

			if (c != null && c.getCount() > 0
					&& c.moveToFirst()) {
				// The row's amount is passed as both amount and unit amount. The zone offset is
				// taken at the row's own intake time, so it reflects daylight saving at that
				// moment rather than now.
				response = SHealthUtils.getInstance(context).insertWaterIntake(
						c.getFloat(c.getColumnIndex("amount")),
						c.getFloat(c.getColumnIndex("amount")),
						c.getLong(c.getColumnIndex("intake_date_time")),
						TimeZone.getDefault().getOffset(c.getLong(c.getColumnIndex("intake_date_time"))));
				if (response.getExtras() != null) {
					// The stored pending count is cleared only after S Health returned extras. A
					// failed insert leaves both the count and the row as they were.
					AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);
					String uniqueId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
					long createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
					long updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
					LogUtils.LOGD(TAG, "UUID = " + uniqueId);

					ContentValues updatedValues = new ContentValues();
					updatedValues.put("client_updated_at", System.currentTimeMillis());
					updatedValues.put("shealth_unique_id", uniqueId);
					updatedValues.put("shealth_sync_state", 2);
					updatedValues.put("shealth_create_time", createTime);
					updatedValues.put("shealth_update_time", updateTime);

                    // The row is matched by its _id, read as an int from the current cursor
                    // position.
                    updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[] { String.valueOf(c.getInt(c.getColumnIndex("_id"))) });
                    LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
				}
			}
		} catch (Exception e) {
			// ignored, the entry stays pending
		} finally {
			// The cursor is closed however the method exits, including after a swallowed
			// exception.
			if (c != null)
				c.close();
		}
	}

	/**
	 * Writes up to the given number of pending drink logs to S Health.
	 */
	private void syncPending(Context context, int pendingSyncs) {
		Cursor c = null;
		Uri uri = HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(DrinkLogs.CONTENT_URI)));

        // Start time for the duration logged in finally, which covers the query plus every write.
        long syncStartTime = System.currentTimeMillis();

		try {
			// Four state placeholders are bound from SELECTION_ARGS_ALL_PENDING, newest first,
			// limited to pendingSyncs rows.
			c = context.getContentResolver().query(DrinkLogs.CONTENT_URI,
					null,
					"shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=?",
					SHealthDrinkLogQuery.SELECTION_ARGS_ALL_PENDING,
					addLimit("client_created_at DESC", pendingSyncs));


			Intent response;
			String uniqueId;
			long createTime, updateTime;
            int updateCount;
            ContentValues updatedValues;

			if (c != null && c.getCount() > 0) {
				LogUtils.LOGD(TAG, "syncing " + c.getCount() + " pending SHealth WaterIntakes");

				// Rows are handled in cursor order, each with its own S Health call and provider
				// update. If an exception stops the loop partway, earlier rows keep their new
				// state.
				while (c.moveToNext()) {
					// The branch is chosen by each row's stored state. A state other than 0, 1, 3
					// or 5 matches no case and the row is left unchanged.
					int syncState = c.getInt(c.getColumnIndex("shealth_sync_state"));
					switch (syncState) {
						case 0:
						case 1:
							// States 0 and 1 get an insert, then the returned id, times and state
							// 2, mirroring the single-record insert path.
							response = SHealthUtils.getInstance(context).insertWaterIntake(
									c.getFloat(c.getColumnIndex("amount")),
									c.getFloat(c.getColumnIndex("amount")),
									c.getLong(c.getColumnIndex("intake_date_time")),
									TimeZone.getDefault().getOffset(c.getLong(c.getColumnIndex("intake_date_time"))));
							if (response.getExtras() != null) {
								uniqueId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
								createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
								updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
								LogUtils.LOGD(TAG, "UUID = " + uniqueId);

								updatedValues = new ContentValues();
								updatedValues.put("client_updated_at", System.currentTimeMillis());
								updatedValues.put("shealth_unique_id", uniqueId);
								updatedValues.put("shealth_sync_state", 2);
								updatedValues.put("shealth_create_time", createTime);
								updatedValues.put("shealth_update_time", updateTime);

								updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
								LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
							}
							break;
						case 3:
							// A state-3 row with no stored unique id has no S Health record to
							// address. It is inserted instead, so it ends in state 2, not 4.
							uniqueId = c.getString(c.getColumnIndex("shealth_unique_id"));
							if (uniqueId == null) {
								response = SHealthUtils.getInstance(context).insertWaterIntake(
										c.getFloat(c.getColumnIndex("amount")),
										c.getFloat(c.getColumnIndex("amount")),
										c.getLong(c.getColumnIndex("intake_date_time")),
										TimeZone.getDefault().getOffset(c.getLong(c.getColumnIndex("intake_date_time"))));
								if (response.getExtras() != null) {
									uniqueId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
									createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
									updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
									LogUtils.LOGD(TAG, "UUID = " + uniqueId);

									updatedValues = new ContentValues();
									updatedValues.put("client_updated_at", System.currentTimeMillis());
									updatedValues.put("shealth_unique_id", uniqueId);
									updatedValues.put("shealth_sync_state", 2);
									updatedValues.put("shealth_create_time", createTime);
									updatedValues.put("shealth_update_time", updateTime);

									updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
									LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
								}
							} else {
								// With an id, the row's current intake time and amount are sent,
								// and only a true result sets state 4.
								boolean success = SHealthUtils.getInstance(context).updateWaterIntakeById(
										uniqueId,
										c.getLong(c.getColumnIndex("intake_date_time")),
										c.getFloat(c.getColumnIndex("amount")),
										c.getFloat(c.getColumnIndex("amount")));
								if (success) {
									updatedValues = new ContentValues();
									updatedValues.put("client_updated_at", System.currentTimeMillis());
									updatedValues.put("shealth_sync_state", 4);
									updatedValues.put("shealth_update_time", System.currentTimeMillis());

									updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
									LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
								}
							}
							break;
						// A state-5 row is marked state 6 whether or not it has a unique id. The
						// result of deleteWaterIntakeById is not read here.
						case 5:
							uniqueId = c.getString(c.getColumnIndex("shealth_unique_id"));

							updatedValues = new ContentValues();
							updatedValues.put("client_updated_at", System.currentTimeMillis());
							updatedValues.put("shealth_sync_state", 6);
							updatedValues.put("shealth_update_time", System.currentTimeMillis());

							if (uniqueId != null)
								SHealthUtils.getInstance(context).deleteWaterIntakeById(uniqueId);

							updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[] { String.valueOf(c.getInt(c.getColumnIndex("_id"))) });
							LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
							break;
					}
				}

				// Reached only when the loop finishes without throwing. An exception skips this
				// reset, so the stored count keeps its old value.
				AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);
			}
		} catch (Exception e) {
			// Any exception ends the whole batch; only its message is logged.
			LogUtils.LOGD(TAG, e.getMessage());
		} finally {
			if (c != null) {
                long syncEndTime = System.currentTimeMillis();
                // The logged figure is the cursor's row count, not the number of successful
                // writes, so rows whose S Health call failed are still counted.
                LogUtils.LOGD(TAG, c.getCount() + " pending SHealth WaterIntakes synced in " + String.valueOf(syncEndTime - syncStartTime) + "ms");
				c.close();
            }
		}
	}

	/**
	 * Writes all pending drink logs to S Health.
	 */
	private void syncAllPending(Context context) {
		Cursor c = null;
		Uri uri = HydrocoachContract.addSuppressWearSyncParameter(HydrocoachContract.addSuppressSHealthSyncParameter(HydrocoachContract.addSuppressObserverCallParameter(DrinkLogs.CONTENT_URI)));

        long syncStartTime = System.currentTimeMillis();

		try {
			// The selection is the same as syncPending, but with no sort order or limit, so every
			// matching row is processed in the provider's default order.
			c = context.getContentResolver().query(DrinkLogs.CONTENT_URI,
					null,
					"shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=? OR shealth_sync_state=?",
					SHealthDrinkLogQuery.SELECTION_ARGS_ALL_PENDING,
					null);

			Intent response;
			String uniqueId;
			long createTime, updateTime;
            int updateCount;
            ContentValues updatedValues;

			if (c != null && c.getCount() > 0) {
				// The per-state handling in this loop is identical to syncPending's loop. Changing
				// one without the other would make the two batch passes treat the same row
				// differently.
				while (c.moveToNext()) {
					int syncState = c.getInt(c.getColumnIndex("shealth_sync_state"));
					switch (syncState) {
						case 0:
						case 1:
							response = SHealthUtils.getInstance(context).insertWaterIntake(
									c.getFloat(c.getColumnIndex("amount")),
									c.getFloat(c.getColumnIndex("amount")),
									c.getLong(c.getColumnIndex("intake_date_time")),
									TimeZone.getDefault().getOffset(c.getLong(c.getColumnIndex("intake_date_time"))));
							if (response.getExtras() != null) {
								uniqueId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
								createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
								updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
								LogUtils.LOGD(TAG, "UUID = " + uniqueId);

								updatedValues = new ContentValues();
								updatedValues.put("client_updated_at", System.currentTimeMillis());
								updatedValues.put("shealth_unique_id", uniqueId);
								updatedValues.put("shealth_sync_state", 2);
								updatedValues.put("shealth_create_time", createTime);
								updatedValues.put("shealth_update_time", updateTime);

								updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
								LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
							}
							break;
						case 3:
							uniqueId = c.getString(c.getColumnIndex("shealth_unique_id"));
							// A missing unique id turns the update into an insert, leaving the row
							// in state 2.
							if (uniqueId == null) {
								response = SHealthUtils.getInstance(context).insertWaterIntake(
										c.getFloat(c.getColumnIndex("amount")),
										c.getFloat(c.getColumnIndex("amount")),
										c.getLong(c.getColumnIndex("intake_date_time")),
										TimeZone.getDefault().getOffset(c.getLong(c.getColumnIndex("intake_date_time"))));
								if (response.getExtras() != null) {
									uniqueId = response.getStringExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID");
									createTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_CREATE_TIME", System.currentTimeMillis());
									updateTime = response.getLongExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UPDATE_TIME", System.currentTimeMillis());
									LogUtils.LOGD(TAG, "UUID = " + uniqueId);

									updatedValues = new ContentValues();
									updatedValues.put("client_updated_at", System.currentTimeMillis());
									updatedValues.put("shealth_unique_id", uniqueId);
									updatedValues.put("shealth_sync_state", 2);
									updatedValues.put("shealth_create_time", createTime);
									updatedValues.put("shealth_update_time", updateTime);

									updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
									LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
								}
							} else {
								// An update sends the row's own intake time and amount, and
								// succeeds into state 4.
								boolean success = SHealthUtils.getInstance(context).updateWaterIntakeById(
										uniqueId,
										c.getLong(c.getColumnIndex("intake_date_time")),
										c.getFloat(c.getColumnIndex("amount")),
										c.getFloat(c.getColumnIndex("amount")));
								if (success) {
									updatedValues = new ContentValues();
									updatedValues.put("client_updated_at", System.currentTimeMillis());
									updatedValues.put("shealth_sync_state", 4);
									updatedValues.put("shealth_update_time", System.currentTimeMillis());

									updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[]{String.valueOf(c.getInt(c.getColumnIndex("_id")))});
									LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
								}
							}
							break;
						case 5:
							// The row is marked state 6 even if the delete call fails or no unique
							// id is stored.
							uniqueId = c.getString(c.getColumnIndex("shealth_unique_id"));

							updatedValues = new ContentValues();
							updatedValues.put("client_updated_at", System.currentTimeMillis());
							updatedValues.put("shealth_sync_state", 6);
							updatedValues.put("shealth_update_time", System.currentTimeMillis());

							if (uniqueId != null)
								SHealthUtils.getInstance(context).deleteWaterIntakeById(uniqueId);

							updateCount = context.getContentResolver().update(uri, updatedValues, "_id=?", new String[] { String.valueOf(c.getInt(c.getColumnIndex("_id"))) });
							LogUtils.LOGD(TAG, updateCount + " Drinklogs updated");
							break;
					}
				}

				// The count is cleared only when at least one row matched and no exception escaped
				// the loop. An empty result leaves the stored count untouched.
				AccountPreferences.getInstance(context).setPendingSHealthSyncs(0);
			}
		} catch (Exception e) {
			LogUtils.LOGD(TAG, e.getMessage());
		} finally {
			if (c != null) {
                long syncEndTime = System.currentTimeMillis();
                // The duration covers the query and every row write, measured from syncStartTime.
                LogUtils.LOGD(TAG, c.getCount() + " pending SHealth WaterIntakes synced in " + String.valueOf(syncEndTime - syncStartTime) + "ms");
				c.close();
            }
		}
	}

    /**
     * Appends a LIMIT clause to the sort-order text, so the cap travels inside the sort-order
     * argument of query. For example, ("client_created_at DESC", 5) gives "client_created_at DESC
     * LIMIT 5".
     */
    private static String addLimit(String sortOrder, int limit) {
        return sortOrder + " LIMIT " + String.valueOf(limit);
    }
}
