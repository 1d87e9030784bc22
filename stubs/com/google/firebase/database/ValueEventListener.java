/*
 * Stand-in for Firebase Realtime Database, which no registry serves: a small local database. Its
 * top-level values come from the JSON file named by the system property
 * "firebase.database.json" (empty without one). As the real one does, it answers get() and calls
 * an added listener with the current value on the main looper, and again after each setValue.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
