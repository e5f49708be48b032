/*
 * Same model as the tag in the cashless package, but it also carries an updatedAt long, written
 * after the pin and before the nested objects. Data goes out through writeToParcel and comes back
 * through CREATOR and the Parcel constructor, which read the inherited id, the scalars, updatedAt
 * and then the nested patron, open-loop and closed-loop objects in the same order. Because of that
 * extra long, the parcel layout differs from the cashless tag, and neither class can read the
 * other's parcel.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.models.BaseModel;

public class CashlessTag extends BaseModel implements Parcelable {
    public CashlessTag() {
    }

    /**
     * Reading is by position, so this sequence must match writeToParcel one for one, including the
     * updatedAt slot after the pin.
     */
    public CashlessTag(Parcel in) {
        this.setId(in.readLong());

        this.uid = in.readString();
        this.locationGroupId = in.readLong();
        this.status = (CashlessTagStatus) in.readSerializable();
        this.humanReadableNumber = in.readString();

        this.pin = in.readString();
        // A plain long read here moves every nested read after it. It must stay right after the
        // pin, matching the write in writeToParcel.
        this.updatedAt = in.readLong();

        // Each nested object is rebuilt with its own class's loader, and a child written as null
        // comes back as null.
        this.patron = in.readParcelable(Patron.class.getClassLoader());
        this.openLoop = in.readParcelable(OpenLoop.class.getClassLoader());
        this.closedLoop = in.readParcelable(ClosedLoop.class.getClassLoader());
    }

    private String uid;
    private long locationGroupId;
    private CashlessTagStatus status;
    private String humanReadableNumber;
    private String pin;
    /**
     * Kept as a raw long that this class never interprets or compares.
     */
    private long updatedAt;

    private Patron patron;
    private OpenLoop openLoop;
    private ClosedLoop closedLoop;

    public String getUid() {
        return this.uid;
    }

    ;

    public void setUid(String uid) {
        this.uid = uid;
    }

    ;

    public long getLocationGroupId() {
        return this.locationGroupId;
    }

    ;

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    ;

    public CashlessTagStatus getStatus() {
        return this.status;
    }

    ;

    public void setStatus(CashlessTagStatus status) {
        this.status = status;
    }

    ;

    public String getPin() {
        return this.pin;
    }

    ;

    public void setPin(String pin) {
        this.pin = pin;
    }

    ;

    public Patron getPatron() {
        return this.patron;
    }

    ;

    public void setPatron(Patron patron) {
        this.patron = patron;
    }

    ;

    public OpenLoop getOpenLoop() {
        return this.openLoop;
    }

    ;

    public void setOpenLoop(OpenLoop openLoop) {
        this.openLoop = openLoop;
    }

    ;

    public ClosedLoop getClosedLoop() {
        return this.closedLoop;
    }

    ;

    public void setClosedLoop(ClosedLoop closedLoop) {
        this.closedLoop = closedLoop;
    }

    ;

    public String getHumanReadableNumber() {
        return this.humanReadableNumber;
    }

    ;

    public void setHumanReadableNumber(String humanReadableNumber) {
        this.humanReadableNumber = humanReadableNumber;
    }

    ;

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    ;

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    ;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());

        dest.writeString(this.uid);
        dest.writeLong(this.locationGroupId);
        dest.writeSerializable(this.status);
        dest.writeString(this.humanReadableNumber);

        dest.writeString(this.pin);
        // Must stay directly after the pin and before the nested objects, or the Parcel
        // constructor reads the nested objects from the wrong bytes.
        dest.writeLong(this.updatedAt);

        dest.writeParcelable(this.patron, flags);
        dest.writeParcelable(this.openLoop, flags);
        dest.writeParcelable(this.closedLoop, flags);
    }

    /**
     * Android finds this field by name when it rebuilds a tag. It builds each one through the
     * Parcel constructor and creates arrays of null slots.
     */
    public static final Parcelable.Creator<CashlessTag> CREATOR = new Parcelable.Creator<CashlessTag>() {
        public CashlessTag createFromParcel(Parcel in) {
            return new CashlessTag(in);
        }

        public CashlessTag[] newArray(int size) {
            return new CashlessTag[size];
        }
    };
}
