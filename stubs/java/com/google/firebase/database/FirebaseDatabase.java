// Stands in for Firebase Realtime Database's FirebaseDatabase (com.google.firebase:firebase-database
// is not served here): one in-memory tree per database URL, kept for the life of the process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "default";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            instances.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    /** Registers the listener and hands it the current value at once. */
    void addListener(List<String> path, ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (this) {
            registrations.add(new Registration(path, listener));
            snapshot = new DataSnapshot(copy(read(path)));
        }
        // The first snapshot arrives synchronously on the caller's thread before this returns,
        // unlike Firebase on Android, which delivers events later on the main thread.
        listener.onDataChange(snapshot);
    }

    /** Replaces the value at path, then tells every listener at, above or below that path. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        List<DataSnapshot> snapshots = new ArrayList<>();
        synchronized (this) {
            TreeMap<String, Object> node = root;
            for (String name : path.subList(0, path.size() - 1)) {
                Object child = node.get(name);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>();
                    node.put(name, child);
                }
                node = (TreeMap<String, Object>) child;
            }
            Object copy = copy(value);
            if (copy == null) {
                node.remove(path.get(path.size() - 1));
            } else {
                node.put(path.get(path.size() - 1), copy);
            }
            for (Registration registration : registrations) {
                int common = Math.min(path.size(), registration.path.size());
                if (path.subList(0, common).equals(registration.path.subList(0, common))) {
                    affected.add(registration);
                    snapshots.add(new DataSnapshot(copy(read(registration.path))));
                }
            }
        }
        for (int i = 0; i < affected.size(); i++) {
            // These calls also run on the writing thread before setValue returns.
            affected.get(i).listener.onDataChange(snapshots.get(i));
        }
    }

    private Object read(List<String> path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(name);
        }
        return node;
    }

    /** Maps become nodes sorted by child name; an empty node holds no value, as in Firebase. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            // Leaf values stay as written, so an Integer reads back as an Integer in this stub,
            // while Firebase reads whole numbers back as Long.
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }
}
