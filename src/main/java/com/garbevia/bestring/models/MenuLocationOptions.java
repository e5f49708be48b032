/*
 * Pairs a menu id with a location id and the tender type options that apply to that pairing. It
 * adds no logic beyond accessors, and Gson maps all three fields because none is transient.
 */
package com.garbevia.bestring.models;

public class MenuLocationOptions extends BaseModel {
    private long menuId;
    private long locationId;
    private TenderTypeOptions tenderTypes;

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

    public TenderTypeOptions getTenderTypes() {
        return tenderTypes;
    }

    public void setTenderTypes(TenderTypeOptions tenderTypes) {
        this.tenderTypes = tenderTypes;
    }
}
