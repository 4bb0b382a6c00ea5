/*
 * Opens the SQLite database through SQLiteOpenHelper, with a file name derived from the current
 * account. onCreate builds the tables and seeds default rows via DbUtils. onUpgrade first cancels
 * any sync for a non-guest account, then runs the version migrations in ascending order inside a
 * single transaction. DATABASE_VERSION is the newest VER_ constant, so adding a migration means
 * adding a constant, adding a guarded step at the end of onUpgrade, and pointing DATABASE_VERSION
 * at the new constant.
 */
package com.zalrano.hydrocoach.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.util.DbUtils;
import com.zalrano.hydrocoach.util.LogUtils;

public class HydrocoachDatabase extends SQLiteOpenHelper {

    private static final String TAG = LogUtils.makeLogTag(HydrocoachDatabase.class);

    private final Context mContext;

    public HydrocoachDatabase(Context context) {
        // The file name comes from the account that PreferenceHepler returns for the provider's
        // context. SQLiteOpenHelper compares DATABASE_VERSION with the stored version to decide
        // whether to call onCreate or onUpgrade.
        super(context, DbUtils.createDbName(PreferenceHepler.getCurrentAccount(HydrocoachProvider.getProviderContext())), null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before the default data is inserted, because the inserts need the
        // tables to exist.
        DbUtils.batchCreateTables(mContext, db);
        DbUtils.batchInsertDefaultData(db);
    }

    /**
     * The schema versions are in ascending order, and each step in onUpgrade runs when the stored
     * version is below its constant. For example, a version-3 database runs every step from
     * VER_CUP_COLOR onward.
     */
    private static final int VER_2014_LAUNCH = 3;
    /** Add cup type color */
    private static final int VER_CUP_COLOR = 4;
    /** Add s-health compatibility */
    private static final int VER_SHEALTH = 5;
    /** Add sync_retries column */
    private static final int VER_SYNC_RETRIES = 6;
    /** Add DailyTargets */
    private static final int VER_DAILY_TARGET = 7;
    private static final int VER_DOWNGRADE_BUG = 8;
    /** add local blog post support */
    private static final int VER_BLOG_POSTS = 9;
    /** add local blog post support (add blog language field) */
    private static final int VER_BLOG_POSTS_LANGUAGE = 10;
    /** add google fit weight support */
    private static final int VER_GOOGLE_FIT_WEIGHT = 11;
    private static final int VER_INTAKE = 12;
    /** import shealth weights */
    private static final int VER_SHEALTH_WEIGHT = 13;
    private static final int VER_WEAR = 14;
    /** import fitbit weights */
    private static final int VER_FITBIT = 15;

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases; it must
     * equal the newest constant, or the last guarded step never runs.
     */
    private static final int DATABASE_VERSION = VER_FITBIT;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // For any account other than "guest", sync is cancelled for its com.google account and the
        // com.zalrano.hydrocoach.pro authority before the schema changes.
        String currentAccount = PreferenceHepler.getCurrentAccount(mContext);
        if(!currentAccount.equals("guest")) {
            ContentResolver.cancelSync(new Account(currentAccount, "com.google"), "com.zalrano.hydrocoach.pro");
            LogUtils.LOGD(TAG, "onUpgrade() cancel sync for " + currentAccount);
        }


        // All the steps share one transaction, so the applicable migrations commit together, or
        // none of them commit if a step throws.
        db.beginTransaction();
        try {
            // The guards are separate ifs, not else-ifs, so the steps fall through. For example,
            // from version 10 the code runs migrateToVerGoogleFitWeight, migrateToVerIntake,
            // migrateToVerSHealthWeight, migrateToVerWear and migrateToVerFitbit, in that order.
            if (oldVersion < VER_CUP_COLOR) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerCupColor");
                DbUtils.migrateToVerCupColor(db);
            }
            if (oldVersion < VER_SHEALTH) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerSHealth");
                DbUtils.migrateToVerSHealth(db);
            }
            if (oldVersion < VER_SYNC_RETRIES) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerSyncRetries");
                DbUtils.migrateToVerSyncRetries(db);
            }
            if (oldVersion < VER_DAILY_TARGET) {
                DbUtils.migrateToVerDailyTarget(db);
            }
            if (oldVersion < VER_BLOG_POSTS) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerBlogPosts");
                // Because this step's exception is caught here, the later steps still run and can
                // commit.
                try {
                    DbUtils.migrateToVerBlogPosts(db);
                }
                catch (Exception e) {
                    // failures of this step are ignored
                }
            }
            if (oldVersion < VER_BLOG_POSTS_LANGUAGE) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerBlogPostsLanguage");
                DbUtils.migrateToVerBlogPostsLanguage(db);
            }
            if (oldVersion < VER_GOOGLE_FIT_WEIGHT) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerGoogleFitWeight");
                DbUtils.migrateToVerGoogleFitWeight(db);
            }
            if (oldVersion < VER_INTAKE) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerIntake");
                DbUtils.migrateToVerIntake(db);
            }
            if (oldVersion < VER_SHEALTH_WEIGHT) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerSHealthWeight");
                DbUtils.migrateToVerSHealthWeight(db);
            }
            if (oldVersion < VER_WEAR) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerWear");
                DbUtils.migrateToVerWear(db);
            }
            if (oldVersion < VER_FITBIT) {
                LogUtils.LOGD(TAG, "onUpgrade() migrateToVerFitbit");
                DbUtils.migrateToVerFitbit(db);
            }
            // This line is reached only when no step threw; without it, endTransaction rolls back
            // every change above.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is logged, not rethrown, so onUpgrade returns normally after the rollback.
            LogUtils.LOGE(HydrocoachProvider.getProviderContext(), TAG, "error migrating from " + oldVersion + " to " + newVersion, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteDatabase(Context context, String dbName) {
        // The dbName prefix is joined directly to hydrocoach.db; for example, "abc_" deletes
        // "abc_hydrocoach.db".
        context.deleteDatabase(dbName + "hydrocoach.db");
    }
}
