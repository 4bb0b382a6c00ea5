package com.zalrano.hydrocoach.ui;

import android.os.Environment;

import java.io.File;

public class DebugUtils {


    /**
     * @param name Trace name.
     * @return The full path of the trace file.
     */
    public static String getTraceName(final String name) {
        File sd = Environment.getExternalStorageDirectory();
        String trace = name;
        return sd.getPath() + "/" + trace;
    }


}
