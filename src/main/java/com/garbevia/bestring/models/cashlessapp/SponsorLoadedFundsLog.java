/*
 * Holds one entry of a tag's sponsor loaded funds history, tied to a promotion, and lets it be
 * passed between Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * handle the nine fields in the same order with matching types. CREATOR rebuilds instances through
 * the Parcel constructor. The no-argument constructor leaves every field at zero or null.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.cashless.SponsorLoadedFundsLogAction;

/**
 * Log entry for a change of a tag's sponsor loaded funds under one promotion.
 */
public class SponsorLoadedFundsLog implements Parcelable {
    private long processedTimestamp;
    private SponsorLoadedFundsLogAction action;
    private double amount;
    private String promotionName;
    /**
     * Compared with the patron log, this entry carries promotionName and reason where the patron
     * log has a single reference, so the two parcel layouts differ and cannot be read as each
     * other.
     */
    private String reason;
    private long occurrenceTimestamp;
    private String tabletGeneratedId;
    private String menuName;
    private String username;

    public SponsorLoadedFundsLog() {
    }

    /**
     * Reads in write order: processedTimestamp, action, amount, promotionName, reason,
     * occurrenceTimestamp, tabletGeneratedId, menuName, username.
     */
    public SponsorLoadedFundsLog(Parcel in) {
        this.processedTimestamp = in.readLong();
        // readSerializable returns Object, so the cast is needed; a null action comes back as
        // null.
        this.action = (SponsorLoadedFundsLogAction) in.readSerializable();
        this.amount = in.readDouble();
        // promotionName and reason are two consecutive strings, so swapping their order on only
        // one side would silently exchange their values rather than fail.
        this.promotionName = in.readString();
        this.reason = in.readString();
        this.occurrenceTimestamp = in.readLong();
        this.tabletGeneratedId = in.readString();
        this.menuName = in.readString();
        this.username = in.readString();
    }

    public long getProcessedTimestamp() {
        return processedTimestamp;
    }

    public SponsorLoadedFundsLogAction getAction() {
        return action;
    }

    public double getAmount() {
        return amount;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getReason() {
        return reason;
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
        // Zero because no file descriptor is among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must be mirrored in the Parcel constructor, since values
        // are read back by position alone.
        dest.writeLong(this.processedTimestamp);
        dest.writeSerializable(this.action);
        dest.writeDouble(this.amount);
        dest.writeString(this.promotionName);
        dest.writeString(this.reason);
        dest.writeLong(this.occurrenceTimestamp);
        dest.writeString(this.tabletGeneratedId);
        dest.writeString(this.menuName);
        dest.writeString(this.username);
    }

    /**
     * Parcelable requires this public static field; the platform finds it by name to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<SponsorLoadedFundsLog> CREATOR = new Parcelable.Creator<SponsorLoadedFundsLog>() {
        public SponsorLoadedFundsLog createFromParcel(Parcel in) {
            return new SponsorLoadedFundsLog(in);
        }

        public SponsorLoadedFundsLog[] newArray(int size) {
            return new SponsorLoadedFundsLog[size];
        }
    };
}
