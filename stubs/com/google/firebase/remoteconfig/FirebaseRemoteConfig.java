/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here:
 * there is no server, so the active values are the defaults set in the app, and fetch/activate
 * complete at once (on the main thread) without changing them.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Values come only from the map that setDefaultsAsync replaces as a whole, each default kept as
 * its String.valueOf text. The getters parse that text: unlike the library, fetch, activate and
 * fetchAndActivate never reach the Remote Config backend, so those values never change.
 */
public class FirebaseRemoteConfig {
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> defaults = new HashMap<>();

    protected FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.getInstance().getService(FirebaseRemoteConfig.class,
                new FirebaseApp.Factory<FirebaseRemoteConfig>() {
                    @Override
                    public FirebaseRemoteConfig create(FirebaseApp app) {
                        return new FirebaseRemoteConfig();
                    }
                });
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (defaults) {
            defaults.clear();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                defaults.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return completed(null);
    }

    public Task<Void> fetch() {
        return completed(null);
    }

    /** False: no fetched values differ from the active ones. */
    public Task<Boolean> activate() {
        return completed(Boolean.FALSE);
    }

    public Task<Boolean> fetchAndActivate() {
        return completed(Boolean.FALSE);
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        if (value != null) {
            if (TRUE.matcher(value).matches()) {
                return true;
            }
            if (FALSE.matcher(value).matches()) {
                return false;
            }
        }
        return DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public long getLong(String key) {
        String value = value(key);
        if (value != null) {
            try {
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                // not a long: the static default, as the library does
            }
        }
        return DEFAULT_VALUE_FOR_LONG;
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }

    private static <T> Task<T> completed(final T value) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(value);
            }
        });
        return source.getTask();
    }
}
