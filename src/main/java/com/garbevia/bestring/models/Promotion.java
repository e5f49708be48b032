/*
 * Minimal promotion record holding a location group id and a name, on top of BaseModel.
 */
package com.garbevia.bestring.models;

public class Promotion extends BaseModel {

    private long locationGroupId;
    private String name;

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
