/*
 * Account helpers: they check whether the current account is signed in and set up, start the
 * account or registration screens, log out, and in a pro build import databases and preferences
 * from the free app. The current account name comes from PreferenceHepler and the setup flag from
 * AccountPreferences; isSetupDone and isAllowedToSeeContent both need both checks to pass. The
 * import asks a content provider for file paths and streams each database into this app's database
 * folder. It rebuilds each preference file from a serialized map, read through a class allow-list.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.provider.CopyFreeVersionDataFileProvider;
import com.zalrano.hydrocoach.share.utils.BaseAccountUtils;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.ui.AccountActivity;
import com.zalrano.hydrocoach.ui.registration.RegistrationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountUtils extends BaseAccountUtils {
    private static final String TAG = LogUtils.makeLogTag(AccountUtils.class);

    public static final String[] AUTH_SCOPES = {
            "https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/userinfo.email",
            "https://www.googleapis.com/auth/developerssite"
    };
    /**
     * Built once in the static block as "oauth2:" followed by every entry of AUTH_SCOPES, each
     * with one trailing space, so the string ends in a space.
     */
    static final String AUTH_TOKEN_TYPE;
    private static final String PREF_CHOSEN_ACCOUNT = "chosen_account";
    private static final String PREF_PLUS_PROFILE_ID = "plus_profile_id";
    private static final String PREF_FACEBOOK_PROFILE_ID = "facebook_profile_id";
    private static final String PREF_AUTH_TOKEN = "auth_token";
    /**
     * Allow-list for loadSharedPreferencesFromFile: deserialization fails with
     * InvalidClassException for any class name not in this set.
     */
    private static final Set<String> SHARED_PREF_VALUE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Number",
            "java.lang.String"
    ));

    static {
        StringBuilder scopesBuilder = new StringBuilder();
        scopesBuilder.append("oauth2:");
        for (String scope : AUTH_SCOPES) {
            scopesBuilder.append(scope).append(" ");
        }
        AUTH_TOKEN_TYPE = scopesBuilder.toString();
    }

    public static boolean isAuthenticated(Context context) {
        String account = PreferenceHepler.getCurrentAccount(context);
        // Hands the decision for that account name to the inherited isAuthenticated(String).
        return isAuthenticated(account);
    }

    public static boolean isSetupDone(Context context) {
        return isAuthenticated(context) && AccountPreferences.getInstance(context).isSetupDone();
    }

    public static void startAuthFlow(final Context context, final Intent finishIntent) {
        Intent i = new Intent(context, AccountActivity.class);
        // CLEAR_TOP removes activities above an existing AccountActivity in the task; NEW_TASK
        // allows starting from a non-activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The finish intent is attached only when given; startRegistrationFlow puts it in
        // unconditionally.
        if (finishIntent != null) {
            i.putExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT", finishIntent);
        }
        context.startActivity(i);
    }

    public static void startRegistrationFlow(final Context context, final Intent finishIntent) {
        Intent i = new Intent(context, RegistrationActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.zalrano.hydrocoach.extra.FINISH_INTENT", finishIntent);
        context.startActivity(i);
    }

    public static boolean isGuestAccount(Context context) {
        // Only the exact name "guest_account" counts as guest.
        return PreferenceHepler.getCurrentAccount(context.getApplicationContext()).equals("guest_account");
    }

    public static boolean isGuestDataAvailable(Context context) {
        boolean result = AccountPreferences.getInstance(context, "guest_account").isSetupDone();
        // The flag is read into result before invalidate() runs, so the returned value does not
        // depend on what invalidate resets.
        AccountPreferences.invalidate();
        return result;
    }

    public static void logout(Context context) {
        // perform a local sync before logout to upload all data
        Bundle extras = new Bundle();
        extras.putBoolean("drink_logs", true);
        extras.putBoolean("cup_sizes", true);
        extras.putBoolean("target_amounts", true);
        extras.putBoolean("preferences", true);
        SyncHelper.sendLocalChanges(context, extras);
        // The account switch and the timer and notification teardown run after the sync request
        // has been handed to SyncHelper.
        PreferenceHepler.setCurrentAccount(context, "guest");
        TimerUtils.startSinglePermaDataUpdate(context);
        TimerUtils.stopDrinkReminder(context);
        NotificationUtils.cancelDrinkNotification(context);
        NotificationUtils.cancelPermaNotification(context);
    }

    /**
     * Same outcome as isSetupDone, but logs which of the two checks failed.
     */
    public static boolean isAllowedToSeeContent(Context context) {
        if (!isAuthenticated(context)) {
            LogUtils.LOGD(TAG, "not authenticated!");
            return false;
        }
        if (!AccountPreferences.getInstance(context).isSetupDone()) {
            LogUtils.LOGD(TAG, "setup not done!");
            return false;
        }

        return true;
    }

    public
    static void copyFilesFromFreeVersion(Context context) {
        // Runs only in a pro build with the free package installed; otherwise nothing happens.
        if (ConstUtils.isProBuild() && AppUtils.isPackageInstalled(context, "com.zalrano.hydrocoach")) {
            Cursor cursor = null;
            List<String> filePaths = new ArrayList<>();
            try {
                // Each cursor row carries one path in column 0. If the query throws, the error is
                // logged and any paths read so far are still copied below.
                cursor = context.getContentResolver().query(CopyFreeVersionDataFileProvider.getUriForDbPathsQuery(), null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        filePaths.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                BaseLogUtils.LOGE(TAG, "FAIL", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (String path : filePaths) {
                // Each database keeps its file name; for example, a path ending in data.db is
                // written to this app's getDatabasePath("data.db").
                copyInputStreamToFile(context, path, context.getDatabasePath(new File(path).getName()));
            }
            // The list and cursor are reset so the preference query starts from an empty list.
            filePaths = new ArrayList<>();
            cursor = null;
            try {
                cursor = context.getContentResolver().query(CopyFreeVersionDataFileProvider.getUriForSharedPrefPathsQuery(), null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        filePaths.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                BaseLogUtils.LOGE(TAG, "FAIL", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (String path : filePaths) {
                // The file name, such as example_prefs.xml, decides which preference store is
                // rebuilt.
                loadSharedPreferencesFromFile(context, path, new File(path).getName());
            }
        }
    }

    /**
     * Copies the provider's stream for path into out in 1024-byte chunks. The output file is
     * opened before the null check on in, so a null stream leaves out created and empty. Only
     * IOException is caught. The two streams are closed in separate try blocks, so a failure
     * closing one still lets the other close.
     */
    private static void copyInputStreamToFile(Context context, String path, File out) {
        InputStream in = null;
        OutputStream output = null;
        try {
            in = context.getContentResolver().openInputStream(CopyFreeVersionDataFileProvider.getUriForFilePath(path));
            output = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int len = 0;
            if (in != null) {
                while ((len = in.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
            }
        } catch (IOException e) {
            BaseLogUtils.LOGE(TAG, "FAIL", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                BaseLogUtils.LOGE(TAG, "FAIL", e);
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                BaseLogUtils.LOGE(TAG, "FAIL", e);
            }
        }
    }

    private static boolean loadSharedPreferencesFromFile(Context context, String path, String prefName) {
        boolean     res = false;
        SharedPreferences.Editor editor = null;
        ObjectInputStream input = null;
        try {
            // Overriding resolveClass checks every class named in the stream, including the
            // classes of a map's keys and values, before any object of that class is built.
            input = new ObjectInputStream(context.getContentResolver().openInputStream(CopyFreeVersionDataFileProvider.getUriForFilePath(path))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!SHARED_PREF_VALUE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in shared preferences data");
                    }
                    return super.resolveClass(desc);
                }
            };

            // The default preferences file maps to the default SharedPreferences. Any other name
            // becomes a store named after it with .xml removed; for example, account_x.xml opens
            // account_x.
            if (prefName.equals("hydrocoach_default_preferences.xml")) {
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            } else {
                editor = context.getSharedPreferences(prefName.replace(".xml", ""), Context.MODE_PRIVATE).edit();
            }

            // clear() only marks the editor; if readObject fails below, apply() is never reached
            // and the existing preferences stay unchanged.
            editor.clear();
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                // Only Boolean, Float, Integer, Long and String values are written; any other
                // value type in the map, such as a HashSet, is not copied.
                if (v instanceof Boolean)
                    editor.putBoolean(key, ((Boolean) v).booleanValue());
                else if (v instanceof Float)
                    editor.putFloat(key, ((Float) v).floatValue());
                else if (v instanceof Integer)
                    editor.putInt(key, ((Integer) v).intValue());
                else if (v instanceof Long)
                    editor.putLong(key, ((Long) v).longValue());
                else if (v instanceof String)
                    editor.putString(key, ((String) v));
            }

            editor.apply();

            // The result is true only when the map was read and applied; every exception leaves it
            // false.
            res = true;
        } catch (Exception e) {
            BaseLogUtils.LOGE(TAG, "FAIL", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                BaseLogUtils.LOGE(TAG, "FAIL", e);
            }
        }
        return res;
    }
}
