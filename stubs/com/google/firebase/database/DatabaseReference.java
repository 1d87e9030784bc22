/*
 * Stand-in for Firebase Realtime Database, which no registry serves: a small local database. Its
 * top-level values come from the JSON file named by the system property
 * "firebase.database.json" (empty without one). As the real one does, it answers get() and calls
 * an added listener with the current value on the main looper, and again after each setValue.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String key;
    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    DatabaseReference(FirebaseDatabase database, String key) {
        this.database = database;
        this.key = key;
    }

    private DataSnapshot snapshot() {
        // The key is looked up whole among the top-level values, so a path like a/b is not split
        // into children as the real database does.
        return new DataSnapshot(key, database.values.get(key));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        DataSnapshot current = snapshot();
        // This stub never calls onCancelled.
        mainHandler.post(() -> listener.onDataChange(current));
        return listener;
    }

    public void keepSynced(boolean keepSynced) {
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        DataSnapshot current = snapshot();
        mainHandler.post(() -> source.setResult(current));
        return source.getTask();
    }

    /** Stores the value (null removes it) and tells every listener of this key. */
    public Task<Void> setValue(Object value) {
        if (value == null)
            database.values.remove(key);
        else
            database.values.put(key, value);
        DataSnapshot current = snapshot();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            for (ValueEventListener listener : listeners)
                listener.onDataChange(current);
            source.setResult(null);
        });
        return source.getTask();
    }
}
