/*
 * Copies remote config values into a FirebaseDBContext. Every callback that carries a snapshot
 * passes it to UpdateValue, which matches the snapshot's key against a fixed set of names and
 * writes the matching field. The cancel, remove and move callbacks do nothing, so those events
 * leave the current values in place.
 */
package com.cydedor;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class DetailsEventListener implements ValueEventListener {

    private FirebaseDBContext _dbContext;

    public DetailsEventListener(FirebaseDBContext dbContext) {
        _dbContext = dbContext;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        UpdateValue(_dbContext, snapshot);
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        UpdateValue(_dbContext, snapshot);
    }

    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        UpdateValue(_dbContext, snapshot);
    }

    public void onChildRemoved(DataSnapshot snapshot) {
    }

    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }


    /**
     * Keys that match none of the names are ignored; a null value stores null in the string
     * fields.
     */
    public static void UpdateValue(FirebaseDBContext _dbContext, DataSnapshot snapshot) {

        if ("AdPlatform".equals(snapshot.getKey()))
            _dbContext.AdPlatform = snapshot.getValue() == null? null:  snapshot.getValue().toString();

        if ("NeedToForceUpdate".equals(snapshot.getKey())) {
            // Boolean.parseBoolean returns true only for "true" in any letter case; null or any
            // other value, such as "yes", gives false. The change handler then fires with a null
            // argument.
            _dbContext.NeedToForceUpdate = Boolean.parseBoolean(snapshot.getValue() == null ? null : snapshot.getValue().toString());
            if (_dbContext.NeedToForceChanged != null)
                _dbContext.NeedToForceChanged.handle(null);
        }

        if ("NewAppUrl".equals(snapshot.getKey()))
            _dbContext.NewAppUrl = snapshot.getValue() == null ? null : snapshot.getValue().toString();

        if ("AppVersion".equals(snapshot.getKey()))
            _dbContext.AppVersion = snapshot.getValue() == null ? null : snapshot.getValue().toString();

        if ("ForceUpdateMessage".equals(snapshot.getKey()))
            _dbContext.ForceUpdateMessage = snapshot.getValue() == null ? null : snapshot.getValue().toString();
    }
}
