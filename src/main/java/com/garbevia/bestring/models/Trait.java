/*
 * Holds a trait, with its menu id and name, that can be passed between Android components as a
 * Parcelable. It writes three values in a fixed order: id, menu id, name. The Parcel constructor
 * reads them back in that same order.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a modifier changes on a product (for example "Onions" in "No Onions").
 */
public class Trait extends BaseModel implements Parcelable {
    private long menuId;
    private String name;

    /**
     * Kept next to the Parcel constructor so code can build an empty Trait and fill it through
     * setters.
     */
    public Trait() {

    }

    /**
     * Reads in the order writeToParcel writes: id, menu id, name.
     */
    public Trait(Parcel in) {
        setId(in.readLong());
        menuId = in.readLong();
        name = in.readString();
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(menuId);
        dest.writeString(name);
    }

    /**
     * Android finds this static field by name to rebuild Trait objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Trait> CREATOR = new Parcelable.Creator<Trait>() {
        public Trait createFromParcel(Parcel in) {
            return new Trait(in);
        }

        public Trait[] newArray(int size) {
            return new Trait[size];
        }
    };
}
