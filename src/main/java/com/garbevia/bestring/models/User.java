/*
 * Holds a clerk's login name, password, company id and allowed locations, all read and set through
 * plain accessors.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A clerk who can log in on the tablet. locations are the locations the user may work at; they
 * are linked on save and not loaded back.
 */
public class User extends BaseModel {
    private String username;
    private String password;
    private long companyId;
    private List<Location> locations;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores the string exactly as given; nothing in this class hashes or checks it.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Keeps the passed list reference and does not copy it.
     */
    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
