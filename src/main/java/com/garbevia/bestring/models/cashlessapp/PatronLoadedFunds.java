/*
 * Holds a patron's loaded-funds figures for one cashless tag: balance, amount loaded and amount
 * spent, all as doubles, plus an auto-draft flag. Only getters and setters sit beside the
 * Parcelable code. That code writes the id, tag id and the three amounts in a fixed order, and the
 * Parcel constructor reads them back in the same order.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

public class PatronLoadedFunds extends BaseModel implements Parcelable {
    private long cashlessTagId;
    /**
     * The three amounts are separate fields; nothing here derives balance from amountLoaded and
     * amountSpent, so each one must be set on its own.
     */
    private double balance;
    private double amountLoaded;
    private double amountSpent;
    private boolean autoDraftEnabled;

    public PatronLoadedFunds() { }

    public PatronLoadedFunds(Parcel in) {
        setId(in.readLong());
        cashlessTagId = in.readLong();
        balance = in.readDouble();
        amountLoaded = in.readDouble();
        amountSpent = in.readDouble();
        autoDraftEnabled = in.readByte() != 0;
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getAmountLoaded() {
        return amountLoaded;
    }

    public void setAmountLoaded(double amountLoaded) {
        this.amountLoaded = amountLoaded;
    }

    public double getAmountSpent() {
        return amountSpent;
    }

    public void setAmountSpent(double amountSpent) {
        this.amountSpent = amountSpent;
    }

    public boolean isAutoDraftEnabled() {
        return autoDraftEnabled;
    }

    public void setAutoDraftEnabled(boolean autoDraftEnabled) {
        this.autoDraftEnabled = autoDraftEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(cashlessTagId);
        dest.writeDouble(balance);
        dest.writeDouble(amountLoaded);
        dest.writeDouble(amountSpent);
        dest.writeInt((byte) (autoDraftEnabled ? 1 : 0));
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size an empty array of
     * them.
     */
    public static final Creator<PatronLoadedFunds> CREATOR = new Creator<PatronLoadedFunds>() {
        @Override
        public PatronLoadedFunds createFromParcel(Parcel in) {
            return new PatronLoadedFunds(in);
        }

        @Override
        public PatronLoadedFunds[] newArray(int size) {
            return new PatronLoadedFunds[size];
        }
    };
}
