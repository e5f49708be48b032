/*
 * Groups one patron-loaded funds object with ArrayLists of sponsor funds and item tokens, and
 * moves them across an Android Parcel. The single object is written first and then the two lists.
 * The Parcel constructor reads them in the same order when CREATOR calls it.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClosedLoop implements Parcelable {
    public ClosedLoop() {
    }

    public ClosedLoop(Parcel in) {
        this.patronLoadedFunds = in.readParcelable(PatronLoadedFunds.class.getClassLoader());

        // The fields are typed ArrayList, so readArrayList's result is stored as it is. A null
        // list stays null, and an empty one stays empty.
        this.sponsorLoadedFunds = in.readArrayList(SponsorLoadedFunds.class.getClassLoader());
        this.itemTokens = in.readArrayList(ItemToken.class.getClassLoader());
    }

    private PatronLoadedFunds patronLoadedFunds;
    private ArrayList<SponsorLoadedFunds> sponsorLoadedFunds;
    private ArrayList<ItemToken> itemTokens;

    public PatronLoadedFunds getPatronLoadedFunds() {
        return this.patronLoadedFunds;
    }

    ;

    public void setPatronLoadedFunds(PatronLoadedFunds patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    ;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<SponsorLoadedFunds> getSponsorLoadedFunds() {
        return this.sponsorLoadedFunds;
    }

    ;

    public void setSponsorLoadedFunds(ArrayList<SponsorLoadedFunds> sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    ;

    public ArrayList<ItemToken> getItemTokens() {
        return this.itemTokens;
    }

    ;

    public void setItemTokens(ArrayList<ItemToken> itemTokens) {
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

        // writeList records each element's type so the reader can rebuild it. The two lists must
        // stay in this order to match the constructor.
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
