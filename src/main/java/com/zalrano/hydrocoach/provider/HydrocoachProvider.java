/*
 * Serves a hydration app's local SQLite data (cup sizes, drink logs, target amounts, weather,
 * lifestyles, weights, blog posts and combined daily targets) to other components through content
 * URIs, each mapped by the matcher to a numeric code. Every entry point matches the URI first. It
 * then gets a QueryBuilder from buildQueryBuilder, for whole-table and single-row URIs, or from
 * buildQueryBuilderForMatch, which turns path segments into range, day, group and paginator
 * conditions. Writes to cup sizes, drink logs and target amounts also set partner sync-state
 * columns, start a partner sync service or notify the wearable sync service. They then call
 * notifyAndRequestSync, which posts a change notification and may request an upload sync. The
 * static DatabaseHelper and Context are set in onCreate and are shared by every method and static
 * helper.
 */
package com.zalrano.hydrocoach.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.zalrano.hydrocoach.prefs.AccountPreferences;
import com.zalrano.hydrocoach.prefs.AppPreferences;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.HydrationIdProvider;
import com.zalrano.hydrocoach.util.AppPrefsUtils;
import com.zalrano.hydrocoach.util.DbMigrations;
import com.zalrano.hydrocoach.util.LogHelper;
import com.zalrano.hydrocoach.util.QueryBuilder;
import com.zalrano.hydrocoach.util.WearConnectionUtils;
import com.zalrano.hydrocoach.util.partnerapps.PartnerSyncService;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

/**
 * Android calls onCreate before it dispatches calls to the provider. Because the database helper
 * and the context are static, every instance in the process and every static helper below use the
 * same pair.
 */
public class HydrocoachProvider extends ContentProvider {

    /**
     * Log tag used when the stored intake time cannot be read before a drink-log update, and in
     * the crash reports for a failed migration.
     */
    private static final String TAG = LogHelper.makeLogTag(HydrocoachProvider.class);
    /**
     * Open helper for the current account's database. It stays null when onCreate's preference
     * initialization fails, in which case query returns null and update rebuilds it through
     * resetDatabase. The reset branch of delete closes it and replaces it with a new helper.
     */
    private static DatabaseHelper database;
    /**
     * Set in onCreate. startPartnerDelete, notifyAndRequestSync, resetDatabase and the wear and
     * partner calls read it, and it is null until onCreate has run.
     */
    private static Context appContext;
    /**
     * Built once when the class loads, so every method and both builder factories resolve URIs
     * against the same table of codes.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Codes are grouped by hundreds per table. The round code is the whole table, and the other
     * codes in the group select one row by id, a between range, a single day, a group or a page.
     * At each depth the literal segments between, day and paginator are registered before the *
     * pattern, and the drink-log group path has one segment more than its between path.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The same authority string that notifyAndRequestSync passes to
        // ContentResolver.requestSync for upload syncs.
        final String authority = "com.zalrano.hydrocoach.pro";

        matcher.addURI(authority, "cup_sizes", 100);
        matcher.addURI(authority, "cup_sizes/*", 102);

        matcher.addURI(authority, "drink_logs", 200);
        // Example: drink_logs/between/1000/2000 matches 201, and buildQueryBuilderForMatch reads
        // path segments 2 and 3 ("1000" and "2000") as the inclusive lower and upper
        // intake_date_time bounds.
        matcher.addURI(authority, "drink_logs/between/*/*", 201);
        matcher.addURI(authority, "drink_logs/day/*", 202);
        matcher.addURI(authority, "drink_logs/*", 204);
        // Same bounds as 201 with a trailing group segment. query runs it with "DayOfWeek" passed
        // to QueryBuilder, and the builder also excludes soft-deleted rows.
        matcher.addURI(authority, "drink_logs/between/*/*/group", 207);

        matcher.addURI(authority, "reminding_times", 300);
        matcher.addURI(authority, "reminding_times/*", 302);

        matcher.addURI(authority, "sport_logs", 400);
        matcher.addURI(authority, "sport_logs/between/*/*", 401);
        matcher.addURI(authority, "sport_logs/*", 403);

        matcher.addURI(authority, "sport_hydrations", 500);
        matcher.addURI(authority, "sport_hydrations/*", 502);

        matcher.addURI(authority, "target_amounts", 600);
        matcher.addURI(authority, "target_amounts/between/*/*", 602);
        matcher.addURI(authority, "target_amounts/day/*", 603);
        matcher.addURI(authority, "target_amounts/*", 601);

        matcher.addURI(authority, "weather", 700);
        matcher.addURI(authority, "weather/between/*/*", 702);
        matcher.addURI(authority, "weather/day/*", 703);
        matcher.addURI(authority, "weather/*", 701);

        matcher.addURI(authority, "lifestyles", 800);
        matcher.addURI(authority, "lifestyles/between/*/*", 802);
        matcher.addURI(authority, "lifestyles/day/*", 803);
        matcher.addURI(authority, "lifestyles/*", 801);

        matcher.addURI(authority, "weights", 900);
        matcher.addURI(authority, "weights/between/*/*", 902);
        matcher.addURI(authority, "weights/day/*", 903);
        matcher.addURI(authority, "weights/*", 901);

        // Daily targets have no table of their own: both codes read target_amounts, weights,
        // lifestyles and weather together.
        matcher.addURI(authority, "daily_targets/between/*/*", 1001);
        matcher.addURI(authority, "daily_targets/day/*", 1000);

        matcher.addURI(authority, "blog_posts", 1100);
        // Paginator path: query parses segments 2 and 3 as numbers and joins them into a comma
        // pair, and buildQueryBuilderForMatch uses segment 4 as the language filter.
        matcher.addURI(authority, "blog_posts/paginator/*/*/*", 1102);
        matcher.addURI(authority, "blog_posts/*", 1101);

        // Not a table. update on this code runs DbMigrations.migrate inside a transaction, and
        // buildQueryBuilder returns null for it.
        matcher.addURI(authority, "upgrade_ver_intake_bug", 1200);

        return matcher;
    }

    /**
     * Stores the context and initializes app preferences. The DatabaseHelper is created only when
     * that initialization returns true. On false, database stays null: query then returns null and
     * update calls resetDatabase, while insert, delete and applyBatch use the helper directly.
     */
    @Override
    public boolean onCreate() {
        appContext = getContext();
        boolean onCreateSuccessful = AppPrefsUtils.initialize(appContext);
        if (onCreateSuccessful) {
            database = new DatabaseHelper(appContext);
        }
        return onCreateSuccessful;
    }

    @Override
    public String getType(Uri uri) {
        // Directory types are returned for whole tables, ranges, groups and pages, and item types
        // for single rows. Codes that query cannot serve, such as the reminding-time and sport
        // codes, still get a type here.
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/vnd.hydrocoach.cup_size";
            case 102:
                return "vnd.android.cursor.item/vnd.hydrocoach.cup_size";
            case 300:
                return "vnd.android.cursor.dir/vnd.hydrocoach.reminding_time";
            case 302:
                return "vnd.android.cursor.item/vnd.hydrocoach.reminding_time";
            case 200:
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            case 201:
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            case 202:
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            case 204:
                return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";
            case 207:
                return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
            case 400:
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";
            case 401:
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";
            case 403:
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_log";
            case 500:
                return "vnd.android.cursor.dir/vnd.hydrocoach.sport_hydration";
            case 502:
                return "vnd.android.cursor.item/vnd.hydrocoach.sport_hydration";
            case 600:
                return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";
            case 601:
                return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";
            case 602:
                return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";
            // Day lookups for target amounts, weather, lifestyles and weights (603, 703, 803, 903)
            // report an item type, while their between ranges report a directory type.
            case 603:
                return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";
            case 700:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weather";
            case 701:
                return "vnd.android.cursor.item/vnd.hydrocoach.weather";
            case 702:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weather";
            case 703:
                return "vnd.android.cursor.item/vnd.hydrocoach.weather";
            case 800:
                return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";
            case 801:
                return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";
            case 802:
                return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";
            case 803:
                return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";
            case 900:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weight";
            case 901:
                return "vnd.android.cursor.item/vnd.hydrocoach.weight";
            case 902:
                return "vnd.android.cursor.dir/vnd.hydrocoach.weight";
            case 903:
                return "vnd.android.cursor.item/vnd.hydrocoach.weight";
            // Daily targets follow the same split: the day code is an item and the range code is a
            // directory.
            case 1000:
                return "vnd.android.cursor.item/vnd.hydrocoach.daily_targets";
            case 1001:
                return "vnd.android.cursor.dir/vnd.hydrocoach.daily_targets";
            case 1100:
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
            case 1101:
                return "vnd.android.cursor.item/vnd.hydrocoach.blog_post";
            case 1102:
                return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
            // The migration trigger reports a drink-log item type, although update uses this code
            // only to run a migration.
            case 1200:
                return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";
        }
        // Reached for NO_MATCH (-1) and for any code that has no case above.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Returns null when the helper was never created. Otherwise the result is a cursor from
     * QueryBuilder on the readable database, and the caller must close it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs
            , String sortOrder) {
        Cursor cursor = null;

        if (database == null) {
            return cursor;
        }
        SQLiteDatabase db = database.getReadableDatabase();

        // Range, day, group and paginator codes get their conditions from the URI path through
        // buildQueryBuilderForMatch. Every other code goes to buildQueryBuilder in the default
        // branch, which throws UnsupportedOperationException for codes it does not list.
        int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
            // For drink-log ranges and days, the caller's selection and arguments are added on top
            // of the path's bounds.
            case 201:
                cursor = buildQueryBuilderForMatch(uri, uriMatch)
                        .withSelection(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            break;
            case 202:
                cursor = buildQueryBuilderForMatch(uri, uriMatch)
                        .withSelection(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            break;
            // The grouped range ignores the caller's selection and arguments. Only the path
            // conditions, "DayOfWeek", the projection and the sort order reach the five-argument
            // query, and its last argument is null.
            case 207:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection
                        , "DayOfWeek", sortOrder, null);
            break;
            case 401:
                cursor = buildQueryBuilderForMatch(uri, uriMatch)
                        .withSelection(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            break;
            // For these range and day codes the caller's selection and selectionArgs are dropped.
            // QueryBuilder receives only the path conditions, the projection, the sortOrder and
            // the fixed last argument "1".
            case 602:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 603:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 702:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 703:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 802:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 803:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 902:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 903:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 1000:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            case 1001:
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, "1");
            break;
            // Example: blog_posts/paginator/20/10/en gives the segments [blog_posts, paginator,
            // 20, 10, en], so range is "20,10" and the builder filters on language "en". A
            // non-numeric segment 2 or 3 throws NumberFormatException before any query runs.
            // Parsing also normalizes the numbers, so "020" becomes "20".
            case 1102:
                List<String> pathSegments = uri.getPathSegments();
                String range = Long.parseLong(pathSegments.get(2)) + "," + Long.parseLong(pathSegments.get(3));
                cursor = buildQueryBuilderForMatch(uri, uriMatch).query(db, projection, null
                        , sortOrder, range);
            break;
            // Whole-table and single-row codes. For an id URI, the caller's selection is combined
            // with the _id=? condition that buildQueryBuilder has already added.
            default:
                cursor = buildQueryBuilder(uri)
                        .withSelection(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            break;
        }

        return cursor;
    }

    /**
     * Dispatches on the URI code. Each branch writes through the writable database and returns the
     * new or matched row's URI. Codes without a branch, including single-row and range URIs, throw
     * UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        StringBuilder log = new StringBuilder();
        log.append("insert(uri=").append(uri).append(", values=").append(values.toString()).append(")");

        SQLiteDatabase db = database.getWritableDatabase();

        int uriMatch = uriMatcher.match(uri);
        long _id;
        // All five flags are read from the URI itself through HydrocoachContract. They decide
        // whether an upload sync is requested, whether observers are notified, and whether S
        // Health, Fitbit and the wearable are told about the change.
        boolean syncToRemoteDb = !HydrocoachContract.isSyncSuppressed(uri);
        boolean skipNotify = HydrocoachContract.skipNotify(uri);
        boolean skipShealth = HydrocoachContract.skipShealth(uri);
        boolean skipFitbit = HydrocoachContract.skipFitbit(uri);
        boolean skipWear = HydrocoachContract.skipWear(uri);

        switch (uriMatch) {
            // Cup sizes are upserted rather than always inserted. A row is found by the given _id,
            // or else by matching all nine descriptive columns. That row is updated and revived,
            // and a new row is inserted only when no row was updated.
            case 100:
                long currentTime = System.currentTimeMillis();
                _id = -1;
                // A supplied _id is read as an Integer and widened to long. The value -1 means no
                // id was given.
                if (values.containsKey("_id")) {
                    _id = values.getAsInteger("_id");
                }
                // The _id is removed so it is never written as a column value. The row is
                // addressed only through the _id=? clause below.
                values.remove("_id");

                // Without an id, a row whose amount, unit, cup type, theme, colour, title,
                // hydration factor and both maximum amounts all equal the new values is reused.
                // This query goes through this provider's own query method.
                if (_id == -1) {
                    Cursor existingData = null;
                    // Any exception during the lookup is swallowed and leaves _id at -1, so the
                    // code falls through to a fresh insert.
                    try {
                        existingData = query(CupSizeContract.CONTENT_URI, new String[]{"_id"},
                                "amount=? AND unit_type_id=? AND cup_type_id=? AND cup_theme_id=? AND color=? AND title=? AND hydration_factor=? AND max_amount_floz=? AND max_amount_ml=?",
                                new String[]{String.valueOf(values.getAsInteger("amount")), String.valueOf(values.getAsInteger("unit_type_id")),
                                        String.valueOf(values.getAsInteger("cup_type_id")), String.valueOf(values.getAsInteger("cup_theme_id")),
                                        String.valueOf(values.getAsInteger("color")), values.getAsString("title"), String.valueOf(values.getAsInteger("hydration_factor")),
                                        String.valueOf(values.getAsInteger("max_amount_floz")), String.valueOf(values.getAsInteger("max_amount_ml"))}, null);
                        // When several rows match, the first row of the cursor supplies the id.
                        if (existingData != null && existingData.getCount() > 0 && existingData.moveToFirst()) {
                            _id = existingData.getInt(0);
                        }
                    } catch (Exception ignore) {
                    } finally {
                        if (existingData != null) {
                            existingData.close();
                        }
                    }
                }

                // client_updated_at is set, and is_deleted defaults to false, before the update
                // attempt. An upsert onto a soft-deleted row therefore brings it back, unless the
                // caller sent is_deleted.
                if (!values.containsKey("client_updated_at")) {
                    values.put("client_updated_at", currentTime);
                }

                if (!values.containsKey("is_deleted")) {
                    values.put("is_deleted", false);
                }

                int cupSizesUpdated = 0;
                // The update count stays 0 when no id was found, or when the given id no longer
                // exists, so both cases lead to the insert path.
                if (_id != -1) {
                    cupSizesUpdated = db.update("cup_sizes", values,
                            "_id=?", new String[]{String.valueOf(_id)});
                }

                // On the insert path client_updated_at is removed, even when the caller supplied
                // it, and creation defaults are filled in: created time, not standard, zero use
                // count, not a favourite.
                if (cupSizesUpdated <= 0) {
                    values.remove("client_updated_at");
                    if (!values.containsKey("client_created_at")) {
                        values.put("client_created_at", currentTime);
                    }

                    if (!values.containsKey("is_standard")) {
                        values.put("is_standard", false);
                    }

                    if (!values.containsKey("use_count")) {
                        values.put("use_count", 0);
                    }

                    if (!values.containsKey("is_favorit")) {
                        values.put("is_favorit", false);
                    }

                    // insertOrThrow raises an SQLException on failure instead of returning -1, so
                    // _id here is a real row id.
                    _id = db.insertOrThrow("cup_sizes", null, values);
                }

                // The wearable is told about the id of the row that was updated or inserted,
                // unless the URI skips wear or no wearable is connected.
                if (!skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyCupSizeChanged(appContext, _id);
                }

                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);

                // Example: with no _id given and the same nine values as stored row 7, the update
                // touches row 7 and the result is CupSizeContract.buildUri("7").
                return CupSizeContract.buildUri(String.valueOf(_id));
            // Drink logs are always inserted as new rows. The wear id is prepared and the row is
            // written, then a partner service and the wearable may be told about the new row.
            case 200:
                // New logs default to S Health sync state 1 unless the caller supplied a state.
                if (!values.containsKey("shealth_sync_state")) {
                    values.put("shealth_sync_state", 1);
                }

                // A wear id is assigned only while a wearable is connected and the URI does not
                // skip wear. A null or -1 wear id counts as absent and is replaced by
                // HydrationIdProvider.getNextId(). When no wearable is connected, a supplied
                // wear_id is stored as given.
                if (!skipWear && WearConnectionUtils.isConnected(appContext)) {
                    if (values.containsKey("wear_id")) {
                        Long wearId = values.getAsLong("wear_id");
                        if (wearId == null || wearId == -1) {
                            values.remove("wear_id");
                        }
                    }

                    if (!values.containsKey("wear_id")) {
                        values.put("wear_id", HydrationIdProvider.getNextId());
                    }
                }

                // The insert comes after the wear-id step so the assigned wear_id is saved in the
                // row.
                _id = db.insertOrThrow("drink_logs", null, values);

                // The partner service starts when S Health is enabled, authorized, supported and
                // connected and the URI does not skip it, or when Fitbit sync is enabled and the
                // URI does not skip it. The same compound condition appears in update.
                boolean startPartnerService = false;
                if ((AppPreferences.getInstance(appContext).isSHealthSyncEnabled() && AppPreferences.getInstance(appContext).isSHealthAuthorized()
                        && AppPreferences.getInstance(appContext).isSHealthSupported()
                        && SHealthUtils.getInstance(appContext).mIsConnected
                        && !skipShealth) || (AppPreferences.getInstance(appContext).isFitbitSyncEnabled()
                        && !skipFitbit)) {
                    startPartnerService = true;
                }

                // When a partner service takes the new log, the upload sync request is dropped,
                // though observers are still notified. Action 1 carries the amount, hydration
                // factor and intake time taken from the inserted values, not re-read from the row.
                if (startPartnerService) {
                    syncToRemoteDb = false;
                    Intent partnerSyncIntent = new Intent(appContext, PartnerSyncService.class);
                    partnerSyncIntent.putExtra("_id", _id);
                    partnerSyncIntent.putExtra(
                            "com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION",
                            1);
                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT",
                            values.getAsInteger(
                                    "amount"));
                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR"
                            , values.getAsInteger(
                                    "hydration_factor"));
                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME", values.getAsLong(
                            "intake_date_time"));
                    appContext.startService(partnerSyncIntent);
                }

                // The wearable notification runs after the insert because it needs the new row id.
                if (!skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyDrinkLogInserted(appContext, _id);
                }

                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);

                return DrinkLogContract.buildUri(String.valueOf(_id));
            // Target amounts notify the wearable as well. The wear call sends no row id, only that
            // the target amounts changed.
            case 600:
                _id = db.insertOrThrow("target_amounts", null, values);
                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
                if (!skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyTargetAmountsChanged(appContext);
                }
                return TargetAmountContract.buildUri(String.valueOf(_id));
            // Weather, lifestyles, weights and blog posts are plain inserts. notifyAndRequestSync
            // requests uploads only for codes 100 and 200, so for these it only notifies
            // observers.
            case 700:
                _id = db.insertOrThrow("weather", null, values);
                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
                return WeatherContract.buildUri(String.valueOf(_id));
            case 800:
                _id = db.insertOrThrow("lifestyles", null, values);
                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
                return LifestyleContract.buildUri(String.valueOf(_id));
            case 900:
                _id = db.insertOrThrow("weights", null, values);
                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
                return WeightContract.buildUri(String.valueOf(_id));
            case 1100:
                _id = db.insertOrThrow("blog_posts", null, values);
                notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
                return BlogPostContract.buildUri(String.valueOf(_id));
        }

        // No match:
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Dispatches on the URI code. It returns the number of rows changed, or 1/0 for the migration
     * trigger, and notifies observers only when at least one row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedRows = 0;

        StringBuilder log = new StringBuilder();
        log.append("update(uri=").append(uri).append(", values=").append(values.toString()).append(")");

        // A missing helper, left by a failed onCreate, is rebuilt here before use. query instead
        // returns null in that state.
        if (database == null) {
            resetDatabase();
        }

        SQLiteDatabase db = database.getWritableDatabase();
        // The builder is created before the switch. Any URI that buildQueryBuilder does not list,
        // including every range or day code, therefore throws here. For 1200 it returns null, and
        // that case never touches builder.
        QueryBuilder builder = buildQueryBuilder(uri);

        int uriMatch = uriMatcher.match(uri);

        boolean syncToRemoteDb = !HydrocoachContract.isSyncSuppressed(uri);
        boolean skipNotify = HydrocoachContract.skipNotify(uri);
        boolean skipShealth = HydrocoachContract.skipShealth(uri);
        boolean skipFitbit = HydrocoachContract.skipFitbit(uri);
        boolean skipWear = HydrocoachContract.skipWear(uri);

        switch (uriMatch) {
            case 100:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
                if (updatedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyCupSizesUpdated(appContext, selectionArgs, values);
                }
            break;
            // Before a drink-log update, the S Health and Fitbit sync-state columns are set from
            // the values sent. A deleting update marks the row with state 5 unless the caller set
            // 6. Any other update marks it 3 unless the caller set 2 or 4. A skip flag leaves that
            // partner's state untouched.
            case 200:
                // Example: {is_deleted: 1} becomes state 5, {is_deleted: 1, shealth_sync_state: 6}
                // keeps 6, and {is_deleted: 0, shealth_sync_state: 4} keeps 4.
                if (!skipShealth && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("shealth_sync_state")) {
                            if (values.getAsInteger("shealth_sync_state") != 6) {
                                values.put("shealth_sync_state", 5);
                            }
                        } else {
                            values.put("shealth_sync_state", 5);
                        }
                    } else {
                        if (!values.containsKey("shealth_sync_state")) {
                            values.put("shealth_sync_state", 3);
                        } else if (values.getAsInteger("shealth_sync_state") != 2 &&
                                values.getAsInteger("shealth_sync_state") != 4) {
                            values.put("shealth_sync_state", 3);
                        }
                    }
                } else if (!skipShealth &&
                        (!values.containsKey("shealth_sync_state")
                                || (values.getAsInteger("shealth_sync_state") != 2
                                && values.getAsInteger("shealth_sync_state") != 4))) {
                    // This branch runs when is_deleted is absent. It follows the undeleted rule,
                    // so {amount: 300} gets state 3 and {shealth_sync_state: 2} keeps 2.
                    values.put("shealth_sync_state", 3);
                }

                // Fitbit states follow exactly the same rules as S Health, applied independently
                // to fitbit_sync_state.
                if (!skipFitbit && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted") > 0) {
                        if (values.containsKey("fitbit_sync_state")) {
                            if (values.getAsInteger("fitbit_sync_state") != 6) {
                                values.put("fitbit_sync_state", 5);
                            }
                        } else {
                            values.put("fitbit_sync_state", 5);
                        }
                    } else {
                        if (!values.containsKey("fitbit_sync_state")) {
                            values.put("fitbit_sync_state", 3);
                        } else if (values.getAsInteger("fitbit_sync_state") != 2 &&
                                values.getAsInteger("fitbit_sync_state") != 4) {
                            values.put("fitbit_sync_state", 3);
                        }
                    }
                } else if (!skipFitbit &&
                        (!values.containsKey("fitbit_sync_state")
                                || (values.getAsInteger("fitbit_sync_state") != 2
                                && values.getAsInteger("fitbit_sync_state") != 4))) {
                    values.put("fitbit_sync_state", 3);
                }

                long oldIntakeDateTime = -5364666000000L; // 1800-01-01 00:00:00.000 at UTC+1
                // The stored intake time is read before the update overwrites it. This happens
                // only when a wearable is connected and the new values change intake_date_time;
                // otherwise the sentinel goes to the wear notification unchanged. Only the first
                // matching row's time is kept.
                if (!skipWear && WearConnectionUtils.isConnected(appContext)
                        && values.containsKey("intake_date_time")) {

                    Cursor cursor1 = null;
                    try {
                        cursor1 = builder
                                .withSelection(selection, selectionArgs)
                                .query(db, new String[]{"intake_date_time"}, null);

                        if (cursor1 != null && cursor1.moveToFirst()) {
                            oldIntakeDateTime = cursor1.getLong(0);
                        }
                    } catch (Exception e) {
                        LogHelper.logError(TAG, "failed to get old intake time", e);
                    } finally {
                        if (cursor1 != null) {
                            cursor1.close();
                        }
                    }
                }

                // The caller's selection is applied again for the update itself. For an id URI,
                // the _id=? condition from buildQueryBuilder also applies.
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);

                Cursor cursor = null;
                // Runs under the same compound S Health or Fitbit condition as insert. Only the
                // case where both states are 3 and the case where both are 5 start the partner
                // service.
                if ((AppPreferences.getInstance(appContext).isSHealthSyncEnabled() && AppPreferences.getInstance(appContext).isSHealthAuthorized()
                        && AppPreferences.getInstance(appContext).isSHealthSupported()
                        && SHealthUtils.getInstance(appContext).mIsConnected
                        && !skipShealth) || (AppPreferences.getInstance(appContext).isFitbitSyncEnabled()
                        && !skipFitbit)) {
                    try {
                        // Both states are read from values, not from the database. A state
                        // missing from values, because its skip flag left it unset, takes the
                        // state of the other partner.
                        int shealthSyncState = values.getAsInteger(values.containsKey(
                                "shealth_sync_state") ? "shealth_sync_state" : "fitbit_sync_state");
                        int fitbitSyncState = values.getAsInteger(values.containsKey(
                                "fitbit_sync_state") ? "fitbit_sync_state" : "shealth_sync_state");
                        // Example: {amount: 300} with S Health active leaves both states at 3. The
                        // row is then read back after the update, so action 3 sends the new amount
                        // together with the stored partner ids.
                        if (shealthSyncState == 3
                                && fitbitSyncState == 3) {
                            cursor = builder
                                    .withSelection(selection, selectionArgs)
                                    .query(db, new String[]
                                                    {
                                                            "_id",
                                                            "intake_date_time",
                                                            "shealth_unique_id",
                                                            "fitbit_log_id",
                                                            "amount",
                                                            "hydration_factor"
                                                    },
                                            null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    // Only the first matching row is sent to the partner service.
                                    // Other rows matched by a wide selection get no action 3
                                    // intent.
                                    cursor.moveToFirst();
                                    long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                                    String shealthUniqueId = cursor.getString(
                                            cursor.getColumnIndex("shealth_unique_id"));
                                    String fitbitLogId = cursor.getString(
                                            cursor.getColumnIndex("fitbit_log_id"));
                                    long intakeTime = cursor.getLong(
                                            cursor.getColumnIndex("intake_date_time"));
                                    int amount = cursor.getInt(
                                            cursor.getColumnIndex("amount"));
                                    int hydrationFactor = cursor.getInt(
                                            cursor.getColumnIndex("hydration_factor"));

                                    Intent partnerSyncIntent = new Intent(appContext, PartnerSyncService.class);
                                    partnerSyncIntent.putExtra("_id", _id);
                                    partnerSyncIntent.putExtra(
                                            "com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION",
                                            3);
                                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID",
                                            shealthUniqueId);
                                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID",
                                            fitbitLogId);
                                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_AMOUNT",
                                            amount);
                                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_HYDRATION_FACTOR"
                                            , hydrationFactor);
                                    partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_PARTNER_INTAKE_TIME",
                                            intakeTime);
                                    appContext.startService(partnerSyncIntent);
                                }
                            }
                        } else if (shealthSyncState == 5
                                && fitbitSyncState == 5) {
                            cursor = builder
                                    .withSelection(selection, selectionArgs)
                                    .query(db, new String[]
                                                    {
                                                            "_id",
                                                            "shealth_unique_id",
                                                            "fitbit_log_id"
                                                    },
                                            null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    // The cursor starts before the first row, so moveToNext alone
                                    // visits every row once.
                                    while (cursor.moveToNext()) {
                                        startPartnerDelete(
                                                cursor.getLong(cursor.getColumnIndex("_id")),
                                                cursor.getString(cursor.getColumnIndex("shealth_unique_id")),
                                                cursor.getString(cursor.getColumnIndex("fitbit_log_id")));
                                    }
                                }
                            }
                        }
                    } catch (Exception ignore) {
                        ignore.getMessage();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The upload sync is suppressed whenever the partner condition holds, even
                    // when neither branch started a service.
                    syncToRemoteDb = false;
                }

                // The wearable receives the selection arguments, the final values including the
                // sync states set above, and the old intake time.
                if (updatedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyDrinkLogsUpdated(appContext, selectionArgs, values, oldIntakeDateTime);
                }
            break;
            case 600:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);

                if (updatedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                    WearSyncServiceOnPhone.notifyTargetAmountsChanged(appContext);
                }
            break;
            case 700:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
            break;
            case 800:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
            break;
            case 900:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
            break;
            case 1100:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
            break;
            // Runs the schema migration inside one transaction. An exception skips
            // setTransactionSuccessful, so endTransaction rolls every migration step back and the
            // failure is reported.
            case 1200:
                boolean upgradeError = false;
                db.beginTransaction();
                try {
                    DbMigrations.migrate(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    FirebaseCrash.logcat(Log.ERROR, TAG, "error migrating from 11 to 12");
                    FirebaseCrash.logcat(Log.ERROR, TAG, ex.getMessage());
                    FirebaseCrash.report(ex);
                    upgradeError = true;
                } finally {
                    db.endTransaction();
                }
                // The method returns 1 on success and 0 on failure, before the notification step,
                // so observers are not notified and no upload is requested for a migration.
                if (upgradeError) {
                    return 0;
                } else {
                    return 1;
                }
            // The remaining codes update through the builder. Each id code (102, 204, 601, 701,
            // 801, 901, 1101) also carries its own _id=? condition.
            default:
                updatedRows = builder
                        .withSelection(selection, selectionArgs)
                        .update(db, values);
            break;
        }

        // Observers are notified only when rows changed. syncToRemoteDb may have been cleared
        // above by the partner block.
        if (updatedRows > 0) {
            notifyAndRequestSync(uri, syncToRemoteDb, skipNotify);
        }

        return updatedRows;
    }

    /**
     * Resets the account database, or removes rows. The row removal is by default a soft delete
     * that sets is_deleted and client_updated_at. Only blog posts, and URIs marked as hard delete,
     * are removed with SQL DELETE. The return value is the number of affected rows, or 1 for a
     * reset.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        StringBuilder log = new StringBuilder();
        log.append("delete(uri=").append(uri).append(")");

        int removedRows = 0;

        // The comparison is by reference. Only the Uri instance held in
        // HydrocoachContract.RESET_DATABASE_URI takes this branch, and an equal Uri built
        // elsewhere goes to the matcher.
        if (uri == HydrocoachContract.RESET_DATABASE_URI) {
            String email = AccountPreferences.getAccountName(getContext());

            // The old helper is closed before its account's database file is deleted. A fresh
            // helper for the same context then replaces the static field, so later calls open a
            // new database.
            database.close();
            DatabaseHelper.deleteAccountDatabase(getContext(), email);
            database = new DatabaseHelper(getContext());

            // With sync off and skipNotify true, notifyAndRequestSync neither notifies observers
            // nor requests a sync for the reset.
            notifyAndRequestSync(uri, false, true);
            removedRows = 1;
        } else {
            SQLiteDatabase db = database.getWritableDatabase();

            int uriMatch = uriMatcher.match(uri);

            // The range code 201 is not known to buildQueryBuilder, which would throw, so it gets
            // its builder inside its own case instead.
            QueryBuilder builder = null;
            if (uriMatch != 201) {
                builder = buildQueryBuilder(uri);
            }

            // These two columns form the soft delete. Cup sizes, target amounts, drink-log ranges
            // and the default codes write them unless the URI asks for a hard delete.
            ContentValues values = new ContentValues();
            values.put("is_deleted", 1);
            values.put("client_updated_at", System.currentTimeMillis());

            // Outside the blog-post case, skipWear and skipNotify are the only URI flags read
            // here. The S Health and Fitbit skip flags are not consulted on delete.
            boolean skipWear = HydrocoachContract.skipWear(uri);
            Cursor cursor = null;
            switch (uriMatch) {
                // The wearable gets the same values as for an update, with is_deleted set to 1.
                case 100:
                    if (HydrocoachContract.isHardDelete(uri)) {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .delete(db);
                    } else {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .update(db, values);
                    }

                    if (removedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                        WearSyncServiceOnPhone.notifyCupSizesUpdated(appContext, selectionArgs, values);
                    }
                break;
                // values was created just above with only two keys, so both sync states always
                // become 5 here.
                case 200:
                    if (!values.containsKey("shealth_sync_state")
                            || values.getAsInteger("shealth_sync_state") != 6) {
                        values.put("shealth_sync_state", 5);
                    }
                    if (!values.containsKey("fitbit_sync_state")
                            || values.getAsInteger("fitbit_sync_state") != 6) {
                        values.put("fitbit_sync_state", 5);
                    }
                    // Partner deletes are started before the soft-delete update. The query sees
                    // the same rows that the update will mark.
                    if ((AppPreferences.getInstance(appContext).isSHealthSyncEnabled() && AppPreferences.getInstance(appContext).isSHealthAuthorized()
                            && AppPreferences.getInstance(appContext).isSHealthSupported()
                            && SHealthUtils.getInstance(appContext).mIsConnected
                            && values.getAsInteger("shealth_sync_state") == 5)
                            || (AppPreferences.getInstance(appContext).isFitbitSyncEnabled()
                            && values.getAsInteger("fitbit_sync_state") == 5)) {
                        try {
                            cursor = builder
                                    .withSelection(selection, selectionArgs)
                                    .query(db, new String[]
                                                    {
                                                            "_id",
                                                            "shealth_unique_id",
                                                            "fitbit_log_id"
                                                    },
                                            null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    while (cursor.moveToNext()) {
                                        startPartnerDelete(
                                                cursor.getLong(cursor.getColumnIndex("_id")),
                                                cursor.getString(cursor.getColumnIndex("shealth_unique_id")),
                                                cursor.getString(cursor.getColumnIndex("fitbit_log_id")));
                                    }
                                }
                            }
                        } catch (Exception ignore) {
                            ignore.getMessage();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // Drink logs deleted through this code are always soft-deleted. No hard-delete
                    // check is made in this case.
                    removedRows = builder
                            .withSelection(selection, selectionArgs)
                            .update(db, values);

                    if (removedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                        WearSyncServiceOnPhone.notifyDrinkLogsDeleted(appContext, selectionArgs, values);
                    }
                break;
                // A range delete tells the wearable that all drink logs were deleted, instead of
                // passing the selection.
                case 201:
                    if (HydrocoachContract.isHardDelete(uri)) {
                        removedRows = buildQueryBuilderForMatch(uri, uriMatch)
                                .withSelection(selection, selectionArgs)
                                .delete(db);
                    } else {
                        removedRows = buildQueryBuilderForMatch(uri, uriMatch)
                                .withSelection(selection, selectionArgs)
                                .update(db, values);
                    }

                    if (removedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                        WearSyncServiceOnPhone.notifyDrinkLogsDeletedAll(appContext);
                    }
                break;
                case 600:
                    if (HydrocoachContract.isHardDelete(uri)) {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .delete(db);
                    } else {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .update(db, values);
                    }

                    if (removedRows > 0 && !skipWear && WearConnectionUtils.isConnected(appContext)) {
                        WearSyncServiceOnPhone.notifyTargetAmountsChanged(appContext);
                    }
                break;
                // Blog posts are always removed outright. Observers are notified here and again
                // after the switch, unless the URI skips notification.
                case 1100:
                    removedRows = builder
                            .withSelection(selection, selectionArgs)
                            .delete(db);
                    notifyAndRequestSync(uri, !HydrocoachContract.isSyncSuppressed(uri), HydrocoachContract.skipNotify(uri));
                break;
                // Covers weather, lifestyles, weights and the id codes. The soft delete sets
                // is_deleted on matching rows, and no wear or partner call is made.
                default:
                    if (HydrocoachContract.isHardDelete(uri)) {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .delete(db);
                    } else {
                        removedRows = builder
                                .withSelection(selection, selectionArgs)
                                .update(db, values);
                    }
                break;
            }

            // Runs for every non-reset delete, even when no rows changed. It never requests an
            // upload sync.
            notifyAndRequestSync(uri, false, HydrocoachContract.skipNotify(uri));
        }

        return removedRows;
    }

    /**
     * Posts a change notification for the URI unless it is skipped. When an upload is allowed and
     * not disabled in the preferences, it also requests a sync for the account stored in the
     * preferences.
     */
    private void notifyAndRequestSync(Uri uri, boolean syncToRemoteDb, boolean skipNotify) {
        Context context = getContext();
        if (context != null) {
            if (!skipNotify) {
                ContentResolver contentResolver = context.getContentResolver();
                // The false argument tells the resolver not to request a network sync itself.
                // Upload syncs are requested only below.
                contentResolver.notifyChange(uri, null, false);
            }

            if (syncToRemoteDb && !AppPrefsUtils.isUploadDisabled(context)) {
                int uriMatch = uriMatcher.match(uri);
                Bundle bundle = new Bundle();
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
                Account account = new Account(AccountPreferences.getAccountName(appContext), "com.google");
                // Only the base table codes 200 and 100 request an upload, each with a flag naming
                // its table. Id URIs and all other tables notify observers only.
                if (uriMatch == 200) {
                    bundle.putBoolean("drink_logs", true);
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach.pro", bundle);
                } else if (uriMatch == 100) {
                    bundle.putBoolean("cup_sizes", true);
                    ContentResolver.requestSync(account, "com.zalrano.hydrocoach.pro", bundle);
                }
            }
        }
    }

    /**
     * Starts the partner service with action 5 for one drink log. It passes the row id and both
     * partner ids, either of which may be null.
     */
    private static void startPartnerDelete(long _id, String shealthUniqueId, String fitbitLogId) {
        Intent partnerSyncIntent = new Intent(appContext, PartnerSyncService.class);
        partnerSyncIntent.putExtra("_id", _id);
        partnerSyncIntent.putExtra(
                "com.zalrano.hydrocoach.EXTRA_PARTNER_SYNC_ACTION",
                5);
        partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_SHEALTH_UNIQUE_ID", shealthUniqueId);
        partnerSyncIntent.putExtra("com.zalrano.hydrocoach.EXTRA_FITBIT_LOG_ID", fitbitLogId);
        appContext.startService(partnerSyncIntent);
    }

    /**
     * Applies every operation inside one transaction on the writable database. Each operation
     * calls back into insert, update or delete on the same thread and database. Any exception
     * skips setTransactionSuccessful, so the whole batch rolls back. Wear, partner and
     * notification calls made by each operation have already been issued and are not undone.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            int size = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                // The results gathered so far are passed in, so later operations can use
                // back-references to ids produced by earlier ones.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps whole-table and single-row codes to a builder with the table set. Single-row codes also
     * get an _id=? condition taken from the URI. Every code not listed throws, including the
     * range, day and paginator codes and all reminding-time, sport-log and sport-hydration codes.
     */
    private static QueryBuilder buildQueryBuilder(Uri uri) {
        QueryBuilder builder = new QueryBuilder();

        int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
            case 100:
                builder.table = "cup_sizes";
            break;
            case 102:
                // The id comes from the URI path through the contract class and is bound as a
                // string argument.
                String cupId = CupSizeContract.getIdFromUri(uri);
                builder.table = "cup_sizes";
                builder = builder.withSelection(
                        "_id=?", cupId);
            break;
            case 200:
                builder.table = "drink_logs";
            break;
            case 204:
                String logId = DrinkLogContract.getIdFromUri(uri);
                builder.table = "drink_logs";
                builder = builder.withSelection(
                        "_id=?", logId);
            break;
            case 600:
                builder.table = "target_amounts";
            break;
            case 601:
                String targetAmountId = TargetAmountContract.getIdFromUri(uri);
                builder.table = "target_amounts";
                builder = builder.withSelection(
                        "_id=?", targetAmountId);
            break;
            case 700:
                builder.table = "weather";
            break;
            case 701:
                String weatherId = WeatherContract.getIdFromUri(uri);
                builder.table = "weather";
                builder = builder.withSelection("_id=?",
                        weatherId);
            break;
            case 800:
                builder.table = "lifestyles";
            break;
            case 801:
                String lifestyleId = LifestyleContract.getIdFromUri(uri);
                builder.table = "lifestyles";
                builder = builder.withSelection(
                        "_id=?", lifestyleId);
            break;
            case 900:
                builder.table = "weights";
            break;
            case 901:
                String weightId = WeightContract.getIdFromUri(uri);
                builder.table = "weights";
                builder = builder.withSelection(
                        "_id=?", weightId);
            break;
            case 1100:
                builder.table = "blog_posts";
            break;
            case 1101:
                String blogPostId = BlogPostContract.getIdFromUri(uri);
                builder.table = "blog_posts";
                builder = builder.withSelection("_id=?", blogPostId);
            break;
            // The migration trigger has no table. The null return is used only by update, whose
            // 1200 case never reads the builder.
            case 1200:
                builder = null;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uriMatch + ": " + uri);
        }
        return builder;
    }

    /**
     * Builds the conditions for path-based codes from the raw path segments. The segments are
     * bound as string arguments without parsing, except the day codes 202 and 603-style lookups,
     * and 1102's language. Each range is inclusive at both ends. Codes with no case throw.
     */
    private static QueryBuilder buildQueryBuilderForMatch(Uri uri, int uriMatch) {
        QueryBuilder builder = new QueryBuilder();
        List<String> period;
        long start;
        long end;
        String date;
        switch (uriMatch) {
            // Example: drink_logs/between/1000/2000 selects drink logs with 1000 <=
            // intake_date_time <= 2000. Unlike the group code, soft-deleted rows are included.
            case 201:
                period = uri.getPathSegments();
                String beginning = period.get(2);
                String ending = period.get(3);
                builder.table = "drink_logs";
                builder = builder
                        .withSelection("intake_date_time >=? ", beginning)
                        .withSelection("intake_date_time <=? ", ending);
            break;
            // The day is given as one number. DateUtils turns it into the start and end of that
            // day, and a non-numeric segment throws NumberFormatException.
            case 202:
                date = uri.getPathSegments().get(2);
                start = DateUtils.getStartOfDay(Long.valueOf(date));
                end = DateUtils.getEndOfDay(Long.valueOf(date));
                builder.table = "drink_logs";
                builder = builder
                        .withSelection("intake_date_time>=?", String.valueOf(start))
                        .withSelection("intake_date_time<=?", String.valueOf(end));
            break;
            // Same bounds as 201, plus is_deleted=0, so the grouped results leave out soft-deleted
            // logs.
            case 207:
                period = uri.getPathSegments();
                builder.table = "drink_logs";
                builder = builder.withSelection("intake_date_time>=?"
                        , period.get(2))
                        .withSelection("intake_date_time<=?"
                                , period.get(3))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            // Target amounts in a range are filtered on their creation time, not on an intake
            // time, and soft-deleted rows are excluded.
            case 602:
                period = uri.getPathSegments();
                builder.table = "target_amounts";
                builder = builder.withSelection("client_created_at>=?"
                        , period.get(2))
                        .withSelection("client_created_at<=?"
                                , period.get(3))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            // The day form has only an upper bound: every non-deleted target amount created at or
            // before the given instant matches. Which of them comes first depends on the caller's
            // sortOrder. Weather, lifestyles and weights below use the same pattern.
            case 603:
                period = uri.getPathSegments();
                builder.table = "target_amounts";
                builder = builder.withSelection("client_created_at<=?"
                        , period.get(2))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 702:
                period = uri.getPathSegments();
                builder.table = "weather";
                builder = builder.withSelection("client_created_at>=?"
                        , period.get(2))
                        .withSelection("client_created_at<=?"
                                , period.get(3))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 703:
                period = uri.getPathSegments();
                builder.table = "weather";
                builder = builder.withSelection("client_created_at<=?"
                        , period.get(2))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 802:
                period = uri.getPathSegments();
                builder.table = "lifestyles";
                builder = builder.withSelection("client_created_at>=?"
                        , period.get(2))
                        .withSelection("client_created_at<=?"
                                , period.get(3))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 803:
                period = uri.getPathSegments();
                builder.table = "lifestyles";
                builder = builder.withSelection("client_created_at<=?"
                        , period.get(2))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 902:
                period = uri.getPathSegments();
                builder.table = "weights";
                builder = builder.withSelection("client_created_at>=?"
                        , period.get(2))
                        .withSelection("client_created_at<=?"
                                , period.get(3))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            case 903:
                period = uri.getPathSegments();
                builder.table = "weights";
                builder = builder.withSelection("client_created_at<=?"
                        , period.get(2))
                        .withSelection("is_deleted=?"
                                , "0");
            break;
            // Every condition is qualified with its table name because the table string names all
            // four tables. Each table must have a non-deleted row created at or before the given
            // instant for any row to be returned.
            case 1000:
                date = uri.getPathSegments().get(2);
                builder.table = "target_amounts, weights, lifestyles, weather";
                builder = builder.withSelection("target_amounts.client_created_at<=?"
                        , date);
                builder = builder.withSelection("weights.client_created_at<=?"
                        , date);
                builder = builder.withSelection("lifestyles.client_created_at<=?"
                        , date);
                builder = builder.withSelection("weather.client_created_at<=?"
                        , date);
                builder = builder.withSelection("target_amounts.is_deleted=?"
                        , "0");
                builder = builder.withSelection("weights.is_deleted=?"
                        , "0");
                builder = builder.withSelection("lifestyles.is_deleted=?"
                        , "0");
                builder = builder.withSelection("weather.is_deleted=?"
                        , "0");
            break;
            // Every one of the four tables is bounded by the same creation-time range and must
            // also have rows that are not soft-deleted.
            case 1001:
                period = uri.getPathSegments();
                builder.table = "target_amounts, weights, lifestyles, weather";
                builder = builder.withSelection("target_amounts.client_created_at>=?"
                        , period.get(2))
                        .withSelection("target_amounts.client_created_at<=?"
                                , period.get(3))
                        .withSelection("weights.client_created_at>=?"
                                , period.get(2))
                        .withSelection("weights.client_created_at<=?"
                                , period.get(3))
                        .withSelection("lifestyles.client_created_at>=?"
                                , period.get(2))
                        .withSelection("lifestyles.client_created_at<=?"
                                , period.get(3))
                        .withSelection("weather.client_created_at>=?"
                                , period.get(2))
                        .withSelection("weather.client_created_at<=?"
                                , period.get(3))
                        .withSelection("target_amounts.is_deleted=?"
                                , "0")
                        .withSelection("weights.is_deleted=?"
                                , "0")
                        .withSelection("lifestyles.is_deleted=?"
                                , "0")
                        .withSelection("weather.is_deleted=?"
                                , "0");
            break;
            // Only the language comes from the builder. The page numbers in segments 2 and 3 are
            // parsed and passed by query.
            case 1102:
                period = uri.getPathSegments();
                builder.table = "blog_posts";
                builder = builder.withSelection("language=?"
                        , period.get(4));
            break;
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uriMatch + ": " + uri);
        }
        return builder;
    }

    /**
     * Whatever the URI, the switch has only the default branch, so every call throws
     * UnsupportedOperationException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        int uriMatch = uriMatcher.match(uri);
        switch (uriMatch) {
            default:
                // No match:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Reinitializes preferences and creates a new helper for the stored context. Unlike onCreate,
     * the helper is created whatever initialize returns, and it uses the context from the last
     * onCreate.
     */
    public static void resetDatabase() {
        AppPrefsUtils.initialize(appContext);
        database = new DatabaseHelper(appContext);
    }

    /**
     * Returns the context stored by onCreate, or null before the provider has been created.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
