/*
 * Holds this device's server record: the inherited id plus an asset id, read-only.
 */
package com.garbevia.bestring.models;

/**
 * This device as registered on the server: its id and asset id (the label on the device).
 */
public class Tablet extends BaseModel {
    private String assetId;

    public String getAssetId() {
        return assetId;
    }
}
