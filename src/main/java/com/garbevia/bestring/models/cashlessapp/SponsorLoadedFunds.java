/*
 * Records the balance one sponsor has loaded onto one cashless tag, plus an update time, with the
 * balance as a BigDecimal so amounts keep exact decimal digits. It can be passed through an
 * Android Parcel. It sorts, compares and hashes by sponsorId alone, so tag id, balance and time
 * play no part in ordering or equality.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.math.BigDecimal;
import java.util.Objects;

public class SponsorLoadedFunds extends BaseModel implements Parcelable, Comparable<SponsorLoadedFunds> {
    private long cashlessTagId;
    private long sponsorId;
    private BigDecimal currentBalance;
    private long updatedAt;

    public SponsorLoadedFunds() { }

    public SponsorLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        sponsorId = in.readLong();
        // The BigDecimal goes through Java serialization, which keeps both its unscaled value and
        // its scale, so 10.50 comes back as 10.50 rather than 10.5; null comes back as null.
        currentBalance = (BigDecimal) in.readSerializable();
        updatedAt = in.readLong();
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeLong(sponsorId);
        dest.writeSerializable(currentBalance);
        dest.writeLong(updatedAt);
    }

    public static final Creator<SponsorLoadedFunds> CREATOR = new Creator<SponsorLoadedFunds>() {
        @Override
        public SponsorLoadedFunds createFromParcel(Parcel in) {
            return new SponsorLoadedFunds(in);
        }

        @Override
        public SponsorLoadedFunds[] newArray(int size) {
            return new SponsorLoadedFunds[size];
        }
    };

    /**
     * Sorts ascending by sponsorId; Long.compare avoids the overflow a subtraction could hit with
     * large ids. Sponsor 3 against sponsor 7 gives a negative result, so 3 comes first. This
     * ordering agrees with equals, so a TreeSet treats two records with the same sponsorId as
     * duplicates just as a HashSet would.
     */
    @Override
    public int compareTo(SponsorLoadedFunds o) {
        return Long.compare(sponsorId, o.getSponsorId());
    }

    /**
     * Equality and hashCode look only at sponsorId. Keep that in
     * mind before relying on hash-based lookups across tags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain SponsorLoadedFunds.
        if (o == null || getClass() != o.getClass()) return false;
        SponsorLoadedFunds that = (SponsorLoadedFunds) o;
        return sponsorId == that.sponsorId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sponsorId);
    }
}
