/*
 * Describes a station and the company, tablet, location, location group, menu and user ids it
 * belongs to. As a Parcelable it can pass between Android components. Stations sort by name, and
 * toString shows the name with the permanent id in parentheses.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EXOStation extends BaseModel implements Comparable<EXOStation>, Parcelable {

    private String name;

    private String permanentId;

    private long companyId;

    private long tabletId;

    private long locationId;

    private long locationGroupId;

    private long menuId;

    private long userId;

    /**
     * Leaves the strings null and the ids 0 until setters fill them.
     */
    public EXOStation() {

    }

    /**
     * Reads the id, name and permanent id, then the six ids, in the same order writeToParcel
     * writes them. Reordering either side corrupts the values.
     */
    public EXOStation(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        permanentId = in.readString();
        companyId = in.readLong();
        tabletId = in.readLong();
        locationId = in.readLong();
        locationGroupId = in.readLong();
        menuId = in.readLong();
        userId = in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermanentId() {
        return permanentId;
    }

    public void setPermanentId(String permanentId) {
        this.permanentId = permanentId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getTabletId() {
        return tabletId;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int compareTo(EXOStation exoStation) {
        // Case-sensitive String ordering on name. Both names must be non-null, or this throws
        // NullPointerException.
        return this.name.compareTo(exoStation.name);
    }

    @Override
    public String toString() {
        // For example, name "Bar" and permanent id "A1" give "Bar(A1)". A null value shows as
        // "null".
        return name + "(" + permanentId + ")";
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the Parcel constructor, field for field.
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeString(permanentId);
        dest.writeLong(companyId);
        dest.writeLong(tabletId);
        dest.writeLong(locationId);
        dest.writeLong(locationGroupId);
        dest.writeLong(menuId);
        dest.writeLong(userId);
    }


    /**
     * Android uses this to rebuild stations, or arrays of them, from a parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<EXOStation> CREATOR = new Parcelable.Creator<EXOStation>() {

        @Override
        public EXOStation createFromParcel(Parcel source) {
            return new EXOStation(source);
        }

        @Override
        public EXOStation[] newArray(int size) {
            return new EXOStation[size];
        }

    };
}
