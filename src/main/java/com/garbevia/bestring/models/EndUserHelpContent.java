/*
 * Read-only holder for the returned id; the id has no setter.
 */
package com.garbevia.bestring.models;

/**
 * Server answer to a help request: the id under which it was saved.
 */
public class EndUserHelpContent {
    private long id;

    public long getId() {
        return id;
    }
}
