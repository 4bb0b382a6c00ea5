/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: the entry point of the local database. Its data lives in memory and in
 * <files dir>/firebase-database.json of the app's context (from FirebaseApp); there is no server,
 * so every location reads as written locally and ".info/connected" is true unless goOffline() was
 * called.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseDatabase {
    /** The file, in the app's files dir, that holds the data. */
    public static final String FILE_NAME = "firebase-database.json";

    private final FirebaseApp app;

    private Repo repo;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return app.getService(FirebaseDatabase.class, new FirebaseApp.Factory<FirebaseDatabase>() {
            @Override
            public FirebaseDatabase create(FirebaseApp a) {
                return new FirebaseDatabase(a);
            }
        });
    }

    public DatabaseReference getReference() {
        return reference("");
    }

    public DatabaseReference getReference(String path) {
        return reference(path);
    }

    /** Back online: ".info/connected" reads true again. */
    public void goOnline() {
        repo().setConnected(true);
    }

    /**
     * Offline: ".info/connected" reads false. The local data stay readable and writable, as
     * Firebase's cache does.
     */
    public void goOffline() {
        repo().setConnected(false);
    }

    public FirebaseApp getApp() {
        return app;
    }

    DatabaseReference reference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Repo repo() {
        if (repo == null) {
            repo = new Repo(new File(app.getApplicationContext().getFilesDir(), FILE_NAME));
        }
        return repo;
    }
}
