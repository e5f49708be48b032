/*
 * Plain settings record that links a custom fee id to a location id and a menu id, with an on/off
 * flag. It has no logic beyond its accessors and inherits any shared model fields from BaseModel.
 */
package com.garbevia.bestring.models;

public class CustomFeeSettings extends BaseModel {

    private long locationId;
    private long menuId;
    private long customFeeId;

    /**
     * Starts false, so a new instance is off until setEnabled(true) is called.
     */
    private boolean enabled;

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getCustomFeeId() {
        return customFeeId;
    }

    public void setCustomFeeId(long customFeeId) {
        this.customFeeId = customFeeId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
