/*
 * Bridges the app's partner-sync contract to the Samsung Health data store: it writes, updates,
 * deletes and reads water-intake records, and it checks or requests the matching permissions. One
 * HealthDataStore is created lazily and shared by every call. Its connected and connecting flags,
 * together with a queue of waiting listeners, let several callers wait on a single connection
 * attempt. The UI-thread entry points connect first and report through listeners. The
 * worker-thread Impl methods use the shared store as it stands, so a connection must already exist
 * before they run. Weight transaction types map to permission keys, but the weight operations
 * return null.
 */
package com.zalrano.hydrocoach.partnerconnections.samsunghealth;

import app.handler.DayRange;
import app.settings.PartnerConnectionPrefFragment;

import callbacks.DialogListenerHolder;

import app.units.UnitType;

import partner.connection.ConfigTarget;
import partner.connection.DrinksCallback;
import partner.connection.DrinksCallbackImpl;
import partner.connection.InitListener;
import partner.connection.NoResolutionCallback;
import partner.connection.PartnerConnection;
import partner.connection.PartnerConnectionResult;
import partner.connection.PartnerSyncProvider;
import partner.connection.SyncCompleteHandler;

import callbacks.DrinksResultHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataResolver.DeleteRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataResolver.InsertRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadRequest;
import com.samsung.android.sdk.healthdata.HealthDataResolver.ReadResult;
import com.samsung.android.sdk.healthdata.HealthDataResolver.UpdateRequest;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDataStore.ConnectionListener;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SamsungHealthConnection extends PartnerConnection {

    /**
     * Water-intake permission keys; transaction types 10 and 11 resolve to these two keys.
     */
    private static final PermissionKey READ_WATER_PERMISSION_KEY = new PermissionKey(
            HealthConstants.WaterIntake.HEALTH_DATA_TYPE,
            PermissionType.READ);
    private static final PermissionKey WRITE_WATER_PERMISSION_KEY = new PermissionKey(
            HealthConstants.WaterIntake.HEALTH_DATA_TYPE,
            PermissionType.WRITE);

    /**
     * Weight permission keys, reached through transaction types 20 and 21.
     */
    private static final PermissionKey READ_WEIGHT_PERMISSION_KEY = new PermissionKey(
            HealthConstants.Weight.HEALTH_DATA_TYPE,
            PermissionType.READ);
    private static final PermissionKey WRITE_WEIGHT_PERMISSION_KEY = new PermissionKey(
            HealthConstants.Weight.HEALTH_DATA_TYPE,
            PermissionType.WRITE);

    /**
     * Created on the first connect request with that call's context. It is reused afterwards,
     * including after destroy disconnects it.
     */
    private HealthDataStore mHealthDataStore = null;
    /**
     * Changed only by connectToHealthDataStore and the store's connection callbacks. The
     * transitions shown never leave both flags true at once.
     */
    private boolean mIsHealthDataStoreConnected = false;
    private boolean mIsHealthDataStoreConnecting = false;
    /**
     * Listeners waiting on the attempt in progress. They are drained and cleared on connect or
     * failure, but left in place on disconnect.
     */
    private List<ConnectionListener> mHealthDataStoreConnectionListener = new ArrayList<>();

    public SamsungHealthConnection(
            @NonNull PartnerSyncProvider initialInfo,
            @NonNull Context context) {
        super(initialInfo, context);
    }

    /**
     * When idle, starts connectService and queues the listener. When already connected, calls
     * listener.onConnected synchronously. While an attempt is in progress, queues the listener so
     * it hears the same outcome. Example: two initialize calls made before the store answers are
     * both queued, and both receive onConnected from one attempt.
     */
    private void connectToHealthDataStore(@NonNull Context context, @Nullable ConnectionListener listener) {
        if (mHealthDataStore == null) {
            // This anonymous listener is the store's only listener. It updates the flags before
            // fanning out, so queued listeners that call back into this class see the new state.
            mHealthDataStore = new HealthDataStore(context, new HealthDataStore.ConnectionListener() {
                @Override
                public void onConnected() {
                    mIsHealthDataStoreConnected = true;
                    mIsHealthDataStoreConnecting = false;
                    onHealthDataStoreConnected();
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult error) {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                    onHealthDataStoreConnectionFailed(error);
                }

                @Override
                public void onDisconnected() {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                }
            });
        }

        // The listener is queued before connectService so that an outcome reported right away
        // still reaches it.
        if (!mIsHealthDataStoreConnected && !mIsHealthDataStoreConnecting) {
            mIsHealthDataStoreConnecting = true;
            if (listener != null) {
                mHealthDataStoreConnectionListener.add(listener);
            }
            mHealthDataStore.connectService();
        } else if ((!mIsHealthDataStoreConnecting) && (listener != null)) {
            listener.onConnected();
        } else if ((mIsHealthDataStoreConnecting) && (listener != null)) {
            mHealthDataStoreConnectionListener.add(listener);
        }
    }

    /**
     * Returns the connected flag as it stands when the call returns. An attempt still in progress
     * counts as not connected.
     */
    private boolean connectToHealthDataStore(@NonNull Context context) {
        connectToHealthDataStore(context, null);
        return mIsHealthDataStoreConnected;
    }

    // transaction types 10/11 are drinks (read/write), 20/21 weight (read/write)
    @Nullable
    private PermissionKey getPermissionKeyFromTransactionType(int tt) {
        switch (tt) {
            case 21:
                return WRITE_WEIGHT_PERMISSION_KEY;

            case 20:
                return READ_WEIGHT_PERMISSION_KEY;

            case 11:
                return WRITE_WATER_PERMISSION_KEY;

            case 10:
                return READ_WATER_PERMISSION_KEY;
        }

        return null;
    }

    /**
     * Unknown types are skipped and repeated types collapse in the set. For example, {10, 11, 10,
     * 99} gives {READ_WATER, WRITE_WATER}, and an empty array gives an empty set.
     */
    @Nullable
    private Set<PermissionKey> getPermissionKeySetFromTransactionTypes(@NonNull int[] transactionTypes) {
        Set<PermissionKey> permissionSet = new HashSet<>();
        for (int tt : transactionTypes) {
            final PermissionKey permissionKey = getPermissionKeyFromTransactionType(tt);
            if (permissionKey != null) {
                permissionSet.add(permissionKey);
            }
        }
        return permissionSet;
    }

    /**
     * Notifies queued listeners in insertion order, then clears the queue, so each listener is
     * told exactly once.
     */
    @UiThread
    private void onHealthDataStoreConnected() {
        for (ConnectionListener listener : mHealthDataStoreConnectionListener) {
            listener.onConnected();
        }
        mHealthDataStoreConnectionListener.clear();
    }

    @UiThread
    private void onHealthDataStoreConnectionFailed(HealthConnectionErrorResult error) {
        for (ConnectionListener listener : mHealthDataStoreConnectionListener) {
            listener.onConnectionFailed(error);
        }
        mHealthDataStoreConnectionListener.clear();
    }

    /**
     * With a null error, or one without a resolution, falls back to the no-resolution dialog.
     * initializeWithUIResolution passes null on purpose when the provider is unsupported.
     */
    private void showHealthConnectionErrorDialog(@Nullable HealthConnectionErrorResult error, @Nullable ConfigTarget noResolutionClickListener) {
        if (error == null || !error.hasResolution()) {
            showNoResolutionDialog(noResolutionClickListener);
            return;
        }

        // get activity
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity).setCancelable(true);

        // OLD_VERSION_SDK and any code not listed here share the same message.
        switch (error.getErrorCode()) {
            case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                alert.setMessage(R.string.smhealth_e_platform_not_installed);
                break;
            case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                alert.setMessage(R.string.smhealth_e_old_version_platform);
                break;
            case HealthConnectionErrorResult.PLATFORM_DISABLED:
                alert.setMessage(R.string.smhealth_e_platform_disabled);
                break;
            case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                alert.setMessage(R.string.smhealth_e_user_agreement_needed);
                break;
            case HealthConnectionErrorResult.OLD_VERSION_SDK:
            default:
                alert.setMessage(R.string.smhealth_e_old_version_sdk);
                break;
        }

        alert.setPositiveButton(R.string.app_btn_resolve, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The activity is fetched again at click time, because the click can come after
                // the activity that built the dialog has gone.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (activity.isFinishing()) {
                    return;
                }

                // resolve launches an activity; if none can handle it, a toast is shown instead of
                // letting the exception escape.
                try {
                    error.resolve(activity);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Google Play Store not available", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Both cancelling and the cancel button notify the host. The casts require
        // noResolutionClickListener to be a DialogListenerHolder whose owner is a
        // PartnerConnectionPrefFragment, or a ClassCastException is thrown. The resolve button
        // does not notify the host.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (noResolutionClickListener != null) {
                    ((PartnerConnectionPrefFragment) ((DialogListenerHolder) noResolutionClickListener).owner)
                            .hostActivity.onDialogButtonClicked();
                }
            }
        });

        alert.setNegativeButton(R.string.app_chancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noResolutionClickListener != null) {
                    ((PartnerConnectionPrefFragment) ((DialogListenerHolder) noResolutionClickListener).owner)
                            .hostActivity.onDialogButtonClicked();
                }
            }
        });

        alert.show();
    }

    @Override
    public boolean arePermissionsGranted(@NonNull Context context, @Nullable int[] transactionTypes) {
        // A null or empty types array counts as granted without touching the store.
        if (transactionTypes == null || transactionTypes.length <= 0) {
            return true;
        }

        // Returns false while a connection is still pending. Only an already connected store gets
        // queried.
        if (!connectToHealthDataStore(context)) {
            return false;
        }

        try {
            HealthPermissionManager pmsManager = new HealthPermissionManager(mHealthDataStore);
            Set<PermissionKey> permissionKeySet = getPermissionKeySetFromTransactionTypes(transactionTypes);

            Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(permissionKeySet);
            // Only an explicit FALSE fails the check, so a key absent from the map is not treated
            // as denied. Example: types {10, 99} query {READ_WATER}, and {READ_WATER: true} yields
            // true.
            return !resultMap.containsValue(Boolean.FALSE);
        } catch (Exception e) {
            // Any exception from the permission manager is logged and reported as not granted.
            Log.e("PartnerSync22", "samsung health permission: failed requesting permission", e);
            return false;
        }
    }

    @WorkerThread
    @Override
    public PartnerConnectionResult deleteDrinkImpl(@NonNull UnitType unitType, @NonNull Context context, @NonNull String partnerEntryId) {
        HealthResultHolder.BaseResult baseResult = null;

        // An empty id returns null, not a failed PartnerConnectionResult. Callers can tell "nothing to delete"
        // apart from "delete failed".
        if (TextUtils.isEmpty(partnerEntryId)) {
            return null;
        }

        // Matches the record by its datauuid field, which holds the uuid returned from
        // insertDrinkImpl.
        Filter filter = Filter.eq("datauuid", partnerEntryId);
        DeleteRequest request = new DeleteRequest.Builder()
                .setDataType(HealthConstants.WaterIntake.HEALTH_DATA_TYPE)
                .setFilter(filter)
                .build();

        try {
            // await blocks until the store answers, which is why this runs on a worker thread. An
            // exception leaves baseResult null.
            baseResult = new HealthDataResolver(mHealthDataStore, null).delete(request).await();
        } catch (Exception e) {
            Log.e("PartnerSync22", "failed to delete samsung health drink", e);
        }

        // Success needs a successful status and at least one deleted record, so a uuid that
        // matches nothing counts as failure. Success goes through the one-argument constructor
        // with null, failure through the no-argument one.
        if (baseResult == null || baseResult.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL || baseResult.getCount() < 1) {
            return new PartnerConnectionResult();
        } else {
            return new PartnerConnectionResult(null);
        }
    }

    @WorkerThread
    @Override
    public PartnerConnectionResult deleteWeightImpl(@NonNull Context context, @NonNull String partnerEntryId) {
        // unsupported yet
        return null;
    }

    @UiThread
    @Override
    public void destroy(@NonNull Context context) {
        // Disconnects but keeps the store object. The flags reset only if the store reports
        // onDisconnected, and a later connect reuses this same store.
        if (mHealthDataStore != null) {
            mHealthDataStore.disconnectService();
        }
    }

    @UiThread
    @Override
    public void initialize(@NonNull InitListener listener) {
        // Uses getContext, which only matters if this call creates the store. Reports true or
        // false through the listener, synchronously if already connected. Later disconnections are
        // not reported.
        connectToHealthDataStore(getContext(), new ConnectionListener() {
            @Override
            public void onConnected() {
                listener.onInitFinished(SamsungHealthConnection.this, true);
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error) {
                listener.onInitFinished(SamsungHealthConnection.this, false);
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    @UiThread
    @Override
    public void initializeWithUIResolution(@NonNull final InitListener initListener, @Nullable final ConfigTarget noResolutionClickListener, final boolean checkPermissions) {
        // Returns without ever calling initListener when there is no live activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // An unsupported provider gets the no-resolution dialog, and initListener is not called.
        if (!getInfo().isSupported()) {
            showHealthConnectionErrorDialog(null, noResolutionClickListener);
            return;
        }

        connectToHealthDataStore(activity, new ConnectionListener() {
            @Override
            public void onConnected() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (activity.isFinishing()) {
                    return;
                }

                // Checks only the types that are both supported and enabled in settings. If any is
                // missing, the expired dialog is shown and initListener is not called.
                if (checkPermissions) {
                    if (!arePermissionsGranted(activity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity))) {
                        showPermissionExpiredDialog(noResolutionClickListener);
                        return;
                    }
                }
                initListener.onInitFinished(SamsungHealthConnection.this, true);
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult error) {
                // On connection failure only the dialog is shown; initListener is not called on
                // this path.
                showHealthConnectionErrorDialog(error, noResolutionClickListener);
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    @WorkerThread
    @Override
    public PartnerConnectionResult insertDrinkImpl(@NonNull UnitType unitType, @NonNull Context context, @NonNull DrinkEntry drinkEntry) {
        HealthResultHolder.BaseResult baseResult = null;

        // Null means the entry has no amount in this unit, and the result is null rather than a
        // failed PartnerConnectionResult.
        Long amountInL_orNull = DrinkEntry.getAmountOrNull(drinkEntry, unitType);

        if (amountInL_orNull == null) {
            return null;
        }

        HealthData healthData = new HealthData();
        // The amount is divided by 1E6 and stored in both AMOUNT and UNIT_AMOUNT. For example,
        // 250000 becomes 0.25f.
        healthData.putFloat(HealthConstants.WaterIntake.AMOUNT, (float) (amountInL_orNull / 1E6));
        healthData.putFloat(HealthConstants.WaterIntake.UNIT_AMOUNT, (float) (amountInL_orNull / 1E6));
        // Uses the entry's intake time, with the current time passed as the fallback argument.
        healthData.putLong(HealthConstants.WaterIntake.START_TIME, DrinkEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis()));
        // The offset is the default zone's offset at the intake time.
        healthData.putLong(HealthConstants.WaterIntake.TIME_OFFSET, TimeZone.getDefault().getOffset(DrinkEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis())));

        HealthDeviceManager healthDeviceManager = new HealthDeviceManager(mHealthDataStore);
        // Records are attributed to the store's local device.
        healthData.setSourceDevice(healthDeviceManager.getLocalDevice().getUuid());

        // The title is written only when non-empty, so an empty title leaves COMMENT unset.
        if (!TextUtils.isEmpty(drinkEntry.getTitle())) {
            healthData.putString(HealthConstants.WaterIntake.COMMENT, drinkEntry.getTitle());
        }

        InsertRequest insertRequest = new InsertRequest.Builder()
                .setDataType(HealthConstants.WaterIntake.HEALTH_DATA_TYPE)
                .build();

        insertRequest.addHealthData(healthData);

        try {
            baseResult = new HealthDataResolver(mHealthDataStore, null).insert(insertRequest).await();
        } catch (Exception e) {
            Log.e("PartnerSync22", "failed to insert samsung health drink", e);
        }

        // Exceptions above leave baseResult null and end here as an empty failed PartnerConnectionResult.
        if (baseResult == null || baseResult.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
            return new PartnerConnectionResult();
        } else {
            // The uuid of the inserted HealthData becomes the partner id. Update and delete later
            // match it against datauuid.
            String healthDataPartnerId = healthData.getUuid();
            return new PartnerConnectionResult(healthDataPartnerId);
        }
    }

    @UiThread
    @Override
    public void needsResolution(@NonNull Context context, @NonNull final NoResolutionCallback noResolutionCallback) {
        // Reports through the callback: true when initialization fails, otherwise true when any
        // permission for the supported-and-enabled types is missing. If getContext is null after
        // success, no result is sent. The callback must be a SyncCompleteHandler.
        initialize(new InitListener() {
            @Override
            public void onInitFinished(PartnerConnection partnerConnection, boolean success) {
                if (success) {
                    Context context = getContext();
                    if (context != null) {
                        boolean needsResolution = !arePermissionsGranted(
                                context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context));
                        ((SyncCompleteHandler) noResolutionCallback).onPartnerSyncResult(
                                SamsungHealthConnection.this,
                                needsResolution);
                    }
                } else {
                    ((SyncCompleteHandler) noResolutionCallback).onPartnerSyncResult(
                            SamsungHealthConnection.this,
                            true);
                }
            }
        });
    }

    @WorkerThread
    @Override
    public Drink requestActualWeightImpl(@NonNull Context context) {
        // Reading weight is not implemented here and always yields null.
        return null;
    }

    @WorkerThread
    public List<Drink> requestDrinksOfDayImpl(@NonNull Context context,
                                              @NonNull DayRange dayRange)
            throws Exception {
        // Blocking read of uuid and UNIT_AMOUNT for records between the range's start and end.
        // Exceptions from the read propagate to the caller.
        ReadRequest request = new ReadRequest.Builder()
                .setDataType(HealthConstants.WaterIntake.HEALTH_DATA_TYPE)
                .setProperties(new String[]{
                        HealthConstants.WaterIntake.UUID,
                        HealthConstants.WaterIntake.UNIT_AMOUNT})
                .setTimeAfter(dayRange.start.getMillis())
                .setTimeBefore(dayRange.end.getMillis())
                .build();

        ReadResult result = new HealthDataResolver(mHealthDataStore, null).read(request).await();
        List<Drink> drinks = new ArrayList<>();
        Iterator<HealthData> iterator = result.iterator();

        try {
            while (iterator.hasNext()) {
                HealthData healthData = iterator.next();
                Drink drink = new Drink();
                drink.setId(healthData.getString(HealthConstants.WaterIntake.UUID));
                // Reverses the insert scaling: 0.25f times 1E6 rounds to 250000. Values pass
                // through a float, so the round trip is exact only within float precision.
                drink.setValue(Math.round(1E6f * healthData.getFloat(HealthConstants.WaterIntake.UNIT_AMOUNT)));
                drinks.add(drink);
            }
            return drinks;
        } finally {
            // The result is closed even when iteration throws.
            result.close();
        }
    }


    @WorkerThread
    @Override
    public void requestDrinksOfDayImpl(
            @NonNull Context context,
            @NonNull DayRange dayRange,
            DrinksCallback callback, DrinksCallbackImpl callbackImpl) {
        // Asynchronous variant: the result listener builds the list, closes the result, then hands
        // the list to onDrinksLoaded. Exceptions thrown while issuing the read go to
        // onDrinksLoadFailed. Exceptions inside onResult are not caught by this try. callbackImpl
        // must be a DrinksResultHandler.
        ReadRequest request = new ReadRequest.Builder()
                .setDataType(HealthConstants.WaterIntake.HEALTH_DATA_TYPE)
                .setProperties(new String[]{
                        HealthConstants.WaterIntake.UUID,
                        HealthConstants.WaterIntake.UNIT_AMOUNT})
                .setTimeAfter(dayRange.start.getMillis())
                .setTimeBefore(dayRange.end.getMillis())
                .build();

        HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);

        try {
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<ReadResult>() {
                @Override
                public void onResult(ReadResult readResult) {
                    List<Drink> drinks = new ArrayList<>();
                    Iterator<HealthData> iterator = readResult.iterator();

                    try {
                        while (iterator.hasNext()) {
                            HealthData healthData = iterator.next();
                            Drink drink = new Drink();
                            drink.setId(healthData.getString(HealthConstants.WaterIntake.UUID));
                            drink.setValue(Math.round(1E6f * healthData.getFloat(HealthConstants.WaterIntake.UNIT_AMOUNT)));
                            drinks.add(drink);
                        }
                    } finally {
                        // Closing before the handoff is fine, because the list holds only values
                        // already copied into Drink objects.
                        readResult.close();
                    }
                    ((DrinksResultHandler) callbackImpl).onDrinksLoaded(drinks, callback);
                }
            });
        } catch (Exception e) {
            ((DrinksResultHandler) callbackImpl).onDrinksLoadFailed(e, callback);
        }
    }

    @WorkerThread
    @Override
    public PartnerConnectionResult sendWeightImpl(@NonNull Context context, @NonNull WeightRecord intakeRecord) {
        // unsupported yet
        return null;
    }

    @UiThread
    @Override
    public void startRequestPermissionUiFlow(@NonNull Activity activity, @NonNull final int[] types, @Nullable final ConfigTarget noResolutionClickListener) {
        // Passes checkPermissions false because the permissions are about to be requested. Every
        // failure path inside this listener ends in onPermissionRequestFinished(false). When
        // initializeWithUIResolution returns early or shows a dialog, this listener is never
        // called, and neither is onPermissionRequestFinished.
        initializeWithUIResolution(new InitListener() {
            @Override
            public void onInitFinished(PartnerConnection partnerConnection, boolean success) {
                if (!success) {
                    onPermissionRequestFinished(false);
                    return;
                }

                Activity activity = getActivity();
                if (activity == null) {
                    onPermissionRequestFinished(false);
                    return;
                }

                if (activity.isFinishing()) {
                    onPermissionRequestFinished(false);
                    return;
                }

                HealthPermissionManager pmsManager = new HealthPermissionManager(mHealthDataStore);


                try {
                    // Show user permission UI for allowing user to change options
                    pmsManager.requestPermissions(getPermissionKeySetFromTransactionTypes(types), activity)
                            .setResultListener(new HealthResultHolder.ResultListener<PermissionResult>() {
                                @Override
                                public void onResult(PermissionResult result) {
                                    Map<PermissionKey, Boolean> resultMap = result.getResultMap();

                                    // A null map or any denied key means failure. For example,
                                    // {READ_WATER: true, WRITE_WATER: false} reports false.
                                    if (resultMap == null || resultMap.containsValue(Boolean.FALSE)) {
                                        onPermissionRequestFinished(false);
                                    } else {
                                        onPermissionRequestFinished(true);
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e("PartnerSync22", "Permission setting fails.", e);
                    onPermissionRequestFinished(false);
                }
            }
        }, noResolutionClickListener, false);

    }

    @WorkerThread
    @Override
    public PartnerConnectionResult updateDrinkImpl(@NonNull UnitType unitType, @NonNull Context context, @NonNull DrinkEntry drinkEntry) {
        // Returns null when the entry has no amount in this unit or no partner id stored under
        // this provider's unique id. Otherwise it builds the same record as insertDrinkImpl.
        Long amountInL_orNull = DrinkEntry.getAmountOrNull(drinkEntry, unitType);
        if (amountInL_orNull == null) {
            return null;
        }

        String partnerEntryId = drinkEntry.getPartnerEntryId(getInfo().getUniqueId());
        if (TextUtils.isEmpty(partnerEntryId)) {
            return null;
        }

        HealthResultHolder.BaseResult baseResult = null;

        HealthData healthData = new HealthData();
        healthData.putFloat(HealthConstants.WaterIntake.AMOUNT, (float) (amountInL_orNull / 1E6));
        healthData.putFloat(HealthConstants.WaterIntake.UNIT_AMOUNT, (float) (amountInL_orNull / 1E6));
        healthData.putLong(HealthConstants.WaterIntake.START_TIME, DrinkEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis()));
        healthData.putLong(HealthConstants.WaterIntake.TIME_OFFSET, TimeZone.getDefault().getOffset(DrinkEntry.getIntakeTimeSafely(drinkEntry, System.currentTimeMillis())));

        HealthDeviceManager healthDeviceManager = new HealthDeviceManager(mHealthDataStore);
        healthData.setSourceDevice(healthDeviceManager.getLocalDevice().getUuid());

        if (!TextUtils.isEmpty(drinkEntry.getTitle())) {
            healthData.putString(HealthConstants.WaterIntake.COMMENT, drinkEntry.getTitle());
        }

        // Replaces the record whose datauuid equals the stored partner id.
        Filter filter = Filter.eq("datauuid", partnerEntryId);

        UpdateRequest updateRequest = new UpdateRequest.Builder()
                .setFilter(filter)
                .setHealthData(healthData)
                .setDataType((HealthConstants.WaterIntake.HEALTH_DATA_TYPE))
                .build();

        try {
            baseResult = new HealthDataResolver(mHealthDataStore, null).update(updateRequest).await();
        } catch (Exception e) {
            Log.e("PartnerSync22", "failed to update samsung health drink", e);
        }

        // As with delete, zero matched records counts as failure. Success returns the existing
        // partner id unchanged.
        if (baseResult == null || baseResult.getStatus() != HealthResultHolder.BaseResult.STATUS_SUCCESSFUL || baseResult.getCount() < 1) {
            return new PartnerConnectionResult();
        } else {
            return new PartnerConnectionResult(partnerEntryId);
        }
    }
}
