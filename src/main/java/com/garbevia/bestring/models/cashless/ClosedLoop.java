/*
 * Groups one patron-loaded funds object with a list of sponsor funds and a list of item tokens,
 * and carries them across an Android Parcel. writeToParcel writes the single object first and then
 * the two lists. The Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClosedLoop implements Parcelable {
    public ClosedLoop() {
    }

    /**
     * Has no id of its own to read, so the single funds object comes first, matching the first
     * write in writeToParcel.
     */
    public ClosedLoop(Parcel in) {
        this.patronLoadedFunds = in.readParcelable(PatronLoadedFunds.class.getClassLoader());
        // readArrayList builds a new ArrayList and recreates each element with the given loader. A
        // list written as null comes back null, and an empty list comes back empty.
        this.sponsorLoadedFunds = in.readArrayList(SponsorLoadedFunds.class.getClassLoader());
        this.itemTokens = in.readArrayList(ItemToken.class.getClassLoader());
    }

    private PatronLoadedFunds patronLoadedFunds;
    private List<SponsorLoadedFunds> sponsorLoadedFunds;
    private List<ItemToken> itemTokens;

    public PatronLoadedFunds getPatronLoadedFunds() {
        return this.patronLoadedFunds;
    }

    ;

    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    ;

    public List<SponsorLoadedFunds> getSponsorLoadedFunds() {
        return this.sponsorLoadedFunds;
    }

    ;

    public void setSponsorLoadedFunds(List<SponsorLoadedFunds> sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    ;

    public List<ItemToken> getItemTokens() {
        return this.itemTokens;
    }

    ;

    public void setItemTokens(List<ItemToken> itemTokens) {
        this.itemTokens = itemTokens;
    }

    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.patronLoadedFunds, flags);
        // writeList records each element's type, which is why a class loader is all the reader
        // needs. Elements must be values that Parcel can write, such as Parcelable objects.
        dest.writeList(this.sponsorLoadedFunds);
        dest.writeList(this.itemTokens);
    }

    public static final Parcelable.Creator<ClosedLoop> CREATOR = new Parcelable.Creator<ClosedLoop>() {
        public ClosedLoop createFromParcel(Parcel in) {
            return new ClosedLoop(in);
        }

        public ClosedLoop[] newArray(int size) {
            return new ClosedLoop[size];
        }
    };
}
