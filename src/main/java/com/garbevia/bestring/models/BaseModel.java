/*
 * Shared id holder that the stored models extend with their own fields.
 */
package com.garbevia.bestring.models;

/**
 * Base of every stored model. The id is the row id in the local tables and the "id" key on the
 * wire; 0 means not set yet.
 */
public class BaseModel {
    /**
     * Primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
