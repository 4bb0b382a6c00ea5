/*
 * Loads a Google Tag Manager container once and serves typed configuration values from it.
 * initializeContainer starts an asynchronous load whose callback stores the ContainerHolder in
 * GtmContainerHolderSingleton, the shared state every other method reads. Until that callback has
 * run, refreshContainer does nothing and each getter returns the default it was given. Boolean and
 * string values are read directly, while long, float and int values are read as strings and then
 * parsed.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalrano.hydrocoach.pro.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public class GtmUtils
{
    private static final String TAG = LogUtils.makeLogTag(GtmUtils.class);

    public static void initializeContainer(Context context)
    {
        // A load is started only while no holder is stored, so calls made after the callback has
        // run do nothing.
        if(GtmContainerHolderSingleton.getContainerHolder() == null)
        {
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(false);

            // Loads the container by its id, preferring a saved or network version over the
            // bundled raw resource given as the default.
            PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(
                    "GTM-MQ4FXC",
                    R.raw.gtm_default_container);

            //Timeout of 2s
            pending.setResultCallback(new ResultCallback<ContainerHolder>()
            {
                @Override
                public void onResult(@NonNull ContainerHolder containerHolder)
                {
                    // Publishing the holder here is what makes the getters and refreshContainer
                    // start using the container.
                    GtmContainerHolderSingleton.setContainerHolder(containerHolder);
                }
            }, 2L, TimeUnit.SECONDS);
        }
    }

    public static void refreshContainer()
    {
        if(GtmContainerHolderSingleton.getContainerHolder() != null)
            GtmContainerHolderSingleton.getContainerHolder().refresh();
    }

    public static boolean getBoolean(String key, boolean defValue)
    {
        boolean result = defValue;

        // Any exception, including a null holder before loading finishes, leaves result at
        // defValue.
        try
        {
            result = GtmContainerHolderSingleton.getContainerHolder().getContainer().getBoolean(key);
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    public static long getLong(String key, long defValue)
    {
        long result = defValue;
        try
        {
            // The value is stored as a string and parsed, so "42" gives 42, while "4.2" throws in
            // parseLong and defValue is returned.
            result = Long.parseLong(GtmContainerHolderSingleton.getContainerHolder().getContainer().getString(key));
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    public static float getFloat(String key, float defValue)
    {
        float result = defValue;
        try
        {
            result = Float.parseFloat(GtmContainerHolderSingleton.getContainerHolder().getContainer().getString(key));
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    public static int getInteger(String key, int defValue)
    {
        int result = defValue;
        try
        {
            result = Integer.parseInt(GtmContainerHolderSingleton.getContainerHolder().getContainer().getString(key));
        }
        catch(Exception ex)
        {
        }

        return result;
    }

    public static String getString(String key, String defValue)
    {
        String result = defValue;

        try
        {
            result = GtmContainerHolderSingleton.getContainerHolder().getContainer().getString(key);
        }
        catch(Exception ex)
        {
        }

        return result;
    }
}
