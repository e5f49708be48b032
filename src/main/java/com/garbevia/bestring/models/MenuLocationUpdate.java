/*
 * Carries the update checkpoint for one menu at one location, together with a flag meant to force
 * that checkpoint. It holds values only, with no checks on them. Unlike Menu, it does not extend
 * BaseModel, so it has no inherited id.
 */
package com.garbevia.bestring.models;

public class MenuLocationUpdate {
    private long menuId;
    private long locationId;
    private int updateCheckpoint;
    /**
     * Defaults to false when the JSON omits it, since Gson leaves an absent primitive boolean at
     * its default.
     */
    private boolean forceUpdateCheckpoint;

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

    public int getUpdateCheckpoint() {
        return updateCheckpoint;
    }

    public void setUpdateCheckpoint(int updateCheckpoint) {
        this.updateCheckpoint = updateCheckpoint;
    }

    public boolean isForceUpdateCheckpoint() {
        return forceUpdateCheckpoint;
    }

    public void setForceUpdateCheckpoint(boolean forceUpdateCheckpoint) {
        this.forceUpdateCheckpoint = forceUpdateCheckpoint;
    }
}
