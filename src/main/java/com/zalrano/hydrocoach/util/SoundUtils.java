/*
 * Installs bundled sounds as notification tones and keeps the account's stored tone URI in step
 * with them. addCustomSound copies a raw resource into the public notifications folder and
 * registers it in the MediaStore by title. It fills the stored tone path only while that path
 * still holds "-1". The title lookups share one query, and deleteCustomSound resets the stored
 * path to "-1" when it pointed at the removed tone.
 */
package com.zalrano.hydrocoach.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static com.zalrano.hydrocoach.util.LogUtils.LOGD;
import static com.zalrano.hydrocoach.util.LogUtils.LOGE;

public class SoundUtils {

    private static final String TAG = LogUtils.makeLogTag(SoundUtils.class);

    public static void addCustomSound(Context context, String title, String fileName, int localSoundId) {

        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_NOTIFICATIONS).toString()
                + "/";

        String name = path + fileName;

        boolean success = true;

        File dir = new File (path);
        File file = new File(name);

        if(!dir.exists()) {
            // A failed mkdirs is only logged, and the method carries on.
            success = dir.mkdirs();

            if(!success) {
                LOGE(TAG, "ERROR CREATING DIRECTORY --> path: " + dir.getAbsolutePath());
            }
        }

        // An existing file is never overwritten, so a changed raw resource is not copied again
        // under the same name.
        if (!file.exists()) {
            InputStream in = context.getResources().openRawResource(localSoundId);

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(name);

                byte[] buff = new byte[1024];

                int read;

                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (Throwable ex) {
                LOGE(context, TAG, "error adding sound", ex.getMessage(), ex);
                // Any failure removes the partial file and skips MediaStore registration entirely,
                // leaving the stored tone path untouched.
                file.delete();
                return;
            } finally {
                try {
                    in.close();
                    if(out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    LOGE(context, TAG, "error adding sound", ex.getMessage(), ex);
                }
            }
        }

        // Registration is keyed by title, not by path, so any audio entry with the same title
        // counts as existing.
        if(!SoundUtils.isSoundExisting(context, title)) {
            File k = new File(path, fileName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            // The size is read after the copy, so it reflects the file on disk, or 0 if the file
            // is missing.
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.ARTIST, "Sample Sound Studio");

            Uri soundUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            Uri newUri = context.getContentResolver().insert(soundUri, values);

            // When insert fails, the stored path falls back to the system default notification
            // URI, but only while it still holds "-1".
            if(newUri == null) {
                LOGE(TAG, "ERROR NO NEW SOUND POSSIBLE --> path: " + k.getAbsolutePath() + ", uri: " + soundUri);

                if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                    AccountPreferences.getInstance(context).setRingTonePath(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
                }
            } else if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                AccountPreferences.getInstance(context).setRingTonePath(newUri.toString());
                AccountPreferences.getInstance(context).setNewSoundPresented(true);
            }
        } else {
            // For a sound that is already registered, its content URI is looked up by title, and
            // that lookup itself falls back to the default notification URI.
            if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
                AccountPreferences.getInstance(context).setRingTonePath(getSoundUri(context, title));
                AccountPreferences.getInstance(context).setNewSoundPresented(true);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void setDefaultSound(Context context) {
        // Only the "-1" marker is replaced; a tone that is already stored is left as it is.
        if(AccountPreferences.getInstance(context).getRingTonePath().equals("-1")) {
            AccountPreferences.getInstance(context).setRingTonePath(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        }
    }

    public static boolean isSoundExisting(Context context, String title) {
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.MediaColumns.TITLE + "=?",
                        new String[] {title},
                        MediaStore.MediaColumns.TITLE + " ASC");

        // A null cursor means the query could not run and counts as no match; a non-null cursor is
        // closed on both remaining branches.
        if (cursor == null) {
            return false;
        } else if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    public static String getSoundUri(Context context, String title) {
        String baseUriString = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        String uriString;

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.MediaColumns.TITLE + "=?",
                        new String[] {title},
                        MediaStore.MediaColumns.TITLE + " ASC");

        if(cursor == null) {
            uriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        } else {
            try {
                uriString = null;
                if(cursor.moveToFirst()) {
                    // The first match's _ID is appended to the external audio content URI, so id
                    // 42 gives that base plus "/42".
                    uriString = baseUriString + "/" + String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                }
            } catch(Exception ex) {
                uriString = null;
            } finally {
                cursor.close();
            }

            // No row, a missing _ID column or any read error all end here and yield the system
            // default notification URI.
            if (uriString == null) {
                uriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            }
        }

        return uriString;
    }

    @SuppressWarnings("deprecation")
    public static void deleteCustomSound(Context context, String title) {
        String ringTonePath = AccountPreferences.getInstance(context).getRingTonePath();
        // Resolves the stored tone so that its title can be compared; "-1" skips the lookup.
        Ringtone ringtone = ringTonePath.equals("-1") ? null : RingtoneManager.getRingtone(context, Uri.parse(ringTonePath));
        if(ringtone != null
                && ringtone.getTitle(context).equals(title)) {
            AccountPreferences.getInstance(context).setRingTonePath("-1");
        }

        // Rows with this title are removed from both the internal and the external audio tables,
        // and any error is only logged at debug level.
        try {
            context.getContentResolver().delete(
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.TITLE + "=?",
                    new String[] {title});

            context.getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.TITLE + "=?",
                    new String[] {title});
        } catch (Exception ex) {
            LOGD(TAG, ex.getMessage());
        }
    }
}
