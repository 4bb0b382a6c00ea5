/*
 * Builds Android share intents for a diary day and for an invitation message, each wrapped in a
 * system chooser. The plain path sums the day's intake, looks up its target and formats a
 * localized text. The advanced path renders the day as a PNG into a world-readable folder under
 * the app's files directory and shares that file. It falls back to the text when saving fails. The
 * directory and bitmap helpers return null on any failure, and the caller treats a null or empty
 * path as the signal to fall back.
 */
package com.zalrano.hydrocoach.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.HydrationPie;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.target.DailyTargetHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ShareUtils {

    private static final String TAG = "ShareUtils";

    public static Intent createShareDiaryDayChooser(final Context context, final DiaryDay diaryDay) {
        final int sumIntakeAmount = HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay);
        // The target is resolved for this specific day through the singleton holder; both amounts
        // go unformatted to getDiaryDayShareText, which renders them in the user's default unit.
        final int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
        final String text = ShareUtils.getDiaryDayShareText(context, diaryDay, sumIntakeAmount, targetAmount);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        return Intent.createChooser(sendIntent, context.getResources().getText(R.string.diary_share_day_choser_dialog_title));
    }

    public static Intent createAdvancedShareDiaryDayChooser(final Context context, final DiaryDay diaryDay) {
        final int sumIntakeAmount = HydrationUtils.getSumIntakeAmountOfDay(context, diaryDay);
        final int targetAmount = DailyTargetHolder.getInstance().get(context, diaryDay).getTargetAmount();
        // Gathers the same totals as the plain share, plus the intervals the pie chart draws, then
        // delegates so that callers already holding these values can skip the lookups.
        final ArrayList<Interval> defaultTargetIntervals = HydrationUtils.getDefaultTargetIntervals(context, diaryDay);

        return createAdvancedShareDiaryDayChooser(context, diaryDay, sumIntakeAmount, targetAmount, defaultTargetIntervals);
    }

    public static Intent createAdvancedShareDiaryDayChooser(final Context context, DiaryDay diaryDay, final int sumIntakeAmount, final int targetAmount, final ArrayList<Interval> defaultTargetIntervals) {
        // A future day is swapped for today; the swapped day only feeds the text fallback, because
        // the image is drawn from the amounts and intervals passed in.
        if (diaryDay.isFuture()) {
            diaryDay = DiaryDayUtils.getDiaryDayOfNow(context);
        }

        // Passing true empties the folder first, so each share replaces the previous image saved
        // under the fixed file name.
        final String path = createAccessablePrivateDirectory(context, "sharediaryday", true);
        final Bitmap bitmap = getDiaryDayShareBitmap(context, defaultTargetIntervals, sumIntakeAmount, targetAmount);
        final String savedBitmapPath = saveAccessablePrivateBitmap(context, bitmap, path, "hydrocoach.png");

        // A null or empty path means the folder, render or save step failed, so the user still
        // gets a text share.
        if (TextUtils.isEmpty(savedBitmapPath)) {
            final String text = ShareUtils.getDiaryDayShareText(context, diaryDay, sumIntakeAmount, targetAmount);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            return Intent.createChooser(sendIntent, context.getResources().getText(R.string.diary_share_day_choser_dialog_title));
        } else {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The receiving app opens this file path directly, so it relies on the folder and file
            // being world-readable as set by the helpers.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedBitmapPath)));
            sendIntent.setType("image/png");
            return Intent.createChooser(sendIntent, context.getResources().getText(R.string.diary_share_day_choser_dialog_title));
        }
    }

    public static Intent createTellYourFriendsChooser(final Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The store link string fills the format placeholder in the message template.
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.preference_tell_your_friends_message), context.getString(R.string.hydro_coach_google_play_store_url)));
        sendIntent.setType("text/plain");
        return Intent.createChooser(sendIntent, context.getResources().getText(R.string.preference_tell_friends_choser_title));
    }

    @SuppressLint("SetWorldReadable")
    public static String createAccessablePrivateDirectory(final Context context, final String directory, final boolean deleteContentIfExisting) {
        // All work happens under the app's private files directory; if that cannot be written,
        // null is returned and nothing is created.
        final File file = context.getFilesDir();
        if (file.canWrite()) {
            String path = file.getAbsolutePath();
            File folder = new File(path + "/" + directory);

            // Only direct children are deleted and the delete results are ignored, so a non-empty
            // subfolder stays because File.delete fails on it.
            if (folder.exists() && deleteContentIfExisting) {
                if (folder.isDirectory()) {
                    String[] children = folder.list();
                    if (children != null) {
                        for (String child : children) {
                            new File(folder, child).delete();
                        }
                    }
                }
            }

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return null;
                }
            }

            // ownerOnly false makes the folder readable and enterable by all users; if either call
            // fails, null is returned even though the folder now exists.
            boolean setReadableResult = folder.setReadable(true, false);
            boolean setExecutableResult = folder.setExecutable(true, false);

            if (!setReadableResult || !setExecutableResult) {
                return null;
            }

            return folder.getAbsolutePath();
        }

        return null;
    }

    @SuppressLint("SetWorldReadable")
    public static String saveAccessablePrivateBitmap(final Context context, final Bitmap bitmap, final String path, final String fileName) {
        // Any null argument returns null before the disk is touched.
        if (path == null || fileName == null || bitmap == null || context == null) {
            return null;
        }

        File file = new File(path, fileName);
        OutputStream fOutputStream = null;
        boolean saved;

        try {
            fOutputStream = new FileOutputStream(file.getAbsolutePath());
            // PNG is lossless, so compress ignores the quality value 80; saved holds compress's
            // own success result.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOutputStream);

        } catch (FileNotFoundException ex) {
            BaseLogUtils.LOGE(TAG, "saveAccessablePrivateBitmap()", ex);
            saved = false;

        } finally {
            // A failure while closing also marks the save as failed, since the file may be
            // incomplete.
            try {
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
            } catch (IOException ex) {
                BaseLogUtils.LOGE(TAG, "saveAccessablePrivateBitmap()", ex);
                saved = false;
            }
        }

        boolean readable = false;
        // A path is returned only when the write succeeded and the file was made world-readable;
        // otherwise the result is null.
        if (saved) {
            readable = file.setReadable(true, false);
        }

        if (!readable) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    public static Bitmap getDiaryDayShareBitmap(Context context, ArrayList<Interval> intervals, int value, int targetAmount) {

        // A fixed 1280 by 1280 ARGB canvas, which is first filled entirely with the light
        // background colour.
        Bitmap bitmap = Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(R.color.bg_light_primary));
        canvas.drawRect(0, 0, 1280, 1280, backgroundPaint);

        HydrationPie hydration = new HydrationPie(context, 50, 10f, 2, 0, 10, false);
        hydration.init(intervals, value, targetAmount, Color.BLACK, false);
        // The pie is drawn from the intervals, the intake value and the target into a region
        // starting at (340, 340).
        hydration.draw(canvas, 340, 340, 600, 600);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.text_light_primary));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(100);

        // With right alignment, the caption ends at x = 1264 and its baseline sits at y = 1264, a
        // 16 pixel margin from the bottom-right corner.
        canvas.drawText("#hydrocoach", 1280f - 16f, 1280f - 16f, textPaint);

        return bitmap;
    }

    public static String getDiaryDayShareText(final Context context, final DiaryDay diaryDay, final int sumIntakeAmount, final int targetAmount) {
        // There are three templates. Today and yesterday take the intake, the target and the store
        // link; any other day takes the locally formatted date first, then the same three values.
        // Volumes are rounded and localized in the account's default unit.
        if (diaryDay.isToday()) {
            return String.format(context.getResources().getString(R.string.diary_share_day_message_today),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(sumIntakeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(targetAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.hydro_coach_google_play_store_url));
        } else if (DiaryDayUtils.isYesterday(context, diaryDay)) {
            return String.format(context.getResources().getString(R.string.diary_share_day_message_yesterday),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(sumIntakeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(targetAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.hydro_coach_google_play_store_url));
        } else {
            return context.getResources().getString(R.string.diary_share_day_message_past,
                    DateFormat.getDateFormat(context).format(diaryDay.getDay().toDate()),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(sumIntakeAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    BaseUnitUtils.getRoundedLocalizedVolumeString(targetAmount, AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    context.getString(R.string.hydro_coach_google_play_store_url));
        }
    }

}
