/*
 * Process-wide holder of config values kept in the Realtime Database. Initialize creates the
 * single instance in Current, which turns on offline persistence. For each of four keys it
 * attaches a live listener, keeps the path synced and runs a one-shot read, and both of those
 * write through DetailsEventListener.UpdateValue. Fields keep their defaults until data arrives.
 */
package com.cydedor;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.events.EventHandler;

public class FirebaseDBContext {

    public static FirebaseDBContext Current;
    public static int RemindBeforeDay = 10;
    public static int ServicePeriod = 60;
    public String AdPlatform = "Google"; // default value
    public EventHandler NeedToForceChanged;
    public String NewAppUrl = "";
    public boolean NeedToForceUpdate = false;
    public String AppVersion = "";
    public String ForceUpdateMessage = "Update the application to make it work.";


    private FirebaseDatabase database;

    /**
     * The library requires setPersistenceEnabled before any other use of the database instance, so
     * this constructor has to run before other database calls.
     */
    private FirebaseDBContext() {
        database = FirebaseDatabase.getInstance();
        database.setPersistenceEnabled(true);
        InitializeReferences();
    }

    private void InitializeReferences() {
        InitializeReferences("AppVersion");
        InitializeReferences("NeedToForceUpdate");
        InitializeReferences("NewAppUrl");
        InitializeReferences("ForceUpdateMessage");
    }


    private void InitializeReferences(String key) {
        // A failure while registering one key is swallowed; that field keeps its default while the
        // other keys still register.
        try {
            DatabaseReference _ref = database.getReference(key);
            _ref.addValueEventListener(new DetailsEventListener(this));
            _ref.keepSynced(true);
            _ref.get().addOnCompleteListener(task -> {
                if (task.isSuccessful())
                    DetailsEventListener.UpdateValue(FirebaseDBContext.Current, task.getResult());
                else
                    Log.e("firebase", "Error getting data", task.getException());
            });
        } catch (Exception ex) {
        }
    }
    public static void Initialize() {
        if (FirebaseDBContext.Current == null)
            FirebaseDBContext.Current = new FirebaseDBContext();
    }


}
