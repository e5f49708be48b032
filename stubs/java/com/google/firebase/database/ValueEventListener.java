// Stands in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database
// is not served here); used with the in-memory tree of this package.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
