/*
 * Android Parcelable holder for patron-loaded funds details: a cashless tag id, a uid string, a
 * funds record id and a pin. The Parcel constructor and writeToParcel write and read the same four
 * values in the same order, and CREATOR is the hook Android uses to rebuild instances from a
 * Parcel.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PatronLoadedFundsInformation implements Parcelable {

    private long cashlessTagId;
    private String uid;
    private long patronLoadedFundsId;
    /**
     * transient only affects Java serialization and Gson's default field handling; writeToParcel
     * still writes pin, so it does travel in Parcels.
     */
    private transient String pin;

    public PatronLoadedFundsInformation() {

    }

    /**
     * Reads long, string, long, string, in exactly the order writeToParcel writes them. Parcels
     * carry no field names, so adding, removing or reordering a field in one method without the
     * other would shift every later value.
     */
    public PatronLoadedFundsInformation(Parcel in) {
        cashlessTagId = in.readLong();
        uid = in.readString();
        patronLoadedFundsId = in.readLong();
        pin = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * typed array.
     */
    public static final Creator<PatronLoadedFundsInformation> CREATOR = new Creator<PatronLoadedFundsInformation>() {
        @Override
        public PatronLoadedFundsInformation createFromParcel(Parcel in) {
            return new PatronLoadedFundsInformation(in);
        }

        @Override
        public PatronLoadedFundsInformation[] newArray(int size) {
            return new PatronLoadedFundsInformation[size];
        }
    };

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getPatronLoadedFundsId() {
        return patronLoadedFundsId;
    }

    public void setPatronLoadedFundsId(long patronLoadedFundsId) {
        this.patronLoadedFundsId = patronLoadedFundsId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cashlessTagId);
        dest.writeString(uid);
        dest.writeLong(patronLoadedFundsId);
        dest.writeString(pin);
    }
}
