/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: a listener for the children at a reference or query, called on the main thread with the
 * name of the child before it in the query's order (null for the first).
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
