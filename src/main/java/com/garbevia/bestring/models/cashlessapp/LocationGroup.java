/*
 * Describes a location group by name and type, with a reverse-UID flag and the sponsor
 * loaded-funds and item-token promotions attached to it. Groups sort and print by name. They
 * travel through an Android Parcel with both promotion lists nested, and each element is written
 * and rebuilt through its own Parcelable code.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.BaseModel;

import java.util.ArrayList;

public class LocationGroup extends BaseModel implements Comparable<LocationGroup>, Parcelable {
    private String name;
    private LocationGroupType type;
    private boolean reverseUIDEnabled;
    private ArrayList<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions;
    private ArrayList<ItemTokenPromotion> sponsorItemTokenPromotions;

    public LocationGroup() { }

    public LocationGroup(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        type = (LocationGroupType) in.readSerializable();
        // The boolean travels as one byte, 1 for true and 0 for false as writeToParcel writes it;
        // any non-zero byte reads as true.
        reverseUIDEnabled = in.readByte() != 0;
        sponsorLoadedFundsPromotions = new ArrayList<>();
        // readList rebuilds each element through that element class's CREATOR, found with the
        // given class loader; the two lists must be read in the order they were written.
        in.readList(sponsorLoadedFundsPromotions, SponsorLoadedFundsPromotion.class.getClassLoader());
        sponsorItemTokenPromotions = new ArrayList<>();
        in.readList(sponsorItemTokenPromotions, ItemTokenPromotion.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocationGroupType getType() {
        return type;
    }

    public void setType(LocationGroupType type) {
        this.type = type;
    }

    public boolean isReverseUIDEnabled() {
        return reverseUIDEnabled;
    }

    public void setReverseUIDEnabled(boolean reverseUIDEnabled) {
        this.reverseUIDEnabled = reverseUIDEnabled;
    }

    public ArrayList<SponsorLoadedFundsPromotion> getSponsorLoadedFundsPromotions() {
        return sponsorLoadedFundsPromotions;
    }

    public void setSponsorLoadedFundsPromotions(ArrayList<SponsorLoadedFundsPromotion> sponsorLoadedFundsPromotions) {
        this.sponsorLoadedFundsPromotions = sponsorLoadedFundsPromotions;
    }

    public ArrayList<ItemTokenPromotion> getSponsorItemTokenPromotions() {
        return sponsorItemTokenPromotions;
    }

    public void setSponsorItemTokenPromotions(ArrayList<ItemTokenPromotion> sponsorItemTokenPromotions) {
        this.sponsorItemTokenPromotions = sponsorItemTokenPromotions;
    }

    /**
     * Orders groups by name with String.compareTo, which is case-sensitive: "Zone" sorts before
     * "arena" because uppercase letters have lower char values. Both names must be non-null.
     */
    @Override
    public int compareTo(LocationGroup another) {
        return name.compareTo(another.name);
    }

    /**
     * Returns the bare name, so anything that prints the group shows only its name, or null when
     * no name is set.
     */
    @Override
    public String toString() {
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
        dest.writeSerializable(type);
        dest.writeByte((byte) (reverseUIDEnabled ? 1 : 0));
        dest.writeList(sponsorLoadedFundsPromotions);
        dest.writeList(sponsorItemTokenPromotions);
    }

    public static final Parcelable.Creator<LocationGroup> CREATOR = new Parcelable.Creator<LocationGroup>() {
        @Override
        public LocationGroup createFromParcel(Parcel in) {
            return new LocationGroup(in);
        }

        @Override
        public LocationGroup[] newArray(int size) {
            return new LocationGroup[size];
        }
    };
}
