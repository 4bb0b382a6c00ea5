/*
 * Builds, seeds and evolves the app's SQLite schema for cup sizes, drink logs, target amounts,
 * weights, lifestyles, weather and blog posts. The batch methods each run one job inside a single
 * transaction and return a boolean: creating tables, dropping tables, inserting default rows or
 * inserting test rows. batchCreateTables makes three base tables and then runs all eleven
 * migrateToVer* steps in a fixed order, so each step finds the tables and columns that the earlier
 * ones added. Several migrations read or write AccountPreferences through the provider context, so
 * preferences and schema change together. The nested query interfaces fix the column order that
 * the migrations use when they read cursors by position.
 */
package com.zalrano.hydrocoach.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrano.hydrocoach.blog.util.BlogUtils;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.share.utils.CupSizeDrawableUtils;
import com.zalrano.hydrocoach.share.utils.intake.CupType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import static com.zalrano.hydrocoach.provider.HydrocoachProvider.getProviderContext;
import static com.zalrano.hydrocoach.util.LogUtils.LOGE;
import static com.zalrano.hydrocoach.util.LogUtils.LOGI;

/**
 * Holds only static methods, and TAG is its only field, so every method works on the database
 * passed in plus the shared AccountPreferences instance.
 */
public class DbUtils {
    
    private static final String TAG = LogUtils.makeLogTag(DbUtils.class);
    
    /**
     * Creates cup_sizes, drink_logs and target_amounts, then layers the migrations on top. In
     * cup_sizes the UNIQUE (amount, unit_type_id) ON CONFLICT REPLACE clause makes a second insert
     * of the same amount and unit replace the earlier row instead of failing. Returns false after
     * logging when any statement throws SQLException.
     */
    public static boolean batchCreateTables(Context context, SQLiteDatabase database) {
        LOGI(TAG, "begin batch creating tables");
    
        try {
            // All CREATE and ALTER statements below share this transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // back every table made so far, so a failed run leaves no half-built schema.
            database.beginTransaction();
    
            //basic tables in database
            database.execSQL("CREATE TABLE cup_sizes (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "amount INTEGER NOT NULL,unit_type_id" +
                " INTEGER NOT NULL,is_standard INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER,server_owner" +
                " TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "is_deleted INTEGER NOT NULL," +
                //unique constraint
                "UNIQUE (amount,unit_type_id" +
                ") ON CONFLICT REPLACE)");
    
            // UNIQUE (_id) ON CONFLICT REPLACE means an insert that supplies an existing _id
            // overwrites that log entry rather than raising a constraint error.
            database.execSQL("CREATE TABLE drink_logs (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "amount INTEGER NOT NULL," +
                "intake_date_time INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "is_deleted INTEGER NOT NULL," +
                //unique constraint
                "UNIQUE (_id) ON CONFLICT REPLACE)");
    
            // This table has no unique clause, so several targets can coexist. Its weather,
            // lifestyle and weight breakdown columns and sync_retries are added later by the
            // migrations.
            database.execSQL("CREATE TABLE target_amounts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "amount INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER,server_owner" +
                " TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "is_deleted INTEGER NOT NULL)");
    
            // The order is significant: each step ALTERs or reads tables that an earlier line
            // created. For example, migrateToVerBlogPostsLanguage needs blog_posts from
            // migrateToVerBlogPosts, and the weights columns need the table from
            // migrateToVerDailyTarget.
            migrateToVerCupColor(database);
            migrateToVerSHealth(database);
            // Adds sync_retries to cup_sizes, which migrateToVerIntake below reads for every row
            // it copies, so this call must come before it.
            migrateToVerSyncRetries(database);
            migrateToVerDailyTarget(database);
            migrateToVerBlogPosts(database);
            migrateToVerBlogPostsLanguage(database);
            migrateToVerGoogleFitWeight(database);
            // Rebuilds cup_sizes and adds the intake columns. On a fresh database both tables are
            // still empty here, so its copy and update loops do nothing and only the schema
            // changes take effect.
            migrateToVerIntake(database);
            migrateToVerSHealthWeight(database);
            migrateToVerWear(database);
            migrateToVerFitbit(database);
    
            //if no error the transaction will be successful
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only SQLException reaches this catch. Several migrations catch Exception themselves
            // around their data loops, so a failure there is logged but does not roll back the
            // schema. The finally block still runs endTransaction after this return.
            LOGE(getProviderContext(), TAG, "batch create tables abortet", e.getMessage(), e);
            return false;
        } finally {
            //if transaction failed the transaction will be rollback
            database.endTransaction();
        }
        // Reached only after the transaction was marked successful and ended, meaning the schema
        // is committed.
        LOGI(TAG, "batch create tables successful finished");
        return true;
    }
    
    /**
     * Drops every table that batchCreateTables and its migrations produce, in one transaction.
     * Because of IF EXISTS, it succeeds on a database at any migration stage, including one where
     * only the base tables exist.
     */
    public static boolean batchDropAllTables(SQLiteDatabase database) {
        LOGI(TAG, "begin dropping all tables");
        try {
            database.beginTransaction();
    
            //basic tables in database
            database.execSQL("DROP TABLE IF EXISTS cup_sizes");
            database.execSQL("DROP TABLE IF EXISTS drink_logs");
            database.execSQL("DROP TABLE IF EXISTS target_amounts");
            database.execSQL("DROP TABLE IF EXISTS lifestyles");
            database.execSQL("DROP TABLE IF EXISTS weather");
            database.execSQL("DROP TABLE IF EXISTS weights");
            database.execSQL("DROP TABLE IF EXISTS blog_posts");
    
            //if no error the transaction will be successful
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LOGE(getProviderContext(), TAG, "drop table abortet", e.getMessage(), e);
            return false;
        } finally {
            //if transaction failed the transaction will be rollback
            database.endTransaction();
        }
        // Returns true only when all seven DROP statements succeeded and were committed.
        LOGI(TAG, "batch all tables successful finished");
        return true;
    }
    
    /**
     * Seeds the standard cups, fills their intake columns and then resolves the default-cup
     * preference against the new rows. It needs cup_type_id, max_amount_ml and the other columns
     * from migrateToVerIntake, so it must run after batchCreateTables.
     */
    public static boolean batchInsertDefaultData(SQLiteDatabase database) {
        LOGI(TAG, "begin batch inserting default rows");
        try {
            database.beginTransaction();
            
            // Uses insertOrThrow, so a failed insert raises SQLException and the whole
            // default-data transaction is rolled back.
            insertDefaultCupSizes(database);
            // Has no try/catch of its own, so an SQL failure while classifying cups propagates to
            // the catch below and undoes the inserted cups too.
            migrateDefaultDataForCupSizesToVerIntake(database);
            // Reads and writes AccountPreferences. Those preference writes are not part of the
            // SQLite transaction and are not undone by a rollback.
            migrateDefaultCupSizeToIntake(getProviderContext(), database);
            
            //if no error the transaction will be successful
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LOGE(getProviderContext(), TAG, "inserting default rows abortet", e.getMessage(), e);
            return false;
        } finally {
            //if transaction failed the transaction will be rollback
            database.endTransaction();
        }
        LOGI(TAG, "batch insert default rows successful finished");
        return true;
    }
    
    /**
     * Inserts the default amounts for unit type 1 and then for unit type 2 (ounces, per the
     * comment below). Each amount becomes a standard, non-deleted row stamped with the current
     * time. Because of the replace-on-conflict clause, a repeated amount within one unit replaces
     * the earlier row instead of adding a second one.
     */
    private static void insertDefaultCupSizes(SQLiteDatabase database){
        int[] defaultCupSizes = CupSizeDrawableUtils
                .getDefaultCupSizes(1);
        LOGI(TAG, "begin inserting default cupSizes");
        //loops through the different default amounts to create the table entries
        for (int i = 0; i < defaultCupSizes.length; i++) {
            //insert default value
            ContentValues values = new ContentValues();
            values.put("amount", defaultCupSizes[i]);
            values.put("unit_type_id", 1);
            // ContentValues stores the boolean true, which SQLite keeps as 1 in the INTEGER
            // column.
            values.put("is_standard", true);
            values.put("client_created_at", System.currentTimeMillis());
            values.put("is_deleted", 0);
            // insertOrThrow turns a failed insert into an SQLException, which ends the caller's
            // transaction without committing.
            database.insertOrThrow("cup_sizes", null, values);
        }
        LOGI(TAG, "inserted " + defaultCupSizes.length + " cupSizes");
    
        //fetch and save default cup size values for ounce unit
        defaultCupSizes = CupSizeDrawableUtils.getDefaultCupSizes(2);
    
        // The second pass repeats the first one's column layout with unit_type_id 2, so both units
        // get the same flags and timestamps.
        LOGI(TAG, "begin inserting default cupSizes");
    
        //loops through the different default amounts to create the table entries
        for (int i = 0; i < defaultCupSizes.length; i++) {
            //insert default value
            ContentValues values = new ContentValues();
            values.put("amount", defaultCupSizes[i]);
            values.put("unit_type_id", 2);
            values.put("is_standard", true);
            values.put("client_created_at", System.currentTimeMillis());
            values.put("is_deleted", 0);
            // The rows of both passes land in one transaction owned by the caller, so the two unit
            // sets are committed together or not at all.
            database.insertOrThrow("cup_sizes", null, values);
        }
        LOGI(TAG, "inserted " + defaultCupSizes.length + " cupSizes");
    }
    
    /*##############################################################################################
    BATCH INSERT TEST DATA
    ##############################################################################################*/
    /**
     * Batch insert test data
     *
     * @param database Database to insert test data
     * @return {@code true} if insert was successful, {@code false} if error occurred
     */
    public static boolean batchInsertTestData(final SQLiteDatabase database) {
        LOGI(TAG, "begin batch inserting test rows");
        try {
            // Both test inserts share this transaction: if either throws SQLException, neither the
            // drink logs nor the target amounts remain.
            database.beginTransaction();
            
            insertTestDrinkLogs(database);
            insertTestTargetAmounts(database);
    
            //if no error the transaction will be successful
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LOGE(getProviderContext(), TAG, "inserting test rows abortet", e.getMessage(), e);
            return false;
        } finally {
            //if transaction failed the transaction will be rollback
            database.endTransaction();
        }
        LOGI(TAG, "batch insert test rows successful finished");
        return true;
    }
    
    /**
     * Writes a block of identical 250-unit drink logs for each past day. The outer loop runs d
     * from 0 to 100 inclusive, which is 101 days, and the inner loop runs i from 0 to 10
     * inclusive, which is 11 rows a day. All rows of one day share the same timestamp.
     */
    private static void insertTestDrinkLogs(final SQLiteDatabase database){
        //insert test drink logs [250ml] for each of the last days
        int day = 100;
        int amount = 250;
        int loops = 10;
    
        LOGI(TAG, "begin inserting test DrinkLogs");
        
        //loop for generating test drink logs for each day
        for(int d = 0; d <= day; d++){
            Calendar calendar = Calendar.getInstance();
            // The 24L forces long arithmetic. For d = 100 the offset is 100 × 86,400,000 =
            // 8,640,000,000 ms, which would overflow an int. Each day steps back a fixed 24 hours
            // from now.
            calendar.setTime(new Date(System.currentTimeMillis() - (d * 24L * 60 * 60 *  1000)));
            
            //loop for generating the test drink logs of one day
            for(int i = 0; i <= loops; i++) {
                ContentValues values = new ContentValues();
    
                values.put("amount", amount);
                values.put("intake_date_time", calendar.getTimeInMillis());
                // false is stored as 0. client_created_at is set to the back-dated intake time,
                // not to the insert time.
                values.put("is_deleted", false);
                values.put("client_created_at",calendar.getTimeInMillis());
    
                // drink_logs replaces rows only on a duplicate _id. These rows get fresh
                // AUTOINCREMENT ids, so every iteration adds a row.
                database.insertOrThrow("drink_logs", null, values);
            }
        }
        LOGI(TAG, "inserted " + (day*loops) + " drinkLogs");
    }
    
    public static void insertTestDrinkLogs(final Context context){
    }
    
    /**
     * Seeds three targets back-dated by weeks. The same Calendar is reused, so the offsets add up:
     * i = 0 moves back 3 weeks (2000), i = 1 moves back 2 more, to 5 weeks (3000), and i = 2 moves
     * back 1 more, to 6 weeks (4000).
     */
    private static void insertTestTargetAmounts(final SQLiteDatabase database){
        int[] targetAmount = {2000, 3000, 4000};
        
        LOGI(TAG, "begin inserting target amounts");
    
        //loops through the different default amounts to create the table entries
        Calendar calendar = Calendar.getInstance();
        for(int i = 0; i < targetAmount.length;i++) {
            // For i in 0..2, targetAmount.length - i gives 3, 2 and 1 weeks. The shift applies to
            // the already shifted calendar rather than to the current date.
            calendar.add(Calendar.WEEK_OF_YEAR, -((targetAmount.length - i)));
            
            ContentValues values = new ContentValues();
            values.put("amount", targetAmount[i]);
            values.put("is_deleted", 0);
            values.put("client_created_at",calendar.getTimeInMillis());
    
            // Each insert uses the calendar's current, cumulatively shifted time as
            // client_created_at.
            database.insertOrThrow("target_amounts", null, values);
        }
        
        LOGI(TAG, "inserted " + targetAmount.length + " targetAmounts");
    }
    
    /*##############################################################################################
    MIGRATIONS
    ##############################################################################################*/
    public static void migrateToVerCupColor(final SQLiteDatabase database){
        // Existing drink logs receive -1 through the column default, because ALTER TABLE fills
        // added columns with their DEFAULT.
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "color INTEGER DEFAULT -1");
    }
    
    /**
     * Adds four nullable columns for S Health sync data. Rows that already exist get NULL in each
     * of them.
     */
    public static void migrateToVerSHealth(final SQLiteDatabase database){
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "shealth_unique_id STRING");
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "shealth_sync_state INTEGER");
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "shealth_create_time INTEGER");
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "shealth_update_time INTEGER");
    }
    
    /**
     * Gives each of the three existing synced tables a retry counter that starts at 0 for old
     * rows. The tables created later include the column in their own CREATE statements.
     */
    public static void migrateToVerSyncRetries(final SQLiteDatabase database){
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "sync_retries INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "sync_retries INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "sync_retries INTEGER DEFAULT 0");
    }
    
    /**
     * Creates weights, lifestyles and weather, and seeds them from preferences. It then adds the
     * target breakdown columns and splits every existing target into a weight part and a lifestyle
     * part. The seeding and the ALTERs must come before the split loop, which writes the new
     * columns.
     */
    public static void migrateToVerDailyTarget(final SQLiteDatabase database){
        database.execSQL("CREATE TABLE weights (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "weight INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0," +
                "is_deleted INTEGER NOT NULL)");
    
        database.execSQL("CREATE TABLE lifestyles (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lifestyle INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0," +
                "is_deleted INTEGER NOT NULL)");
    
        database.execSQL("CREATE TABLE weather (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "temperature INTEGER NOT NULL," +
                "humidity INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT,server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "sync_retries INTEGER DEFAULT 0," +
                "is_deleted INTEGER NOT NULL)");
    
        ContentValues values;
    
        // -1 from the preference means no weight was ever set, so no row is written. Plain insert
        // returns -1 on failure instead of throwing, so a failed seed does not abort the
        // migration.
        if (AccountPreferences.getInstance(getProviderContext()).getWeight() != -1){
            values = new ContentValues();
            values.put("weight", AccountPreferences.getInstance(getProviderContext()).getWeight());
            values.put("is_deleted", 0);
            // The seed rows for weights, lifestyles and weather all use this same fixed
            // client_created_at value.
            values.put("client_created_at", -5364666000000L);
            // The row stores the current preference value and is not marked deleted.
            database.insert("weights", null, values);
        }
    
        if (AccountPreferences.getInstance(getProviderContext()).getLifeStyle() != -1){
            values = new ContentValues();
            values.put("lifestyle", AccountPreferences.getInstance(getProviderContext()).getLifeStyle());
            values.put("is_deleted", 0);
            values.put("client_created_at", -5364666000000L);
            database.insert("lifestyles", null, values);
        }
    
        //insert default values for weather
        values = new ContentValues();
        // Unlike weight and lifestyle, weather is always seeded, with temperature 20 and humidity
        // 0, whatever the preferences hold.
        values.put("temperature", 20);
        values.put("humidity", 0);
        values.put("is_deleted", 0);
        values.put("client_created_at", -5364666000000L);
        database.insert("weather", null, values);
    
        // Three amount/flag pairs are added. The *_is_static flags default to 0, and the amounts
        // stay NULL until the loop below fills them.
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weather_amount INTEGER");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weather_is_static INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "lifestyle_amount INTEGER");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "lifestyle_is_static INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weight_amount INTEGER");
        database.execSQL("ALTER TABLE target_amounts ADD COLUMN " +
                "weight_is_static INTEGER DEFAULT 0");
    
        Cursor cursor = null;
    
        try {
            // Newest target comes first (client_created_at DESC), so cursor position 0 is the
            // current target.
            cursor = database.query("target_amounts",
                    null, null, null, null, null,
                    "client_created_at DESC");
    
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int _id;
                    int currentTarget = 0;
                    int newLifeStyleAmount;
                    int newWeightAmount;
                    int oldAmount;
                    // Each target row is rewritten with weight_amount and lifestyle_amount that
                    // add up to the chosen base amount.
                    while (cursor.moveToNext()){
                        // When the current-target preference is on, the newest row's amount is
                        // captured once, at position 0. Every later row then reuses it instead of
                        // its own amount.
                        if(cursor.getPosition() == 0 && AccountPreferences.getInstance(getProviderContext()).getUseCurrentTargetAmount())
                            currentTarget = cursor.getInt(cursor.getColumnIndex("amount"));
                        
                        if(AccountPreferences.getInstance(getProviderContext()).getUseCurrentTargetAmount())
                            oldAmount = currentTarget;
                        else
                            oldAmount = cursor.getInt(cursor.getColumnIndex("amount"));
    
                        // Divides the base by the lifestyle factor, then rounds to the nearest
                        // multiple of 10. Example: a base of 2555 with a factor of 2 gives 1277
                        // (or 1277.5), ÷10 = 127.7 (or 127.75), which rounds to 128 and becomes
                        // 1280.
                        newWeightAmount = Math.round((oldAmount / ConstUtils.Hydration.getLifeStyleFactor(
                                AccountPreferences.getInstance(getProviderContext()).getLifeStyle()))/10F) * 10;
                        // The lifestyle part is the remainder, so the two parts always add back up
                        // to oldAmount. With the example above, 2555 − 1280 = 1275.
                        newLifeStyleAmount = oldAmount - newWeightAmount;
    
                        values = new ContentValues();
                        values.put("lifestyle_amount", newLifeStyleAmount);
                        values.put("weight_amount", newWeightAmount);
                        values.put("client_updated_at", System.currentTimeMillis());
    
                        // Only weight_is_static is ever set here. The other static flags keep
                        // their default of 0.
                        if(AccountPreferences.getInstance(getProviderContext()).getUseStaticDailyAmount()){
                            values.put("weight_is_static", true);
                        }
    
                        _id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Updates by _id with a bound argument, so each cursor row changes exactly
                        // its own target row.
                        database.update("target_amounts", values, "_id=?",
                                new String[]{String.valueOf(_id)});
                    }
                }
            }
        } catch (Exception e){
            // Any exception in the split is logged and swallowed. The new tables and columns stay,
            // and the migration returns normally to its caller.
            LOGE(getProviderContext(), TAG, "error updgrade table", e.getMessage(), e);
        } finally {
            // The cursor is closed on both the success path and the failure path.
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * IF NOT EXISTS lets this run even when blog_posts is already present. UNIQUE (_id,
     * link_to_post) ON CONFLICT REPLACE makes a duplicate of that pair overwrite the earlier post.
     */
    public static void migrateToVerBlogPosts(final SQLiteDatabase database){
        database.execSQL("CREATE TABLE IF NOT EXISTS blog_posts (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "link_to_post TEXT NOT NULL,"  +
                "title TEXT NOT NULL," +
                "content TEXT NOT NULL," +
                "img_url TEXT," +
                "img_path TEXT," +
                "category TEXT," +
                "author TEXT," +
                "posted_at INTEGER NOT NULL," +
                "is_read INTEGER NOT NULL," +
                "link_to_rss_comments TEXT NOT NULL," +
                "is_favorite INTEGER NOT NULL," +
                "image_width INTEGER NOT NULL," +
                "image_height INTEGER NOT NULL," +
                //unique constraint
                "UNIQUE (_id,link_to_post" +
                ") ON CONFLICT REPLACE)");
    }
    
    /**
     * Adds a language column and backfills it for every stored post by parsing each post's link
     * with BlogUtils.parseLanguageKeyFromUrl. The update failures are logged, not rethrown.
     */
    public static void migrateToVerBlogPostsLanguage(final SQLiteDatabase database){
        ContentValues values;
        database.execSQL("ALTER TABLE blog_posts ADD COLUMN " +
                "language TEXT");
    
        Cursor cursor = null;
        try {
            // Reads only _id and link_to_post. BlogPostsUpdateLangQuery's ID and LINK_TO_POST
            // constants are the positions in that projection.
            cursor = database.query("blog_posts",
                    BlogPostsUpdateLangQuery.PROJECTION, null, null, null, null,
                    BlogPostsUpdateLangQuery.SORT);
        
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    int _id;
                    while (cursor.moveToNext()){
                        values = new ContentValues();
                        // Whatever the parser returns, including null, is written as the row's
                        // language.
                        String language = BlogUtils.parseLanguageKeyFromUrl(
                                cursor.getString(BlogPostsUpdateLangQuery.LINK_TO_POST));
                        values.put("language", language);
                    
                        _id = cursor.getInt(BlogPostsUpdateLangQuery.ID);
                        database.update("blog_posts", values, "_id=?",
                                new String[]{String.valueOf(_id)});
                    }
                }
            }
        } catch (Exception e){
            // A failure partway through leaves earlier rows updated and later ones without a
            // language, and the ALTER stays applied.
            LOGE(getProviderContext(), TAG, "error updgrade table", e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    
    /**
     * Existing weights are marked with from_google_fit 0 through the column default.
     */
    public static void migrateToVerGoogleFitWeight(final SQLiteDatabase database) {
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "from_google_fit INTEGER DEFAULT 0");
    }
    
    /**
     * Rebuilds cup_sizes without the (amount, unit_type_id) uniqueness by copying every row into a
     * temporary table that is unique only on _id, then dropping and renaming. Afterwards it adds
     * the intake columns to cups and drink logs and derives cup types for both.
     */
    public static void migrateToVerIntake(final SQLiteDatabase database){
        // The temporary name is used for creating, filling and renaming, and must not clash with
        // an existing table.
        final String TEMP_CUP_SIZE_TABLE_NAME = "cup_sizes_temp";
        //create temp cup size table and copy values to this
        database.execSQL("CREATE TABLE " + TEMP_CUP_SIZE_TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "amount INTEGER NOT NULL," +
                "unit_type_id INTEGER NOT NULL," +
                "is_standard INTEGER NOT NULL," +
                "client_created_at INTEGER NOT NULL," +
                "client_updated_at INTEGER," +
                "server_owner TEXT," +
                "server_id TEXT," +
                "server_created_at INTEGER," +
                "server_created_by TEXT," +
                "server_updated_at INTEGER," +
                "server_updated_by TEXT," +
                "is_deleted INTEGER NOT NULL," +
                "sync_retries INTEGER DEFAULT 0," +
                "UNIQUE (_id) ON CONFLICT REPLACE)");
    
        ContentValues values;
        Cursor cursor = null;
        try {
            // Selects all columns, newest first. Copying keeps each row's _id, so anything that
            // refers to a cup by id still matches after the rebuild.
            cursor = database.query("cup_sizes",
                    null, null, null, null, null,
                    "client_created_at DESC");
        
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()){
                        // Each row is copied in its own try block: a row that fails to insert is
                        // logged and skipped, and it is not present once the old table is dropped.
                        try{
                            values = new ContentValues();
                            values.put("_id",
                                    cursor.getInt(cursor.getColumnIndex("_id")));
    
                            values.put("amount",
                                    cursor.getInt(cursor.getColumnIndex("amount")));
    
                            values.put("unit_type_id",
                                    cursor.getInt(cursor.getColumnIndex("unit_type_id")));
    
                            values.put("is_standard",
                                    cursor.getInt(cursor.getColumnIndex("is_standard")));
    
                            // Timestamps are read with getLong because they are epoch
                            // milliseconds, which do not fit in an int.
                            values.put("client_created_at",
                                    cursor.getLong(cursor.getColumnIndex("client_created_at")));
    
                            values.put("client_updated_at",
                                    cursor.getLong(cursor.getColumnIndex("client_updated_at")));
    
                            values.put("server_owner",
                                    cursor.getString(cursor.getColumnIndex("server_owner")));
    
                            values.put("server_id",
                                    cursor.getString(cursor.getColumnIndex("server_id")));
    
                            values.put("server_created_at",
                                    cursor.getLong(cursor.getColumnIndex("server_created_at")));
    
                            values.put("server_created_by",
                                    cursor.getString(cursor.getColumnIndex("server_created_by")));
    
                            values.put("server_updated_at",
                                    cursor.getLong(cursor.getColumnIndex("server_updated_at")));
    
                            values.put("server_updated_by",
                                    cursor.getString(cursor.getColumnIndex("server_updated_by")));
    
                            values.put("is_deleted",
                                    cursor.getInt(cursor.getColumnIndex("is_deleted")));
    
                            // Reading sync_retries requires that migrateToVerSyncRetries has
                            // already run on this database.
                            values.put("sync_retries",
                                    cursor.getInt(cursor.getColumnIndex("sync_retries")));
    
                            database.insertOrThrow(TEMP_CUP_SIZE_TABLE_NAME, null, values);
                        } catch (Exception e) {
                            LOGE(getProviderContext(), TAG,
                                    "error inserting cup size to temp table", e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (Exception e){
            // If the select itself fails, the method still goes on to drop and rename below. That
            // leaves cup_sizes as whatever the temporary table holds.
            LOGE(getProviderContext(), TAG, "error selecting cup sizes", e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    
        //remove the current cup size table and rename the temp table to actual table name
        database.execSQL("DROP TABLE cup_sizes");
        // The rename can only happen after the old table is dropped, because the cup_sizes name
        // must be free.
        database.execSQL("ALTER TABLE " + TEMP_CUP_SIZE_TABLE_NAME + " RENAME TO " +
                "cup_sizes");
    
        //extended data for cupSizes to use intake table
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "title TEXT");
        // The added columns fill existing rows with their defaults: color −1, hydration_factor
        // 100, both max amounts −1, cup_type_id −1, cup_theme_id 10, is_favorit 0 and use_count 0,
        // while title is NULL.
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "color INTEGER DEFAULT -1");
    
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "hydration_factor INTEGER DEFAULT 100");
    
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "max_amount_floz INTEGER DEFAULT -1");
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "max_amount_ml INTEGER DEFAULT -1");
    
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "cup_type_id INTEGER DEFAULT -1");
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "cup_theme_id INTEGER DEFAULT 10");
    
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "is_favorit INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE cup_sizes ADD COLUMN " +
                "use_count INTEGER DEFAULT 0");
    
        // Both helpers need the columns just added. Here they fill cup_type_id and the max amounts
        // for the copied cups, then rewrite the default-cup preference from the rebuilt table.
        migrateDefaultDataForCupSizesToVerIntake(database);
        migrateDefaultCupSizeToIntake(getProviderContext(), database);
    
        //add extended data for drink logs to use intake table
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "title TEXT");
    
        // The same intake columns, except color (already present from migrateToVerCupColor) and
        // the favourite and use counters, go onto drink_logs with matching defaults.
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "hydration_factor INTEGER DEFAULT 100");
    
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "max_amount_floz INTEGER DEFAULT -1");
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "max_amount_ml INTEGER DEFAULT -1");
    
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "cup_type_id INTEGER DEFAULT -1");
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "cup_theme_id INTEGER DEFAULT 10");
    
        Cursor updatedDrinkLogCursor = null;
        try {
            // Reads _id and amount, oldest log first, by position through
            // DrinkLogUpgradeToVerIntakeQuery.
            updatedDrinkLogCursor = database.query("drink_logs",
                    DrinkLogUpgradeToVerIntakeQuery.PROJECTION, null, null, null, null,
                    DrinkLogUpgradeToVerIntakeQuery.SORT);
        
            int _id;
            int basicCupId;
            // drink_logs has no unit column, so every log is classified with the single account
            // unit. -1 means that no unit is set.
            int unitId = AccountPreferences.getInstance(getProviderContext()).getDefaultUnitTypeId();
        
            //fall back to ml if no unit type is set
            if(unitId == -1)
                unitId = 1;
        
            if (updatedDrinkLogCursor != null) {
                if (updatedDrinkLogCursor.getCount() > 0) {
                    while (updatedDrinkLogCursor.moveToNext()){
                        // The cup type comes from the log's amount and unit. The two max amounts
                        // are then looked up from that type, so the three values always agree for
                        // a row.
                        basicCupId = CupType
                                .getBasicCupTypeIdForMigration(updatedDrinkLogCursor.getInt(
                                        DrinkLogUpgradeToVerIntakeQuery.AMOUNT), unitId);
                        values = new ContentValues();
                        values.put("cup_type_id", basicCupId);
                    
                        values.put("max_amount_ml",
                                CupType.getBasicMaxAmountMlForMigration(basicCupId));
                        values.put("max_amount_floz",
                                CupType.getBasicMaxAmountFlOzForMigration(basicCupId));
                    
                        // Each update targets one log by its _id through a bound argument.
                        _id = updatedDrinkLogCursor.getInt(DrinkLogUpgradeToVerIntakeQuery.ID);
                        database.update("drink_logs", values, "_id=?",
                                new String[]{String.valueOf(_id)});
                    }
                }
            }
        } catch (Exception e){
            // Failures here are logged only. The drink log columns stay added, but logs after the
            // failing one keep cup_type_id −1.
            LOGE(getProviderContext(), TAG,
                    "error migrating table drinklog to version intake", e.getMessage(), e);
        } finally {
            if (updatedDrinkLogCursor != null)
                updatedDrinkLogCursor.close();
        }
    }
    
    /**
     * Adds import-source and timestamp columns to weights, defaulting to 0, then updates two
     * preferences.
     */
    public static void migrateToVerSHealthWeight(final SQLiteDatabase database) {
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "google_fit_time INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "from_shealth INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "shealth_time INTEGER DEFAULT 0");
    
        AccountPreferences account = AccountPreferences.getInstance(getProviderContext());
        // Both the new read flag and the new write flag start equal to the existing getUseSHealth
        // value. These are preference writes and are not covered by the database transaction.
        account.setSHealthReadWaterIntakes(account.getUseSHealth());
        account.setSHealthWriteWaterIntakes(account.getUseSHealth());
    }

    /**
     * Existing logs get wear_id −1 through the column default.
     */
    public static void migrateToVerWear(final SQLiteDatabase database){
        database.execSQL("ALTER TABLE drink_logs ADD COLUMN " +
                "wear_id INTEGER DEFAULT -1");
    }
    
    /**
     * Existing weights get from_fitbit 0 and fitbit_time 0 through the column defaults.
     */
    public static void migrateToVerFitbit(final SQLiteDatabase database) {
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "from_fitbit INTEGER DEFAULT 0");
        database.execSQL("ALTER TABLE weights ADD COLUMN " +
                "fitbit_time INTEGER DEFAULT 0");
    }
    
    /**
     * Column positions for the language backfill. ID and LINK_TO_POST must match the index of each
     * name in PROJECTION, so reordering the array means updating the constants.
     */
    interface BlogPostsUpdateLangQuery {
        int ID = 0;
        int LINK_TO_POST = 1;
        String SORT = "posted_at DESC";
        
        String[] PROJECTION = {
                "_id", //0
                "link_to_post", //1
        };
    }
    
    /**
     * Positions used by migrateDefaultDataForCupSizesToVerIntake, which reads amount and unit
     * together to pick a cup type. SORT orders the cups by ascending amount.
     */
    interface CupSizeUpgradeToVerIntakeQuery {
        int ID = 0;
        int AMOUNT = 1;
        int UNIT = 2;
        String SORT = "amount ASC";
        
        String[] PROJECTION = {
                "_id", //0
                "amount", //1
                "unit_type_id" //2
        };
    }
    
    /**
     * Public projection and selections for finding the default cup. All seven index constants map
     * onto PROJECTION in the same order.
     */
    public interface DefaultCupSizeQuery {
        int _ID = 0;
        int AMOUNT = 1;
        int CUP_TYPE_ID = 2;
        int CUP_THEME_ID = 3;
        int MAX_AMOUNT_ML = 4;
        int MAX_AMOUNT_FLOZ = 5;
        int COLOR = 6;
        /**
         * Matches by id alone, so a deleted cup can still be found through this selection.
         */
        String SELECTION_ID = "_id=?";
        /**
         * Needs two bound arguments, amount then unit id, and skips rows marked deleted.
         */
        String SELECTION_AMOUNT = "amount=? AND unit_type_id" +
                "=? AND is_deleted=0";
        String SORT = "amount ASC";
        
        String[] PROJECTION = {
                "_id", //0
                "amount", //1
                "cup_type_id", //2
                "cup_theme_id", //3
                "max_amount_ml", //4
                "max_amount_floz", //5
                "color", //6
        };
    }
    
    /**
     * Positions for the drink log pass in migrateToVerIntake. Logs are visited oldest first.
     */
    interface DrinkLogUpgradeToVerIntakeQuery {
        int ID = 0;
        int AMOUNT = 1;
        String SORT = "client_created_at ASC";
        
        String[] PROJECTION = {
                "_id", //0
                "amount", //1
        };
    }
    
    /**
     * Sets cup_type_id, max_amount_ml and max_amount_floz on every cup row, deleted or not, from
     * its own amount and unit, in ascending amount order. There is no try/catch, so an SQL failure
     * propagates to the caller and aborts that caller's transaction.
     */
    public static void migrateDefaultDataForCupSizesToVerIntake(SQLiteDatabase database){
        //update data cupsizes with old unit (ml + floz) & amount
        Cursor updatedCupSizeCursor = database.query("cup_sizes",
                CupSizeUpgradeToVerIntakeQuery.PROJECTION, null, null, null, null,
                CupSizeUpgradeToVerIntakeQuery.SORT);
        ContentValues values;
        int _id;
        int basicCupId;
        // A null cursor skips the loop entirely, and the method returns with nothing changed.
        if (updatedCupSizeCursor != null) {
            while (updatedCupSizeCursor.moveToNext()) {
                // Unlike the drink log pass, this uses each row's own unit_type_id, because
                // cup_sizes stores one.
                basicCupId = CupType
                        .getBasicCupTypeIdForMigration(updatedCupSizeCursor.getInt(
                            CupSizeUpgradeToVerIntakeQuery.AMOUNT),
                            updatedCupSizeCursor.getInt(CupSizeUpgradeToVerIntakeQuery.UNIT));
                
                values = new ContentValues();
                values.put("cup_type_id", basicCupId);
                
                values.put("max_amount_ml",
                        CupType.getBasicMaxAmountMlForMigration(basicCupId));
                values.put("max_amount_floz",
                        CupType.getBasicMaxAmountFlOzForMigration(basicCupId));
                
                _id = updatedCupSizeCursor.getInt(CupSizeUpgradeToVerIntakeQuery.ID);
                // Only the three intake columns are written. Amount, unit and the sync fields are
                // left untouched.
                database.update("cup_sizes", values, "_id=?",
                        new String[]{String.valueOf(_id)});
            }
        }
        if(updatedCupSizeCursor != null){
            updatedCupSizeCursor.close();
        }
    }
    
    /**
     * Resolves the stored default cup into a full cup record in preferences. A stored id (not
     * empty and not "-1") is looked up by id only. Otherwise the stored amount is tried, then the
     * unit's standard amount, and finally the search is handed to UnitConverter. Each successful
     * lookup writes id, amount, theme, type, both max amounts and color through setDefaultCupSize.
     */
    public static void migrateDefaultCupSizeToIntake(Context context, SQLiteDatabase database) {
        String defaultCupId = AccountPreferences.getInstance(context).getDefaultCupSizeId();
        // This unit is used only by the amount-based branches. The id branch ignores it.
        int unitId = AccountPreferences.getInstance(context).getDefaultUnitTypeIdOrStandard();
        
        if (!TextUtils.isEmpty(defaultCupId) && !defaultCupId.equals("-1")) {
            //look up the default cup size by its id
            Cursor defaultCupCursor = database.query("cup_sizes",
                    DefaultCupSizeQuery.PROJECTION,
                    DefaultCupSizeQuery.SELECTION_ID,
                    new String[]{String.valueOf(defaultCupId)},
                    null, null, DefaultCupSizeQuery.SORT);
            
            if(defaultCupCursor != null){
                // Takes the first matching row. If an id is stored but no row matches it, the
                // preference is left unchanged and no fallback runs.
                if(defaultCupCursor.getCount() > 0 && defaultCupCursor.moveToFirst()){
                    AccountPreferences.getInstance(context)
                            .setDefaultCupSize(String.valueOf(defaultCupCursor.getInt(DefaultCupSizeQuery._ID)),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.AMOUNT),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_THEME_ID),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_TYPE_ID),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_FLOZ),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_ML),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.COLOR),
                                    true
                            );
                }
                
                // Closes the cursor whether or not a row was found.
                defaultCupCursor.close();
            }
        }
        else {
            int defaultCupAmount = AccountPreferences.getInstance(context).getDefaultCupSizeAmount();
            // -1 means that no amount was stored, so this lookup is skipped and the standard
            // amount is tried next.
            if (defaultCupAmount != -1) {
                Cursor defaultCupCursor = database.query("cup_sizes",
                        DefaultCupSizeQuery.PROJECTION,
                        DefaultCupSizeQuery.SELECTION_AMOUNT,
                        new String[]{String.valueOf(defaultCupAmount), String.valueOf(unitId)},
                        null, null, DefaultCupSizeQuery.SORT);
    
                if(defaultCupCursor != null){
                    if(defaultCupCursor.getCount() > 0 && defaultCupCursor.moveToFirst()){
                        AccountPreferences.getInstance(context)
                                .setDefaultCupSize(String.valueOf(defaultCupCursor.getInt(DefaultCupSizeQuery._ID)),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.AMOUNT),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_THEME_ID),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_TYPE_ID),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_FLOZ),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_ML),
                                        defaultCupCursor.getInt(DefaultCupSizeQuery.COLOR),
                                        true
                                );
                        // Closes before the early return, because the return skips the close
                        // below.
                        defaultCupCursor.close();
                        return;
                    }
                    defaultCupCursor.close();
                }
            }
    
            // ConstUtils supplies the standard amount for the resolved unit. It is reused as the
            // starting value for the incremental search further down.
            int standardAmount = ConstUtils.getDefaultCupSizeAmount(unitId);
            Cursor defaultCupCursor = database.query("cup_sizes",
                    DefaultCupSizeQuery.PROJECTION,
                    DefaultCupSizeQuery.SELECTION_AMOUNT,
                    new String[]{String.valueOf(standardAmount), String.valueOf(unitId)},
                    null, null, DefaultCupSizeQuery.SORT);
    
            if(defaultCupCursor != null){
                if(defaultCupCursor.getCount() > 0 && defaultCupCursor.moveToFirst()){
                    AccountPreferences.getInstance(context)
                            .setDefaultCupSize(String.valueOf(defaultCupCursor.getInt(DefaultCupSizeQuery._ID)),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.AMOUNT),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_THEME_ID),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.CUP_TYPE_ID),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_FLOZ),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_ML),
                                    defaultCupCursor.getInt(DefaultCupSizeQuery.COLOR),
                                    true
                            );
                    // Found the standard cup: the preference is set and the incremental search is
                    // skipped.
                    defaultCupCursor.close();
                    return;
                }
                defaultCupCursor.close();
            }
    
            // Reached only when neither the stored amount nor the standard amount matched a
            // non-deleted cup of this unit. The fixed bounds, the standard amount and the unit are
            // passed on, and which cup is chosen is decided inside UnitConverter.
            UnitConverter.setNearestDefaultCupSizeIncremental(
                    context,
                    database,
                    unitId,
                    10, 3050,
                    standardAmount,
                    true);
        }
        
    }
    
    /**
     * Prefixes the provider name directly, with no separator. For example, "test" yields
     * "testhydrocoach.db", and an empty name yields just "hydrocoach.db".
     */
    public static String createDbName(String providerName){
        //making database name
        StringBuilder builder = new StringBuilder();
        builder.append(providerName).append("hydrocoach.db");
        return builder.toString();
    }
    
    /**
     * Copies sourceFile into destFile through a 1 KB buffer. FileOutputStream truncates destFile,
     * so any existing content is replaced. IOExceptions propagate to the caller after the streams
     * are closed.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            // Opened inside the outer try, so the input stream is still closed if creating the
            // output throws.
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns −1 at end of stream, which ends the loop. Each chunk writes only
                // len bytes, so a short final read does not copy stale buffer bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                // The output is closed before the input. Both closes run even when a write fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
