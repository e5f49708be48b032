/*
 * Holds the open-loop payment record for one cashless tag: its status, the credit card type and a
 * last-updated value. It can be passed through an Android Parcel. The Parcel constructor reads id,
 * tag id, status, card type and lastUpdated in the same order writeToParcel writes them, so both
 * sides must change together.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.BaseModel;

public class OpenLoop extends BaseModel implements Parcelable {
    private long cashlessTagId;
    private OpenLoopStatus status;
    private CreditCardType creditCardType;
    private long lastUpdated;

    public OpenLoop() { }

    public OpenLoop(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        // Enums travel through Java serialization here; a null status or card type is written and
        // read back as null.
        status = (OpenLoopStatus) in.readSerializable();
        creditCardType = (CreditCardType) in.readSerializable();
        lastUpdated = in.readLong();
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public OpenLoopStatus getStatus() {
        return status;
    }

    public void setStatus(OpenLoopStatus status) {
        this.status = status;
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeSerializable(status);
        dest.writeSerializable(creditCardType);
        dest.writeLong(lastUpdated);
    }

    /**
     * Android calls createFromParcel to rebuild an OpenLoop from a parcel and newArray to size an
     * empty array.
     */
    public static final Parcelable.Creator<OpenLoop> CREATOR = new Parcelable.Creator<OpenLoop>() {
        @Override
        public OpenLoop createFromParcel(Parcel in) {
            return new OpenLoop(in);
        }

        @Override
        public OpenLoop[] newArray(int size) {
            return new OpenLoop[size];
        }
    };
}
