/*
 * Data holder for a company's name and its location groups.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Company the tablet logs in to. locationGroups is only filled by the server; the DAO does not
 * load it back.
 */
public class Company extends BaseModel {
    private String name;
    /**
     * Starts null, so check it before iterating.
     */
    private List<LocationGroup> locationGroups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LocationGroup> getLocationGroups() {
        return locationGroups;
    }

    public void setLocationGroups(List<LocationGroup> locationGroups) {
        this.locationGroups = locationGroups;
    }
}
