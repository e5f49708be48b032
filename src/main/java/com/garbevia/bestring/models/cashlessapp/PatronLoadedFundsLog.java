/*
 * Holds one entry of a tag's patron loaded funds history and lets it be passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the eight
 * fields in the same order with matching types, because a Parcel carries no field names. CREATOR
 * is the entry point the platform uses to rebuild instances, and it does so through the Parcel
 * constructor. The no-argument constructor leaves every field at zero or null.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.PatronLoadedFundsLogAction;

/**
 * Log entry for a change of a tag's patron loaded funds.
 */
public class PatronLoadedFundsLog implements Parcelable {
    /**
     * Both processedTimestamp and occurrenceTimestamp are plain longs passed through unchanged, so
     * their unit is whatever the producer used.
     */
    private long processedTimestamp;
    private PatronLoadedFundsLogAction action;
    private double amount;
    private String reference;
    private long occurrenceTimestamp;
    private String tabletGeneratedId;
    private String menuName;
    private String username;

    public PatronLoadedFundsLog() {
    }

    /**
     * Reads in write order: processedTimestamp, action, amount, reference, occurrenceTimestamp,
     * tabletGeneratedId, menuName, username.
     */
    public PatronLoadedFundsLog(Parcel in) {
        this.processedTimestamp = in.readLong();
        // readSerializable returns Object, hence the cast; a null action written by
        // writeSerializable is read back as null.
        this.action = (PatronLoadedFundsLogAction) in.readSerializable();
        this.amount = in.readDouble();
        // readString gives back null where null was written, so reference and the later string
        // fields may be null after unparcelling.
        this.reference = in.readString();
        this.occurrenceTimestamp = in.readLong();
        this.tabletGeneratedId = in.readString();
        this.menuName = in.readString();
        this.username = in.readString();
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    public PatronLoadedFundsLogAction getAction() {
        return action;
    }

    public double getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public long getOccurrenceTimestamp() {
        return occurrenceTimestamp;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int describeContents() {
        // Zero because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back purely by position, so adding, removing or reordering a write here
        // must be mirrored in the Parcel constructor, or every later field is read from the wrong
        // bytes.
        dest.writeLong(this.processedTimestamp);
        dest.writeSerializable(this.action);
        dest.writeDouble(this.amount);
        dest.writeString(this.reference);
        dest.writeLong(this.occurrenceTimestamp);
        dest.writeString(this.tabletGeneratedId);
        dest.writeString(this.menuName);
        dest.writeString(this.username);
    }

    /**
     * Parcelable requires this public static field; the platform looks it up by name to recreate
     * single instances and arrays.
     */
    public static final Parcelable.Creator<PatronLoadedFundsLog> CREATOR = new Parcelable.Creator<PatronLoadedFundsLog>() {
        public PatronLoadedFundsLog createFromParcel(Parcel in) {
            return new PatronLoadedFundsLog(in);
        }

        public PatronLoadedFundsLog[] newArray(int size) {
            return new PatronLoadedFundsLog[size];
        }
    };
}
