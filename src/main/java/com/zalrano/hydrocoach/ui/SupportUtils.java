/*
 * Copies the current account's database and its shared-preference files between app-private
 * storage and the root of external storage, in both directions. The database file name comes from
 * DbUtils.createDbName applied to the current account. The preference folder is found as the
 * "shared_prefs" sibling of the database folder. Database and settings are handled in separate try
 * blocks, so a failure in one is logged and shown in a dialog while the other still runs.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.preferences.CurrentAccountHolder;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.util.DbUtils;
import com.zalrano.hydrocoach.util.DialogUtils;

import java.io.File;

public class SupportUtils {

    /**
     * With db set, the database is copied out under its own file name; with settings set, matching
     * preference files are copied next to it. With both flags false, only the name is computed.
     */
    public static void copyUserDataToExternalDiratory(Context context, boolean db, boolean settings) {
        String dbName = DbUtils.createDbName(CurrentAccountHolder.getInstance().get(context));
        File exportDb = null;
        if (db) {
            try {
                File inputDb = context.getDatabasePath(dbName);
                exportDb = new File(Environment.getExternalStorageDirectory(), dbName);
                exportDb.deleteOnExit();
                DbUtils.copyFile(inputDb, exportDb);
            } catch (Exception e) {
                BaseLogUtils.LOGE("SupportUtils", "error copy data", e);
                DialogUtils.showInfoDialog(context, "Entschuldigung", "Datenbank konnte nicht kopiert werden. Melde dich bei mir :-(");
            }
        }
        if (settings) {
            try {
                File inputDb = context.getDatabasePath(dbName);
                // getDatabasePath gives a path inside the databases folder, so two getParentFile
                // calls reach the app data folder that holds shared_prefs.
                final File sharedPrefsFolder = new File(inputDb.getParentFile().getParentFile(), "shared_prefs");
                // If the folder cannot be listed, listFiles returns null, the loop throws, and the
                // catch shows the settings dialog.
                for (File file : sharedPrefsFolder.listFiles()) {
                    String name = file.getName();
                    // A file is kept when its name starts with the account name or ends in
                    // "_preferences.xml"; empty names are skipped.
                    if (TextUtils.isEmpty(name) || !(name.startsWith(CurrentAccountHolder.getInstance().get(context)) || name.endsWith("_preferences.xml"))) {
                        continue;
                    }
                    exportDb = new File(Environment.getExternalStorageDirectory(), name);
                    exportDb.deleteOnExit();
                    DbUtils.copyFile(file, exportDb);
                }
            } catch (Exception e) {
                BaseLogUtils.LOGE("SupportUtils", "error copy data", e);
                DialogUtils.showInfoDialog(context, "Entschuldigung", "Einstellungen konnten nicht kopiert werden. Melde dich bei mir :-(");
            }
        }
    }

    /**
     * Reverse of the export: files are read from the external storage root and written over the
     * private copies with the same names.
     */
    public static void copyUserDataFromExternalDirectory(Context context, boolean db, boolean settings) {
        String dbName = DbUtils.createDbName(CurrentAccountHolder.getInstance().get(context));
        File inputDb = null;
        if (db) {
            try {
                inputDb = new File(Environment.getExternalStorageDirectory(), dbName);
                File outputDb = context.getDatabasePath(dbName);
                DbUtils.copyFile(inputDb, outputDb);
            } catch (Exception e) {
                BaseLogUtils.LOGE("SupportUtils", "error copy data", e);
                DialogUtils.showInfoDialog(context, "Entschuldigung", "Datenbank konnte nicht kopiert werden. Melde dich bei mir :-(");
            }
        }
        if (settings) {
            try {
                final File sharedPrefsFolder1 = new File(context.getDatabasePath(dbName).getParentFile().getParentFile(), "shared_prefs");
                File externalFolder = Environment.getExternalStorageDirectory();
                // The whole external root is scanned, so any file there that passes the same name
                // filter is copied into shared_prefs, not only files the export wrote.
                File[] files = externalFolder.listFiles();
                for (File file : files) {
                    String name = file.getName();
                    if (TextUtils.isEmpty(name) || !(name.startsWith(CurrentAccountHolder.getInstance().get(context)) || name.endsWith("_preferences.xml"))) {
                        continue;
                    }
                    File outputDb = new File(sharedPrefsFolder1, name);
                    DbUtils.copyFile(file, outputDb);
                }
            } catch (Exception e) {
                BaseLogUtils.LOGE("SupportUtils", "error copy data", e);
                DialogUtils.showInfoDialog(context, "Entschuldigung", "Einstellungen konnten nicht kopiert werden. Melde dich bei mir :-(");
            }
        }
    }

}
