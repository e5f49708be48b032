/*
 * Describes a selling location with its company and location group ids and the menu and user id
 * lists. Locations order by name and print as their name.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Selling location of a company. menus and users are the ids linked to it as sent by the server;
 * they are not loaded back from the database. Ordered and displayed by name.
 */
public class Location extends BaseModel implements Comparable<Location> {
    private String name;
    private long companyId;
    private long locationGroupId;
    private List<Long> menus;
    private List<Long> users;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public List<Long> getMenus() {
        return menus;
    }

    public List<Long> getUsers() {
        return users;
    }

    @Override
    public int compareTo(Location another) {
        // Uses case sensitive String.compareTo, so a location named "Zeta" sorts before one named
        // "alpha". A null name on either side throws NullPointerException.
        return this.name.compareTo(another.name);
    }

    @Override
    public String toString() {
        // Returns the name, so anything that shows the object through toString shows the
        // location's name.
        return this.name;
    }
}
