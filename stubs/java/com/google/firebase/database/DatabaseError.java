// Stands in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database
// is not served here). The in-memory tree never cancels a listener, so nothing creates one yet.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * Gives a plain RuntimeException here; Firebase gives a DatabaseException.
     */
    public Throwable toException() {
        return new RuntimeException(message);
    }
}
