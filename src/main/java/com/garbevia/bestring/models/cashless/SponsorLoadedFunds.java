/*
 * Holds a sponsor's loaded funds on a tag: tag id, sponsor id, email, original amount and current
 * balance. It parcels them in a fixed order and sorts by amount. compareTo lets lists of these
 * objects be ordered by original amount, with ties broken by remaining balance.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;

public class SponsorLoadedFunds extends BaseModel implements Comparable<SponsorLoadedFunds>, Parcelable {
    public SponsorLoadedFunds() {
    }

    /**
     * Reads the inherited id, then the two longs, the email and the two amounts, in the same order
     * that writeToParcel writes them.
     */
    public SponsorLoadedFunds(Parcel in) {
        this.setId(in.readLong());

        this.cashlessTagId = in.readLong();
        this.sponsorId = in.readLong();
        this.email = in.readString();
        this.originalAmount = (BigDecimal) in.readSerializable();
        this.balance = (BigDecimal) in.readSerializable();
    }

    private long cashlessTagId;
    private long sponsorId;
    private String email;
    private BigDecimal originalAmount;
    /**
     * Kept separate from originalAmount, so the starting amount and the current amount can differ.
     */
    private BigDecimal balance;

    public long getCashlessTagId() {
        return this.cashlessTagId;
    }

    ;

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    ;

    public long getSponsorId() {
        return this.sponsorId;
    }

    ;

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    ;

    public String getEmail() {
        return this.email;
    }

    ;

    public void setEmail(String email) {
        this.email = email;
    }

    ;

    public BigDecimal getOriginalAmount() {
        return this.originalAmount;
    }

    ;

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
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
    public int compareTo(SponsorLoadedFunds o) {
        if (this.originalAmount.compareTo(o.getOriginalAmount()) == 0) {
            return this.balance.compareTo(o.getBalance());
        } else {
            return this.originalAmount.compareTo(o.getOriginalAmount());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both amounts are serialized so their scale survives. The write order must stay in step
        // with the Parcel constructor.
        dest.writeLong(this.getId());

        dest.writeLong(this.cashlessTagId);
        dest.writeLong(this.sponsorId);
        dest.writeString(this.email);
        dest.writeSerializable(this.originalAmount);
        dest.writeSerializable(this.balance);
    }

    public static final Parcelable.Creator<SponsorLoadedFunds> CREATOR = new Parcelable.Creator<SponsorLoadedFunds>() {
        public SponsorLoadedFunds createFromParcel(Parcel in) {
            return new SponsorLoadedFunds(in);
        }

        public SponsorLoadedFunds[] newArray(int size) {
            return new SponsorLoadedFunds[size];
        }
    };
}
