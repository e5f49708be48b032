/*
 * Holds three lists of wristband log entries, for patron-loaded funds, sponsor-loaded funds and
 * item tokens, and carries them between Android components as a Parcelable. The Parcel constructor
 * must read the lists in exactly the order writeToParcel writes them, and CREATOR routes
 * unparcelling through that constructor.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WristbandLogs implements Parcelable
{
    private List<PatronLoadedFundsLog> patronLoadedFundsLogs;
    private List<SponsorLoadedFundsLog> sponsorLoadedFundsLogs;
    private List<ItemTokenLog> itemTokenLogs;

    /**
     * Starts with three empty lists, so a freshly built instance can be appended to without null
     * checks.
     */
    public WristbandLogs() {
        this.patronLoadedFundsLogs = new ArrayList<>();
        this.sponsorLoadedFundsLogs = new ArrayList<>();
        this.itemTokenLogs = new ArrayList<>();
    }

    /**
     * Reads patron, sponsor, then item-token lists; this order must stay in step with
     * writeToParcel or each list would be filled with the wrong entry type.
     */
    public WristbandLogs(Parcel in) {
        //noinspection unchecked
        this.patronLoadedFundsLogs = in.readArrayList(PatronLoadedFundsLog.class.getClassLoader());
        //noinspection unchecked
        this.sponsorLoadedFundsLogs = in.readArrayList(SponsorLoadedFundsLog.class.getClassLoader());
        //noinspection unchecked
        this.itemTokenLogs = in.readArrayList(ItemTokenLog.class.getClassLoader());
    }

    public List<PatronLoadedFundsLog> getPatronLoadedFundsLogs() {
        return patronLoadedFundsLogs;
    }

    public void setPatronLoadedFundsLogs(List<PatronLoadedFundsLog> patronLoadedFundsLogs) {
        this.patronLoadedFundsLogs = patronLoadedFundsLogs;
    }

    public List<SponsorLoadedFundsLog> getSponsorLoadedFundsLogs() {
        return sponsorLoadedFundsLogs;
    }

    public void setSponsorLoadedFundsLogs(List<SponsorLoadedFundsLog> sponsorLoadedFundsLogs) {
        this.sponsorLoadedFundsLogs = sponsorLoadedFundsLogs;
    }

    public List<ItemTokenLog> getItemTokenLogs() {
        return itemTokenLogs;
    }

    public void setItemTokenLogs(List<ItemTokenLog> itemTokenLogs) {
        this.itemTokenLogs = itemTokenLogs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here defines the wire layout that the Parcel constructor reads back.
        dest.writeList(this.patronLoadedFundsLogs);
        dest.writeList(this.sponsorLoadedFundsLogs);
        dest.writeList(this.itemTokenLogs);
    }

    public static final Parcelable.Creator<WristbandLogs> CREATOR = new Parcelable.Creator<WristbandLogs>() {
        @Override
        public WristbandLogs createFromParcel(Parcel in) {
            return new WristbandLogs(in);
        }

        @Override
        public WristbandLogs[] newArray(int size) {
            return new WristbandLogs[size];
        }
    };
}
