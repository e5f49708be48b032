/*
 * Holds the tip button settings and carries them across Android Parcels. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order. Booleans are written as
 * ints 1 or 0 and read back as true when nonzero, with the two int arrays placed between them.
 * CREATOR calls that constructor whenever a Parcel is unpacked.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TipSettings implements Parcelable {
    private boolean amountButtonsEnabled;
    private int[] amountValues;
    private boolean percentageButtonsEnabled;
    private int[] percentageValues;
    private boolean manualEntryButtonsEnabled;
    private boolean minusPlusOneButtonsEnabled;

    public TipSettings() {}

    /**
     * Reads in the same order that writeToParcel writes: flag, array, flag, array, flag, flag.
     * Changing the order on one side only shifts every later read, so an array length would be
     * read as a flag.
     */
    public TipSettings(Parcel in) {
        amountButtonsEnabled = in.readInt() != 0;
        // If a null array was written, createIntArray returns null, so both values arrays may be
        // null after unparceling.
        amountValues = in.createIntArray();
        percentageButtonsEnabled = in.readInt() != 0;
        percentageValues = in.createIntArray();
        manualEntryButtonsEnabled = in.readInt() != 0;
        minusPlusOneButtonsEnabled = in.readInt() != 0;
    };

    public static final Parcelable.Creator<TipSettings> CREATOR
            = new Parcelable.Creator<TipSettings>() {
        public TipSettings createFromParcel(Parcel in) {
            return new TipSettings(in);
        }

        public TipSettings[] newArray(int size) {
            return new TipSettings[size];
        }
    };

    public boolean isAmountButtonsEnabled() {
        return amountButtonsEnabled;
    }

    public void setAmountButtonsEnabled(boolean amountButtonsEnabled) {
        this.amountButtonsEnabled = amountButtonsEnabled;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes these settings.
     */
    public int[] getAmountValues() {
        return amountValues;
    }

    public void setAmountValues(int[] amountValues) {
        this.amountValues = amountValues;
    }

    public boolean isPercentageButtonsEnabled() {
        return percentageButtonsEnabled;
    }

    public void setPercentageButtonsEnabled(boolean percentageButtonsEnabled) {
        this.percentageButtonsEnabled = percentageButtonsEnabled;
    }

    public int[] getPercentageValues() {
        return percentageValues;
    }

    public void setPercentageValues(int[] percentageValues) {
        this.percentageValues = percentageValues;
    }

    public boolean isManualEntryButtonsEnabled() {
        return manualEntryButtonsEnabled;
    }

    public void setManualEntryButtonsEnabled(boolean manualEntryButtonsEnabled) {
        this.manualEntryButtonsEnabled = manualEntryButtonsEnabled;
    }

    public boolean isMinusPlusOneButtonsEnabled() {
        return minusPlusOneButtonsEnabled;
    }

    public void setMinusPlusOneButtonsEnabled(boolean minusPlusOneButtonsEnabled) {
        this.minusPlusOneButtonsEnabled = minusPlusOneButtonsEnabled;
    }

    /**
     * True when any of the four button flags is on. The value arrays are not checked, so
     * amountButtonsEnabled with a null amountValues still counts. For example, only
     * minusPlusOneButtonsEnabled true gives true, and all four false gives false.
     */
    public boolean isEnabled() {
        return amountButtonsEnabled || percentageButtonsEnabled || manualEntryButtonsEnabled || minusPlusOneButtonsEnabled;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amountButtonsEnabled ? 1 : 0);
        dest.writeIntArray(amountValues);
        dest.writeInt(percentageButtonsEnabled ? 1 : 0);
        dest.writeIntArray(percentageValues);
        dest.writeInt(manualEntryButtonsEnabled ? 1 : 0);
        dest.writeInt(minusPlusOneButtonsEnabled ? 1 : 0);
    }
}
