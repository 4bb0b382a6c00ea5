/*
 * Builds a CSV export of daily hydration statistics and wraps it in a share intent. Export loads
 * the days between two diary days and writes a quoted header row plus one quoted row per day in
 * the account's volume unit, advancing the progress reporter once per row. It then empties the
 * app's Exports folder and saves the text there. It returns an ACTION_SEND intent pointing at the
 * file, or null when the folder or file cannot be created or written.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.statistic.ExportProgressReporter;
import com.zalrano.hydrocoach.util.statistic.StatisticData;
import com.zalrano.hydrocoach.util.statistic.StatisticDay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportUtils {
    private static final String TAG = LogUtils.makeLogTag(ExportUtils.class);


    public static Intent Export(
            Context context, ExportProgressReporter reporter, String filename,
            int first, int last, int length,
            DiaryDay from, DiaryDay to, int agregationFactor) {

        StatisticData data = HydrationUtils.getStatisticData(context, from, to, reporter);

        String columnSeparator;
        String unit;
        String rowFormatStyle;
        // unit type 2: fluid ounces
        if (AccountPreferences.getInstance(context).getDefaultUnitTypeId() == 2) {
            unit = " [fl. oz]";
            // Argument 1 is the separator, 2 the date, 3 intake, 4 target and 5 balance. Fluid
            // ounces get two decimals for intake and target, and the balance always gets two.
            rowFormatStyle = "\n\"%2$s\"%1$s\"%3$.2f\"%1$s\"%4$.2f\"%1$s\"%5$.2f\"";
        } else {
            unit = " [" + BaseUnitUtils.METRIC_VOLUME_SYMBOLS[1] + "]";
            // Metric volumes get no decimals: a day with intake 1500, target 2000 and balance
            // 0.754 becomes a line like "date","1500","2000","0.75".
            rowFormatStyle = "\n\"%2$s\"%1$s\"%3$.0f\"%1$s\"%4$.0f\"%1$s\"%5$.2f\"";
        }
        columnSeparator = ",";

        // Uses the same argument positions as the rows, so header and data columns line up; only
        // the volume columns carry the unit.
        String columns = String.format("\"%2$s\"%1$s\"%3$s\"%1$s\"%4$s\"%1$s\"%5$s\"", columnSeparator,
                context.getString(R.string.statistic_export_column_title_day),
                context.getString(R.string.statistic_export_column_title_sum_intake) + unit,
                context.getString(R.string.statistic_export_column_title_target) + unit,
                context.getString(R.string.statistic_export_column_title_balance));

        String dataStr = "";
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        for (StatisticDay day : data.getStatisticDays()) {
            dataStr += String.format(rowFormatStyle, columnSeparator,
                    format.format(new Date(day.getDiaryDay().getDay().getMillis())),
                    BaseUnitUtils.getLocalizedVolume(day.getSumIntake(), AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    BaseUnitUtils.getLocalizedVolume(day.getDailyTarget(), AccountPreferences.getInstance(context).getDefaultUnitTypeId()),
                    HydrationUtils.getExactBalanceOfDay(day.getSumIntake(), day.getDailyTarget()));

            reporter.Increase();
        }

        String exportContent = columns + dataStr;

        // A null or empty name falls back to the two day bounds, each formatted as yyyy_MM_dd,
        // joined by an underscore and followed by a fixed suffix.
        if (TextUtils.isEmpty(filename)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
            String fromStr = formatter.format(new Date(from.getDay().getMillis()));
            String toStr = formatter.format(new Date(to.getDay().getMillis()));

            filename = fromStr + "_" + toStr + "_HydroCoach.csv";
        }

        File rootDir = context.getFilesDir();

        File file = null;


        if (rootDir.canWrite()) {
            File exportDir;
            exportDir = new File(rootDir.getAbsolutePath() + "/Exports");
            if (!exportDir.exists()) {
                if (!exportDir.mkdirs())
                    return null;
            } else {
                if (exportDir.isDirectory()) {
                    String[] children = exportDir.list();
                    // Earlier exports are removed first. Only direct children of the folder are
                    // deleted, and the delete results are ignored.
                    for (int i = 0; i < children.length; i++) {
                        new File(exportDir, children[i]).delete();
                    }
                }
            }
            // The folder is made readable and traversable by all so that an app receiving the file
            // URI can reach the file, which is made readable below.
            exportDir.setReadable(true, false);
            exportDir.setExecutable(true, false);

            file = new File(exportDir, filename);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                LogUtils.LOGE(TAG, "DataExportService", e);
                return null;
            }

            try {
                // getBytes encodes the text with the platform default charset.
                out.write(exportContent.getBytes());
                out.close();
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "DataExportService", e);
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                return null;
            }
        }

        file.setReadable(true, false);
        Uri tmptemp = Uri.fromFile(file);

        // Carries the file URI as the shared stream, with type text/csv and a localized subject.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.statistic_export_share_title));
        intent.putExtra(Intent.EXTRA_STREAM, tmptemp);
        intent.setType("text/csv");
        return intent;
    }


}
