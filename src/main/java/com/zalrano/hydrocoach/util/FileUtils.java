/*
 * Validates user-entered export file names and extracts file names from URLs. isFilenameValid
 * returns null when the name is acceptable and otherwise a localized error message. Each later
 * check is skipped once an earlier one has failed.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.pro.R;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static String isFilenameValid(Context context, String path, String filename, String requiredFileExtension) {
        String errorMessage = null;

        if (TextUtils.isEmpty(filename)) {
            errorMessage = context.getString(R.string.statistic_export_error_empty_filename);
        }

        // For an empty or null name errorMessage is already set, so filename is not dereferenced
        // here in that case.
        if (errorMessage == null && !filename.endsWith(requiredFileExtension)) {
            errorMessage = context.getString(R.string.statistic_export_error_filename);
        }

        if (errorMessage == null) {
            String name = filename.substring(0, filename.length() - requiredFileExtension.length());
            LogUtils.LOGD("Filename", name);

            // Checks only the part before the extension. With ".csv", "week.1.csv" leaves "week.1"
            // and fails on the dot, while "week1.csv" passes.
            if (name.contains("[") || name.contains("]") || name.contains("@") || name.contains("!") ||
                    name.contains("$") || name.contains("&") || name.contains("'") ||
                    name.contains("+") || name.contains(",") || name.contains(";") ||
                    name.contains("=") || name.contains(".") || name.contains("~") ||
                    name.contains(":") || name.contains("/") || name.contains("?") ||
                    name.contains("#")) {
                errorMessage = context.getString(R.string.statistic_export_error_filename_invalid_chars);
            } else {
                File someFile = new File(filename);
                try {
                    // Resolving the canonical path is the last check; an IOException there makes
                    // the name invalid.
                    someFile.getCanonicalPath();
                } catch (IOException e) {
                    errorMessage = context.getString(R.string.statistic_export_error_filename);
                }
            }
        }

        return errorMessage;
    }

    public static String getFilenameFromUrl(String url) {
        String filename = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // Takes everything after the last slash. A URL without a slash is returned whole,
                // and one ending in a slash gives an empty string.
                filename = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {

            }
        }
        return filename;
    }
}
