/*
 * Holds the payload of an authentication reply: a user id, a tablet id and a list of location
 * groups, each kept as a plain get/set property with no checks. Unset ids read as 0 and the list
 * reads as null.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.LocationGroup;

import java.util.ArrayList;

public class AuthenticationContent {
    private long userId;
    private long tabletId;

    private ArrayList<LocationGroup> locationGroups;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public ArrayList<LocationGroup> getLocationGroups() {
        return locationGroups;
    }

    public void setLocationGroups(ArrayList<LocationGroup> locationGroups) {
        this.locationGroups = locationGroups;
    }
}
