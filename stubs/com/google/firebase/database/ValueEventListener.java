/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: a listener for the value at a reference or query. The local database calls it on the main
 * thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
