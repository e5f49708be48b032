// Stands in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database
// is not served here): a copy of one location of the in-memory tree, taken when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    /** value: a leaf value, a node (Map of child name to value, sorted by name) or null. */
    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A leaf's value, or a node as a Map of its children's values. */
    public Object getValue() {
        return value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts in this stub, so a model class throws ClassCastException; Firebase maps the
        // node onto that class.
        return valueType.cast(getValue());
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
