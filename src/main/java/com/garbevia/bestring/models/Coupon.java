/*
 * Coupon data holder that Android can pass between components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, and CREATOR is what
 * rebuilds a coupon from a parcel. toString returns the bare name, which is what an ArrayAdapter
 * shows.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Fixed-amount coupon of a location group. Shown in lists by its name.
 */
public class Coupon extends BaseModel implements Parcelable {
    private String name;
    /**
     * BigDecimal keeps the exact amount; it goes into the parcel as a Serializable.
     */
    private BigDecimal amount;
    private long locationGroupId;

    public Coupon() {

    }

    /**
     * Reads in the order writeToParcel writes: id, name, amount, location group id.
     */
    public Coupon(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        // Cast back from readSerializable, so an amount written as null comes back null.
        amount = (BigDecimal) in.readSerializable();
        locationGroupId = in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(name);
        dest.writeSerializable(amount);
        dest.writeLong(locationGroupId);
    }

    /**
     * Parcelable requires this field under exactly this name; Android finds it by reflection to
     * rebuild coupons.
     */
    public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
