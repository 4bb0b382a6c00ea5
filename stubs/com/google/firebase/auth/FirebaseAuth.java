/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: a
 * local sign-in. On the app's first start it signs in an anonymous user with a new random uid and
 * keeps that user in the shared preferences "firebase-auth-local", so later starts (and a new
 * FirebaseAuth) find the same user. Signing out is kept too, until the next sign-in. Sign-in
 * providers are not rebuilt: signing in with a credential turns the current user (or a new one)
 * into a non-anonymous user with the credential's e-mail and name. Tasks and auth-state listeners
 * are called on the main thread.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    /** The shared preferences that hold the local user. */
    public static final String PREFS_NAME = "firebase-auth-local";

    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final FirebaseApp app;

    private final SharedPreferences prefs;

    private final Handler main = new Handler(Looper.getMainLooper());

    private final List<AuthStateListener> listeners = new ArrayList<>();

    /** The current user (getCurrentUser), null when signed out. */
    public FirebaseUser f;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains("uid") && !prefs.getBoolean("signedOut", false)) {
            store(new FirebaseUser(newUid(), true, null, null));
        }
        String uid = prefs.getString("uid", null);
        if (uid != null) {
            f = new FirebaseUser(uid, prefs.getBoolean("anonymous", true), prefs.getString("email", null),
                    prefs.getString("name", null));
        }
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return app.getService(FirebaseAuth.class, new FirebaseApp.Factory<FirebaseAuth>() {
            @Override
            public FirebaseAuth create(FirebaseApp a) {
                return new FirebaseAuth(a);
            }
        });
    }

    public FirebaseApp getApp() {
        return app;
    }

    public FirebaseUser getCurrentUser() {
        return f;
    }

    public Task<AuthResult> signInAnonymously() {
        if (f == null || !f.isAnonymous()) {
            setUser(new FirebaseUser(newUid(), true, null, null));
        }
        return result(new AuthResult(f));
    }

    /** Signs in with the credential: the current user keeps its uid and takes the account. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String uid = f != null ? f.getUid() : newUid();
        setUser(new FirebaseUser(uid, false, credential.email, credential.displayName));
        return result(new AuthResult(f));
    }

    /** signInWithCredential. */
    public Task<AuthResult> g(AuthCredential credential) {
        return signInWithCredential(credential);
    }

    /**
     * The ID token of the user (FirebaseUser.getIdToken): a local token for the signed-in
     * user; for any other user the task fails.
     */
    public Task<GetTokenResult> k(FirebaseUser user, boolean forceRefresh) {
        if (f == null || user == null || !f.getUid().equals(user.getUid())) {
            TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
            source.setException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "The user is not signed in."));
            return source.getTask();
        }
        return result(new GetTokenResult("local:" + user.getUid()));
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** addAuthStateListener under the obfuscated name the code uses. */
    public void a(AuthStateListener listener) {
        addAuthStateListener(listener);
    }

    /** removeAuthStateListener under the obfuscated name the code uses. */
    public void d(AuthStateListener listener) {
        removeAuthStateListener(listener);
    }

    private void setUser(FirebaseUser user) {
        if (user == null) {
            prefs.edit().clear().putBoolean("signedOut", true).apply();
        } else {
            store(user);
        }
        f = user;
        final List<AuthStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener l : copy) {
                    l.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private void store(FirebaseUser user) {
        prefs.edit().clear()
                .putString("uid", user.getUid())
                .putBoolean("anonymous", user.isAnonymous())
                .putString("email", user.getEmail())
                .putString("name", user.getDisplayName())
                .apply();
    }

    private <T> Task<T> result(final T value) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        main.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(value);
            }
        });
        return source.getTask();
    }

    private static String newUid() {
        SecureRandom random = new SecureRandom();
        StringBuilder b = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            b.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return b.toString();
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
