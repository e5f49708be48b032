/*
 * Base class for the tender settings. The flag is false by default, so a tender stays off until
 * setEnabled(true) is called.
 */
package com.garbevia.bestring.models;

/**
 * Settings shared by every tender type: whether the tender is accepted.
 */
public class GenericTenderAttributes {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
