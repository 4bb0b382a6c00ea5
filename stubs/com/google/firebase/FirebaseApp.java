/*
 * Stand-in for Firebase core's FirebaseApp: the app object that holds the application context and
 * the per-app service instances (database, auth, analytics, remote config, dynamic links) of the
 * local stand-ins. com.google.firebase:firebase-common is served, but its FirebaseApp cannot hold
 * that without more code than this file: its getInstance() returns only apps that its own
 * initializeApp made, which needs FirebaseOptions with a project's application id; it keeps
 * services only as components of ComponentRegistrar classes named in the manifest (no
 * getService(type, factory)); and its default app stays bound to
 * the process's first application, not to each new one (each Robolectric test). So FirebaseApp
 * and FirebaseNetworkException (same artifact) stay here; FirebaseException is the served
 * play-services-basement's.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp instance;

    private final Context applicationContext;

    private final Map<Class<?>, Object> services = new HashMap<>();

    protected FirebaseApp(Context context) {
        this.applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** Initialises the default app with the application context (as FirebaseInitProvider does). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    /**
     * The default app. When nothing initialised it, or the running application changed (a new
     * Robolectric test), it is made from the current application, as the init provider would.
     */
    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (instance == null || (current != null && instance.applicationContext != current)) {
            if (current == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this "
                        + "process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            instance = new FirebaseApp(current);
        }
        return instance;
    }

    public static FirebaseApp getInstance(String name) {
        if (!DEFAULT_APP_NAME.equals(name)) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. ");
        }
        return getInstance();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    /** The service instance of the given class for this app, made once by the factory. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type, Factory<T> factory) {
        Object service = services.get(type);
        if (service == null) {
            service = factory.create(this);
            services.put(type, service);
        }
        return (T) service;
    }

    public interface Factory<T> {
        T create(FirebaseApp app);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
