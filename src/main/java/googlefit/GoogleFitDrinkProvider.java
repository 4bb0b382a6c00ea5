/*
 * Connects the app's drink log to Google Fit. It signs the user in with fitness scopes, writes,
 * updates and deletes single drink points, reads one day's drinks and reads the most recent
 * weight, then reports each outcome to the partner sync layer. Each data call builds an
 * AuthOptions for exactly the access it needs, gets the signed-in account for those options and
 * creates a Fit client. Insert, update, delete and the weight read then block for up to ten
 * seconds; the day read instead finishes through a completion listener. Ids built from a point's
 * source, time and amount on insert and update are parsed back by delete, so those three methods
 * share one id format.
 */
package googlefit;

import app.googlefit.GoogleFitAuth;

import partner.connection.ConfigTarget;
import partner.connection.DrinksCallback;
import partner.connection.DrinksCallbackImpl;
import partner.connection.InitListener;
import partner.connection.NoResolutionCallback;
import partner.connection.PartnerConnection;
import partner.connection.PartnerConnectionResult;
import partner.connection.PartnerSyncProvider;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Drink;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o4.DataField;
import o4.DataSource;
import o4.FieldValue;
import o4.PackageSource;
import o4.SessionInfo;

import app.handler.DayRange;

import e2.DataSetBuilder;

import f3.ActionListener;

import app.units.UnitType;

import n4.AuthOptions;
import n4.FitApi;
import n4.FitClientFactory;

import p4.DeleteRequest;
import p4.ReadRequest;
import p4.ReadRequestBuilder;
import p4.UpdateRequest;

import q4.DataReadData;
import q4.DataReadResult;

import callbacks.DrinksResultHandler;

/**
 * Keeps no instance state of its own. Every call builds a fresh account lookup, client and
 * request, so calls do not depend on one another except through the shared id format.
 */
public final class GoogleFitDrinkProvider extends PartnerConnection {
    private static final String TAG = "PartnerSync22";
    /**
     * Tags the sign-in activity started in startRequestPermissionUiFlow so onActivityResult can
     * pick out its result. Results with any other request code are left alone and reported as not
     * handled.
     */
    private static final int REQUEST_CODE_GOOGLE_FIT = 6969;
    private static final String ID_SEPARATOR = "-";
    /**
     * These are indexes into an id split on ID_SEPARATOR: index 0 is the source package with its
     * dots removed, index 1 the time in ms and index 2 the scaled amount.
     */
    private static final int ID_TIMESTAMP = 1;
    private static final int ID_AMOUNT = 2;
    /**
     * The app's drink amount is divided by this before it is stored as a float volume.
     */
    private static final double DRINK_VALUE_CONVERSION_FACTOR = 1E9;
    /**
     * buildDrinkId multiplies the stored volume by this and rounds, so the amount in the id is on
     * the same scale as the app's amount.
     */
    private static final long DRINK_ID_VALUE_FACTOR = 1000000000L;
    /**
     * Scales the float weight into a whole number, both for the weight id and for the value
     * returned by requestActualWeightImpl.
     */
    private static final long WEIGHT_ID_VALUE_FACTOR = 1000L;


    public GoogleFitDrinkProvider(PartnerSyncProvider provider, Context context) {
        super(provider, context);
    }

    @Override
    public void initialize(InitListener listener) {
        // Needs no setup work, so it reports success at once on the calling thread. Whether
        // permissions are in place is answered separately by needsResolution.
        listener.onInitFinished(this, true);
    }

    @Override
    public void initializeWithUIResolution(InitListener listener, ConfigTarget target, boolean silentFail) {
        // Behaves like initialize: it shows no UI and reports success immediately.
        listener.onInitFinished(this, true);
    }

    /**
     * Reports true, meaning resolution is needed, when any supported and enabled type lacks its
     * scopes. The callback gets the answer at once.
     */
    @Override
    public void needsResolution(Context context, NoResolutionCallback callback) {
        int[] supportedTypes = getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context);
        // Returns the inverse of arePermissionsGranted, so a null or empty list of types yields
        // false, meaning no resolution is needed.
        callback.onPartnerSyncResult(this, !arePermissionsGranted(context, supportedTypes));
    }

    @Override
    public void startRequestPermissionUiFlow(Activity activity, int[] types, ConfigTarget target) {
        // Two builders receive the same read and write scopes. One is wrapped in AuthOptions to
        // look up the account; the other supplies the scope set that is compared with what that
        // account has been granted.
        ActionListener authBuilder = new ActionListener(9);
        addAuthScopesTo(authBuilder);
        ActionListener accountBuilder = new ActionListener(9);
        addAuthScopesTo(accountBuilder);

        GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(activity, new AuthOptions(accountBuilder));
        HashSet requestedScopes = (HashSet) authBuilder.scopes;
        ArrayList scopeList = new ArrayList<>(requestedScopes);
        Scope[] scopes = (Scope[]) scopeList.toArray(new Scope[scopeList.size()]);
        HashSet<Scope> scopeSet = new HashSet<>();
        Collections.addAll(scopeSet, scopes);
        ArrayList grantedScopes = new ArrayList<>(googleSignInAccount.getGrantedScopes());
        // Sign-in starts only when at least one requested scope has not been granted. Otherwise
        // the flow ends at once as successful, without any UI.
        if (!new HashSet<>(grantedScopes).containsAll(scopeSet)) {
            // build the sign-in options that request the missing scopes
            ArrayList signInScopeList = new ArrayList<>(requestedScopes);
            Scope[] signInScopes = (Scope[]) signInScopeList.toArray(new Scope[signInScopeList.size()]);
            Preconditions.checkNotNull(signInScopes, "Please provide at least one scope");
            HashSet<Scope> optionScopes = new HashSet<>();
            HashMap extensions = new HashMap<>();
            // Adding the first scope and then all of them produces one set holding every requested
            // scope, without duplicates. An empty array leaves the set empty.
            if (signInScopes.length > 0) {
                optionScopes.add(signInScopes[0]);
                optionScopes.addAll(Arrays.asList(signInScopes));
            }
            String accountName = googleSignInAccount.getEmail();
            Account account;
            // When the account has an email, it is preset as the account name on the sign-in
            // options. A null or empty email leaves the account unset.
            if (!TextUtils.isEmpty(accountName)) {
                Preconditions.checkNotEmpty(accountName);
                Preconditions.checkNotEmpty(accountName);
                account = new Account(accountName, "com.google");
            } else {
                account = null;
            }
            // Whenever GAMES is requested, GAMES_LITE is removed, so the two are never requested
            // together.
            if (optionScopes.contains(new Scope(Scopes.GAMES))) {
                Scope redundantScope = new Scope(Scopes.GAMES_LITE);
                if (optionScopes.contains(redundantScope)) {
                    optionScopes.remove(redundantScope);
                }
            }
            // Scopes are passed to the builder one at a time from a HashSet, so their order is not
            // fixed.
            ArrayList<Scope> optionScopeList = new ArrayList<>(optionScopes);
            GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder();
            for (Scope optionScope : optionScopeList) {
                optionsBuilder.requestScopes(optionScope);
            }
            if (account != null) {
                optionsBuilder.setAccountName(account.name);
            }
            GoogleSignInOptions signInOptions = optionsBuilder.build();
            Intent intent = GoogleSignIn.getClient(activity, signInOptions).getSignInIntent();
            // The result arrives later in onActivityResult under the same request code, and that
            // call finishes the permission request.
            activity.startActivityForResult(intent, REQUEST_CODE_GOOGLE_FIT);
        } else {
            onPermissionRequestFinished(true);
        }
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLE_FIT) {
            // Only RESULT_OK counts as granted; a cancel or any other result finishes the request
            // as failed. Returning true marks this result as consumed.
            onPermissionRequestFinished(resultCode == Activity.RESULT_OK);
            return true;
        }
        return false;
    }

    // read (0) and write (1) access to both hydration data types
    private void addAuthScopesTo(ActionListener authBuilder) {
        authBuilder.add(DataType.H, 0);
        authBuilder.add(DataType.H, 1);
        authBuilder.add(DataType.a0, 0);
        authBuilder.add(DataType.a0, 1);
    }

    @Override
    public boolean arePermissionsGranted(Context context, int[] types) {
        // A null or empty list is treated as fully granted and returns true.
        if (types != null && types.length > 0) {
            int numberGranted = 0;
            // Each type is checked on its own, using only the access that type needs. It counts as
            // granted only when the account holds every scope requested for it.
            for (int type : types) {
                if (type == 10) {
                    // hydration, read access

                    ActionListener authBuilder = new ActionListener(9);
                    authBuilder.add(DataType.H, 0);
                    authBuilder.add(DataType.a0, 0);

                    final AuthOptions authOptions = new AuthOptions(authBuilder);
                    GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);
                    if (!GoogleFitAuth.hasScopes(googleSignInAccount, authOptions)) {
                        continue;
                    }
                } else if (type == 11) {
                    // hydration, write access

                    ActionListener authBuilder = new ActionListener(9);
                    authBuilder.add(DataType.H, 1);
                    authBuilder.add(DataType.a0, 1);

                    final AuthOptions authOptions = new AuthOptions(authBuilder);
                    GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);
                    if (!GoogleFitAuth.hasScopes(googleSignInAccount, authOptions)) {
                        continue;
                    }
                } else if (type == 20) {
                    // weight, read access

                    ActionListener authBuilder = new ActionListener(9);
                    authBuilder.add(DataType.E, 0);
                    authBuilder.add(DataType.X, 0);

                    final AuthOptions authOptions = new AuthOptions(authBuilder);
                    GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);
                    if (!GoogleFitAuth.hasScopes(googleSignInAccount, authOptions)) {
                        continue;
                    }
                } else if (type == 21) {
                    // weight, write access

                    ActionListener authBuilder = new ActionListener(9);
                    authBuilder.add(DataType.E, 1);
                    authBuilder.add(DataType.X, 1);

                    final AuthOptions authOptions = new AuthOptions(authBuilder);
                    GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);
                    if (!GoogleFitAuth.hasScopes(googleSignInAccount, authOptions)) {
                        continue;
                    }
                } else {
                    // A type not handled above is never counted, so its presence alone makes the
                    // method return false.
                    continue;
                }
                ++numberGranted;
            }

            // Every listed type must pass. For example, two types of which only the first passes
            // counts 1 of 2 and returns false.
            if (numberGranted != types.length) {
                return false;
            }

        }

        return true;
    }

    @Override
    public PartnerConnectionResult insertDrinkImpl(UnitType preferredUnit, Context context, DrinkEntry entry) {
        // updateDrinkImpl builds its source and point in exactly the same way, so a change made
        // here has to be made there too to keep the two consistent.
        final DataType dataType = DataType.H;
        final String packageName = context.getPackageName();
        // Inside the Play services package the shared GMS source is used; any other package gets a
        // source carrying its own package name.
        final PackageSource appSource = "com.google.android.gms".equals(packageName) ? PackageSource.GMS : new PackageSource(packageName);
        Preconditions.checkState(dataType != null, "Must set data type");
        DataSource hydrationSource = new DataSource(dataType, 0, null, appSource, "Hydro Coach liters");

        final DataPoint dataPoint = new DataPoint(hydrationSource);
        long intakeDateTime = entry.getIntakeDateTime();
        Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
        // The intake time is stored in nanoseconds, so 5000 ms becomes 5000000000 ns. buildDrinkId
        // converts it back to ms.
        dataPoint.b = TimeUnit.MILLISECONDS.toNanos(intakeDateTime);
        // A missing amount falls back to 0 and gives a volume of 0f. Dividing by
        // DRINK_VALUE_CONVERSION_FACTOR turns an amount of 250000000 into 0.25f.
        float amount = (float) (DrinkEntry.getAmountOrFallback(entry, preferredUnit, 0) / DRINK_VALUE_CONVERSION_FACTOR);
        Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
        // The volume value is fetched from the point and filled in place, which is why its format
        // is checked before the float is written.
        FieldValue volumeValue = dataPoint.l(DataField.VOLUME);
        // format 2 is the float format
        Preconditions.checkState(volumeValue.format == 2, "Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.");
        volumeValue.isSet = true;
        volumeValue.floatValue = amount;
        Preconditions.checkState(true, "DataPoint#build should not be called multiple times.");

        DataSet dataSet;
        // The data set uses the same source as the point and holds only that one point.
        final DataSetBuilder builder = DataSet.l(hydrationSource);
        builder.add(dataPoint);
        dataSet = builder.build();

        Exception exp = null;

        // The account used for the insert is looked up with write access to this one type only.
        ActionListener requestBuilder = new ActionListener(9);
        requestBuilder.add(dataType, 1);

        final AuthOptions authOptions = new AuthOptions(requestBuilder);
        GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);

        try {
            final GoogleApi fitClient = FitClientFactory.create(context, googleSignInAccount);
            final PendingResult pendingResult = FitApi.instance.insertData(fitClient.asGoogleApiClient(), dataSet);
            Task<Void> task = PendingResultUtil.toVoidTask(pendingResult);
            // Blocks the caller for up to ten seconds, so this cannot run on the main thread. A
            // timeout, failure or interruption throws and is caught below.
            Tasks.await(task, 10L, TimeUnit.SECONDS);
            exp = task.getException();
            // getResult rethrows a failed task's error, so any failure reaches the catch block
            // even after getException has been read.
            task.getResult();
        } catch (Exception exception) {
            exp = exception;
            Log.e(TAG, "failed to insert drink log", exp);
        }

        // Any failure yields an empty result. On success the result carries the id built from the
        // point that was written.
        if (exp != null) {
            return new PartnerConnectionResult();
        }

        return new PartnerConnectionResult(buildDrinkId(dataPoint));
    }

    @Override
    public PartnerConnectionResult updateDrinkImpl(UnitType preferredUnit, Context context, DrinkEntry entry) {
        // With no amount or no intake time there is nothing to write, so null is returned instead
        // of an empty result.
        if (DrinkEntry.getAmountOrNull(entry, preferredUnit) == null || entry.getIntakeDateTime() == null) {
            return null;
        }


        final DataType dataType = DataType.H;
        final String packageName = context.getPackageName();
        final PackageSource appSource = "com.google.android.gms".equals(packageName) ? PackageSource.GMS : new PackageSource(packageName);
        Preconditions.checkState(dataType != null, "Must set data type");
        DataSource hydrationSource = new DataSource(dataType, 0, null, appSource, "Hydro Coach liters");

        final DataPoint dataPoint = new DataPoint(hydrationSource);
        long intakeDateTime = entry.getIntakeDateTime();
        Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
        dataPoint.b = TimeUnit.MILLISECONDS.toNanos(intakeDateTime);
        float amount = (float) (DrinkEntry.getAmountOrFallback(entry, preferredUnit, 0) / DRINK_VALUE_CONVERSION_FACTOR);
        Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
        FieldValue volumeValue = dataPoint.l(DataField.VOLUME);
        // format 2 is the float format
        Preconditions.checkState(volumeValue.format == 2, "Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.");
        volumeValue.isSet = true;
        volumeValue.floatValue = amount;
        Preconditions.checkState(true, "DataPoint#build should not be called multiple times.");

        DataSet dataSet;
        final DataSetBuilder builder = DataSet.l(hydrationSource);
        builder.add(dataPoint);
        dataSet = builder.build();

        Preconditions.checkNotNull(dataSet, "Must set the data set");
        // The request window runs from one millisecond before the intake time up to and including
        // it: an intake of 5000 gives [4999, 5000]. Because the start must be positive, an intake
        // time of 1 ms or less fails with IllegalArgumentException.
        long startTime = entry.getIntakeDateTime() - 1L;
        Long endTime = entry.getIntakeDateTime();
        Preconditions.checkArgument(
                startTime > 0L,
                "Invalid start time :%d",
                startTime);
        Preconditions.checkArgument(
                endTime >= startTime,
                "Invalid end time :%d",
                endTime);
        // Converting from ms to ms leaves the values unchanged, so the non-zero checks below hold
        // whenever the bounds above hold.
        long startTimeMillis = TimeUnit.MILLISECONDS.toMillis(startTime);
        long endTimeMillis = TimeUnit.MILLISECONDS.toMillis(endTime);
        Preconditions.checkNotZero(startTimeMillis, "Must set a non-zero value for startTimeMillis/startTime");
        Preconditions.checkNotZero(endTimeMillis, "Must set a non-zero value for endTimeMillis/endTime");

        // Every point must end inside the window, and a start of zero is exempt from the start
        // bounds. The single point built above ends exactly at the intake time, so it passes.
        for (Object item : Collections.unmodifiableList(dataSet.c)) {
            DataPoint point = (DataPoint) item;
            long startMillis = TimeUnit.MILLISECONDS.convert(point.c, TimeUnit.NANOSECONDS);
            long endMillis = TimeUnit.MILLISECONDS.convert(point.b, TimeUnit.NANOSECONDS);
            Preconditions.checkState(
                    (startMillis <= endMillis)
                            && ((startMillis == 0) || (startMillis >= startTimeMillis))
                            && ((startMillis == 0) || (startMillis <= endTimeMillis))
                            && ((endMillis <= endTimeMillis) && (endMillis >= startTimeMillis)),
                    "Data Point's startTimeMillis %d, endTimeMillis %d should lie between timeRange provided in the request. StartTimeMillis %d, EndTimeMillis: %d",
                    startMillis,
                    endMillis,
                    startTimeMillis,
                    endTimeMillis
            );
        }
        // The request carries the one-millisecond window together with the one-point data set.
        UpdateRequest request = new UpdateRequest(startTimeMillis, endTimeMillis, dataSet, null);
        Exception exp = null;

        ActionListener requestBuilder = new ActionListener(9);
        // Like insert, update asks only for write access to this type.
        requestBuilder.add(DataType.H, 1);

        final AuthOptions authOptions = new AuthOptions(requestBuilder);
        GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);

        try {
            final GoogleApi fitClient = FitClientFactory.create(context, googleSignInAccount);
            final PendingResult pendingResult = FitApi.instance.updateData(fitClient.asGoogleApiClient(), request);
            Task<Void> task = PendingResultUtil.toVoidTask(pendingResult);
            Tasks.await(task, 10L, TimeUnit.SECONDS);
            exp = task.getException();
            task.getResult();
        } catch (Exception exception) {
            exp = exception;
            Log.e(TAG, "failed to insert drink log", exp);
        }

        if (exp != null) {
            return new PartnerConnectionResult();
        }

        // As with insert, the id is rebuilt from the new point, so it has the form that
        // deleteDrinkImpl parses.
        return new PartnerConnectionResult(buildDrinkId(dataPoint));
    }

    @Override
    public PartnerConnectionResult deleteDrinkImpl(UnitType preferredUnit, Context context, String id) {
        // Parses an id in the format buildDrinkId produces: orgsampleapp-5000-250000000 gives a
        // time of 5000 and an amount of 250000000. An id with fewer than three parts returns null.
        String[] parts = id.split(ID_SEPARATOR);
        if (parts.length < 3) {
            return null;
        }

        // A non-numeric part throws NumberFormatException out of this method, because parsing
        // happens before the try block.
        final Long startTimeMillis = Long.valueOf(parts[ID_TIMESTAMP]);
        final Integer amount = Integer.valueOf(parts[ID_AMOUNT]);
        if (startTimeMillis == null || amount == null) {
            return null;
        }

        final long endTimeMillis = startTimeMillis;

        List<DataSource> datasources = new ArrayList<>();
        List<DataType> types = new ArrayList<>();
        ArrayList<SessionInfo> sessionInfos = new ArrayList<>();

        // The window is the millisecond ending at the parsed time, the same as in updateDrinkImpl:
        // 5000 gives [4999, 5000]. A time of 1 or less fails the start check.
        long startTime = startTimeMillis - 1L;
        Preconditions.checkArgument(
                startTime > 0L, "Invalid start time: %d", startTime);
        Preconditions.checkArgument(
                endTimeMillis > startTime, "Invalid end time: %d", startTimeMillis);
        long startMillis = TimeUnit.MILLISECONDS.toMillis(startTime);
        long endMillis = TimeUnit.MILLISECONDS.toMillis(endTimeMillis);


        // Only this data type is marked for deletion; the data source and session lists stay
        // empty.
        DataType dataType = DataType.H;
        Preconditions.checkArgument(dataType != null, "Must specify a valid data type");
        if (!types.contains(dataType)) {
            types.add(dataType);
        }
        Preconditions.checkState(startMillis > 0 && endMillis > startMillis, "Must specify a valid time interval");

        boolean dataOrSessionMarkedForDeletion =
                !datasources.isEmpty() || !types.isEmpty();
        boolean sessionsMarkedForDeletion = !sessionInfos.isEmpty();
        // This check passes because the type list was filled just above.
        Preconditions.checkState(dataOrSessionMarkedForDeletion || sessionsMarkedForDeletion, "No data or session marked for deletion");
        // No sessions are added, so this loop does not run here.
        if (!sessionInfos.isEmpty()) {
            for (SessionInfo session : sessionInfos) {
                long sessionStart = TimeUnit.MILLISECONDS
                        .convert(session.startTime, TimeUnit.MILLISECONDS);
                long sessionEnd = TimeUnit.MILLISECONDS
                        .convert(session.endTime, TimeUnit.MILLISECONDS);
                Preconditions.checkState(
                        sessionStart >= startMillis && sessionEnd <= endMillis,
                        "Session %s is outside the time interval [%d, %d]",
                        session, startMillis, endMillis);
            }
        }

        // The request names only this one type, over the one-millisecond window.
        DeleteRequest request = new DeleteRequest(startMillis, endMillis, datasources, types, sessionInfos, false, false, false, false, null);
        Exception exp = null;

        ActionListener requestBuilder = new ActionListener(9);
        // Deletion asks for write access to the type.
        requestBuilder.add(DataType.H, 1);

        final AuthOptions authOptions = new AuthOptions(requestBuilder);
        GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);

        try {
            final GoogleApi fitClient = FitClientFactory.create(context, googleSignInAccount);
            PendingResult pendingResult = FitApi.instance.deleteData(fitClient.asGoogleApiClient(), request);
            final Task<Void> task = PendingResultUtil.toVoidTask(pendingResult);
            Tasks.await(task, 10, TimeUnit.SECONDS);
            exp = task.getException();
            task.getResult();
        } catch (Exception exception) {
            exp = exception;
            Log.e(TAG, "failed to delete drink log", exp);
        }

        if (exp != null) {
            return new PartnerConnectionResult();
        }

        // Success is reported with a null id.
        return new PartnerConnectionResult(null);
    }

    @Override
    public PartnerConnectionResult deleteWeightImpl(Context context, String id) {
        // does not support weight writing
        return null;
    }

    @Override
    public PartnerConnectionResult sendWeightImpl(Context context, WeightRecord log) {
        // does not support weight writing
        if (log.getGram() != null) {
            log.getDay();
        }

        // Returns null whatever the record holds.
        return null;
    }

    @Override
    public Drink requestActualWeightImpl(Context context) throws InterruptedException, ExecutionException, TimeoutException {
        try {
            // Reads from 1 ms up to the current time with a limit of 1, and only the first point
            // of the first data set is used.
            final ReadRequestBuilder readRequestBuilder = new ReadRequestBuilder();
            DataType dataType = DataType.E;
            readRequestBuilder.addDataType(dataType);
            long currentTimeMillis = System.currentTimeMillis();
            readRequestBuilder.startTime = TimeUnit.MILLISECONDS.toMillis(1L);
            readRequestBuilder.endTime = TimeUnit.MILLISECONDS.toMillis(currentTimeMillis);
            readRequestBuilder.limit = 1;
            final ReadRequest readRequest = readRequestBuilder.build();

            ActionListener requestBuilder = new ActionListener(9);
            // Only read access to this type is requested.
            requestBuilder.add(dataType, 0);

            final AuthOptions authOptions = new AuthOptions(requestBuilder);
            GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);

            final GoogleApi fitClient = FitClientFactory.create(context, googleSignInAccount);
            PendingResult pendingResult = FitApi.instance.readData(fitClient.asGoogleApiClient(), readRequest);
            final DataReadResult result = new DataReadResult();
            Task<DataReadResult> task = PendingResultUtil.toResponseTask(pendingResult, result);
            // A timeout, failure or interruption throws from here and is rethrown unchanged by the
            // catch block below.
            Tasks.await(task, 10, TimeUnit.SECONDS);
            DataReadResult dataReadResult = task.getResult();
            // A null response also ends in an exception rather than an empty Drink.
            if (dataReadResult == null) {
                throw new Exception("google fit result is null");
            }

            List dataSets = ((DataReadData) dataReadResult.a).dataSets;

            // This Drink is returned even when no point is found; its id and value are then left
            // unset.
            Drink drink = new Drink();
            if (dataSets != null && dataSets.size() >= 1) {
                DataSet dataSet = (DataSet) dataSets.get(0);

                if (dataSet != null) {
                    List dataPoints = Collections.unmodifiableList(dataSet.c);
                    if (dataPoints != null && dataPoints.size() >= 1) {
                        DataPoint point = (DataPoint) dataPoints.get(0);
                        String weightId;
                        if (point == null) {
                            weightId = null;
                        } else {
                            // The id follows buildDrinkId's layout but scales the weight by
                            // WEIGHT_ID_VALUE_FACTOR. A missing weight field puts 0 in the id.
                            weightId = new StringBuilder(point.a_3.app.packageName.replace(".", ""))
                                    .append(ID_SEPARATOR)
                                    .append(String.valueOf(TimeUnit.MILLISECONDS.convert(point.b, TimeUnit.NANOSECONDS)))
                                    .append(ID_SEPARATOR)
                                    .append(String.valueOf(point.l(DataField.WEIGHT) != null ? Math.round(point.l(DataField.WEIGHT).asFloat() * WEIGHT_ID_VALUE_FACTOR) : 0))
                                    .toString();
                        }
                        drink.setId(weightId);
                        long value = 0L;
                        // A weight of 72.5f becomes 72500; with no weight field the value stays 0.
                        if (point != null && point.l(DataField.WEIGHT) != null) {
                            value = Math.round(point.l(DataField.WEIGHT).asFloat() * WEIGHT_ID_VALUE_FACTOR);
                        }
                        drink.setValue(value);
                    }
                }
            }

            return drink;
        } catch (Throwable throwable) {
            // sneakyThrow never returns. Writing throw here only lets this line end the method.
            throw sneakyThrow(throwable);
        }
    }

    // Id format: <source package without dots>-<timestamp in ms>-<amount>
    public static String buildDrinkId(DataPoint dp) {
        // A null point gives a null id. For example, source package org.sample.app, time
        // 5000000000 ns and volume 0.25f give orgsampleapp-5000-250000000; a missing volume field
        // puts 0 in the id.
        if (dp == null) {
            return null;
        } else {
            return new StringBuilder(dp.a_3.app.packageName.replace(".", ""))
                    .append(ID_SEPARATOR)
                    .append(String.valueOf(TimeUnit.MILLISECONDS.convert(dp.b, TimeUnit.NANOSECONDS)))
                    .append(ID_SEPARATOR)
                    .append(String.valueOf(dp.l(DataField.VOLUME) != null ? Math.round(dp.l(DataField.VOLUME).asFloat() * DRINK_ID_VALUE_FACTOR) : 0))
                    .toString();
        }
    }

    @Override
    public void requestDrinksOfDayImpl(Context context, DayRange day, DrinksCallback callback, DrinksCallbackImpl drinksCallbackImpl) {
        final ReadRequestBuilder readRequestBuilder = new ReadRequestBuilder();
        DataType dataType = DataType.H;
        readRequestBuilder.addDataType(dataType);
        long dayStart = day.start.getMillis();
        long dayEnd = day.end.getMillis();
        // The read covers the day's start and end as given, both in ms.
        readRequestBuilder.startTime = TimeUnit.MILLISECONDS.toMillis(dayStart);
        readRequestBuilder.endTime = TimeUnit.MILLISECONDS.toMillis(dayEnd);
        final ReadRequest readRequest = readRequestBuilder.build();

        ActionListener requestBuilder = new ActionListener(9);
        requestBuilder.add(dataType, 0);

        final AuthOptions authOptions = new AuthOptions(requestBuilder);
        GoogleSignInAccount googleSignInAccount = GoogleFitAuth.getAccount(context, authOptions);

        // Unlike the other calls, nothing is awaited here. The method returns at once, and results
        // reach the callback through the completion listener.
        final GoogleApi fitClient = FitClientFactory.create(context, googleSignInAccount);
        PendingResult pendingResult = FitApi.instance.readData(fitClient.asGoogleApiClient(), readRequest);
        final DataReadResult result = new DataReadResult();
        Task<DataReadResult> drinksTask = PendingResultUtil.toResponseTask(pendingResult, result);

        drinksTask
                .addOnCompleteListener(new ReadCompleteListener(this, (DrinksResultHandler) drinksCallbackImpl, callback, 6));
    }

    // Rethrows any throwable unchecked, so a plain Exception can leave requestActualWeightImpl.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
