/*
 * Stand-in for Firebase Realtime Database, which no registry serves: a small local database. Its
 * top-level values come from the JSON file named by the system property
 * "firebase.database.json" (empty without one). As the real one does, it answers get() and calls
 * an added listener with the current value on the main looper, and again after each setValue.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
