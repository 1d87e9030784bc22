/*
 * Stand-in for Firebase Realtime Database, which no registry serves: a small local database. Its
 * top-level values come from the JSON file named by the system property
 * "firebase.database.json" (empty without one). As the real one does, it answers get() and calls
 * an added listener with the current value on the main looper, and again after each setValue.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Map<String, Object> values = new HashMap<>();
    private final Map<String, DatabaseReference> references = new HashMap<>();

    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.json");
        if (file == null)
            return;
        try (Reader reader = new FileReader(file)) {
            // Gson reads JSON numbers as Double; the real database returns whole numbers as Long.
            Map<String, Object> read = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (read != null)
                values.putAll(read);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    /**
     * setValue changes only memory; nothing is saved to disk.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public synchronized DatabaseReference getReference(String key) {
        return references.computeIfAbsent(key, k -> new DatabaseReference(this, k));
    }
}
