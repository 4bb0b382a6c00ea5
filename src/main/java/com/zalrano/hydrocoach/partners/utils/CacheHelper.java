/*
 * Stores one object of type T as UTF-8 JSON in a private app file and reads it back, using one
 * Gson instance, file name and target class for every call. save reports failure as false instead
 * of throwing. load falls back to loadDefault, which parses a bundled raw resource, whenever the
 * file cannot be read or parsed. A caller can therefore get bundled data before any save has
 * happened, and null only if the resource also fails.
 */
package com.zalrano.hydrocoach.partners.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CacheHelper<T> {
    private Gson mGson;
    private final Context mContext;
    private final String mFilename;
    private final Class<T> mClazz;
    @RawRes
    private final int mDefaultRawResource;

    public CacheHelper(Context context, String filename, @RawRes int defaultRawResource, Class<T> clazz) {
        mGson = new Gson();
        mContext = context;
        mFilename = filename;
        mDefaultRawResource = defaultRawResource;
        mClazz = clazz;
    }

    /**
     * MODE_PRIVATE replaces any earlier file content. Any exception returns false, including one
     * thrown by close after a full write, because result is set only after close.
     */
    public boolean save(T object) {
        boolean result = false;
        try {
            FileOutputStream fos = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            try {
                fos.write(mGson.toJson(object).getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            result = true;
        } catch (Exception exception) {
            // Nothing to do here
        }
        return result;
    }

    /**
     * Any exception leads to the bundled default. That covers a missing file on first run,
     * unreadable bytes, and JSON that does not match mClazz.
     */
    public T load() {
        T instance = null;
        try {
            FileInputStream fin = mContext.openFileInput(mFilename);
            try {
                InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
                instance = mGson.fromJson(isr, mClazz);
                isr.close();
            } finally {
                fin.close();
            }
        } catch (Exception exception) {
            instance = loadDefault();
        }
        return instance;
    }

    /**
     * Returns null when the resource cannot be opened or its JSON cannot be mapped onto mClazz.
     */
    public T loadDefault() {
        T instance = null;
        try {
            Resources resources = mContext.getResources();
            InputStream inputStream = resources.openRawResource(mDefaultRawResource);
            InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
            instance = mGson.fromJson(streamReader, mClazz);
            streamReader.close();
            inputStream.close();
        } catch (Exception exception) {
            // Nothing to do here
        }
        return instance;
    }
}
