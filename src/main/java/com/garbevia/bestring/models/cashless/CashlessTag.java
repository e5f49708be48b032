/*
 * Holds a tag's uid, location group id, status, human-readable number and pin, plus three nested
 * objects (patron, open loop and closed loop), as a mutable bean that can be flattened into an
 * Android Parcel. writeToParcel writes the inherited id first, then the scalar fields, then the
 * nested objects. The Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order. Each nested object is written and rebuilt by its own Parcelable code.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CashlessTagStatus;
import com.garbevia.bestring.models.BaseModel;

public class CashlessTag extends BaseModel implements Parcelable {
    /**
     * Leaves every field at its Java default, so references are null and locationGroupId is 0
     * until the setters fill them in.
     */
    public CashlessTag() {
    }

    /**
     * Reads by position only, so each read must match the type and position of the write in
     * writeToParcel. Adding a field means inserting it at the same spot in both methods; otherwise
     * every later read takes the wrong bytes.
     */
    public CashlessTag(Parcel in) {
        this.setId(in.readLong());

        this.uid = in.readString();
        this.locationGroupId = in.readLong();
        // The enum comes back through Java serialization, and a null status written by
        // writeToParcel is read back as null.
        this.status = (CashlessTagStatus) in.readSerializable();
        this.humanReadableNumber = in.readString();

        this.pin = in.readString();

        // Each nested reader is given that class's own loader so the Parcel can create the right
        // type. A child that was written as null comes back as null.
        this.patron = in.readParcelable(Patron.class.getClassLoader());
        this.openLoop = in.readParcelable(OpenLoop.class.getClassLoader());
        this.closedLoop = in.readParcelable(ClosedLoop.class.getClassLoader());
    }

    private String uid;
    private long locationGroupId;
    private CashlessTagStatus status;
    private String humanReadableNumber;
    private String pin;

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

    public String getHumanReadableNumber() {
        return this.humanReadableNumber;
    }

    ;

    public void setHumanReadableNumber(String humanReadableNumber) {
        this.humanReadableNumber = humanReadableNumber;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());

        dest.writeString(this.uid);
        dest.writeLong(this.locationGroupId);
        // Written between two plain values, so moving it also changes the order of the matching
        // readSerializable in the constructor.
        dest.writeSerializable(this.status);
        dest.writeString(this.humanReadableNumber);

        dest.writeString(this.pin);

        // The same flags are passed to the nested objects, so they see the same write context as
        // this tag.
        dest.writeParcelable(this.patron, flags);
        dest.writeParcelable(this.openLoop, flags);
        dest.writeParcelable(this.closedLoop, flags);
    }

    /**
     * Android finds this static field by name when it rebuilds a tag. createFromParcel hands off
     * to the Parcel constructor, and newArray only allocates an array of null slots.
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
