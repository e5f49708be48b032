/*
 * Holds the identifiers used for an open-loop payment: a cashless tag id, its uid, a patron
 * payment profile id and a pin. Gson sends only the two id fields, because uid and pin are
 * transient. All four fields are written to a Parcel, in the order the Parcel constructor reads
 * them back.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OpenLoopInformation implements Parcelable {
    /**
     * Gson uses the JSON key "wristbandId" for this field.
     */
    @SerializedName("wristbandId")
    private long cashlessTagId;
    /**
     * Transient fields are left out of Gson JSON in both directions, but they are still written
     * into the Parcel.
     */
    private transient String uid;
    private long patronCreditCardPaymentProfileId;
    private transient String pin;

    public OpenLoopInformation() {

    }

    public OpenLoopInformation(Parcel in) {
        cashlessTagId = in.readLong();
        uid = in.readString();
        patronCreditCardPaymentProfileId = in.readLong();
        pin = in.readString();
    }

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

    public long getPatronCreditCardPaymentProfileId() {
        return patronCreditCardPaymentProfileId;
    }

    public void setPatronCreditCardPaymentProfileId(long patronCreditCardPaymentProfileId) {
        this.patronCreditCardPaymentProfileId = patronCreditCardPaymentProfileId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cashlessTagId);
        dest.writeString(uid);
        dest.writeLong(patronCreditCardPaymentProfileId);
        dest.writeString(pin);
    }

    public static final Parcelable.Creator<OpenLoopInformation> CREATOR = new Parcelable.Creator<OpenLoopInformation>() {
        public OpenLoopInformation createFromParcel(Parcel in) {
            return new OpenLoopInformation(in);
        }

        public OpenLoopInformation[] newArray(int size) {
            return new OpenLoopInformation[size];
        }
    };
}
