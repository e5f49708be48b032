/*
 * Holds one balance tied to a cashless tag id and parcels it. The inherited id is written first,
 * then the tag id, then the balance, and the Parcel constructor reads them back in that order.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;

public class PatronLoadedFunds extends BaseModel implements Parcelable {
    public PatronLoadedFunds() {
    }

    public PatronLoadedFunds(Parcel in) {
        this.setId(in.readLong());

        this.cashlessTagId = in.readLong();
        // BigDecimal travels through Java serialization, which keeps its scale: 12.50 comes back
        // as 12.50 with scale 2, and a null balance comes back as null.
        this.balance = (BigDecimal) in.readSerializable();
    }

    private long cashlessTagId;
    private BigDecimal balance;

    public long getCashlessTagId() {
        return this.cashlessTagId;
    }

    ;

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    ;

    public BigDecimal getBalance() {
        return this.balance;
    }

    ;

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (id, tag id, balance) is the contract the Parcel constructor relies on.
        dest.writeLong(this.getId());

        dest.writeLong(this.cashlessTagId);
        dest.writeSerializable(this.balance);
    }

    public static final Parcelable.Creator<PatronLoadedFunds> CREATOR = new Parcelable.Creator<PatronLoadedFunds>() {
        public PatronLoadedFunds createFromParcel(Parcel in) {
            return new PatronLoadedFunds(in);
        }

        public PatronLoadedFunds[] newArray(int size) {
            return new PatronLoadedFunds[size];
        }
    };
}
