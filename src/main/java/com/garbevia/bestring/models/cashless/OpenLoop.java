/*
 * Describes a tag's open-loop record: the owning tag id, a status, a payment profile id, a card
 * type and a firstSix string, and it can be parceled. The inherited id is written and read first.
 * The other five fields follow in a fixed order that writeToParcel and the Parcel constructor
 * share, and the two enums travel as Serializable values.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.OpenLoopStatus;
import com.garbevia.bestring.models.BaseModel;

public class OpenLoop extends BaseModel implements Parcelable {
    public OpenLoop() {
    }

    /**
     * The read order must match writeToParcel exactly: id, tag id, status, profile id, card type,
     * then firstSix.
     */
    public OpenLoop(Parcel in) {
        this.setId(in.readLong());

        this.cashlessTagId = in.readLong();
        // The enums are read with readSerializable between plain longs, so swapping this line with
        // a readLong makes later reads take the wrong bytes.
        this.status = (OpenLoopStatus) in.readSerializable();
        this.patronPaymentProfileId = in.readLong();
        this.creditCardType = (CreditCardType) in.readSerializable();
        this.firstSix = in.readString();
    }

    /**
     * Stored as a plain long rather than an object reference, so parceling writes only the number
     * and never the tag itself.
     */
    private long cashlessTagId;
    private OpenLoopStatus status;
    private long patronPaymentProfileId;
    private CreditCardType creditCardType;
    private String firstSix;

    public long getCashlessTagId() {
        return this.cashlessTagId;
    }

    ;

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    ;

    public OpenLoopStatus getStatus() {
        return status;
    }

    public void setStatus(OpenLoopStatus status) {
        this.status = status;
    }

    ;

    public long getPatronPaymentProfileId() {
        return this.patronPaymentProfileId;
    }

    ;

    public void setPatronPaymentProfileId(long patronPaymentProfileId) {
        this.patronPaymentProfileId = patronPaymentProfileId;
    }

    ;

    public String getFirstSix() {
        return this.firstSix;
    }

    ;

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    ;

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor. Any field added here must also be read at the same position
        // there.
        dest.writeLong(this.getId());

        dest.writeLong(this.cashlessTagId);
        dest.writeSerializable(this.status);
        dest.writeLong(this.patronPaymentProfileId);
        dest.writeSerializable(this.creditCardType);
        dest.writeString(this.firstSix);
    }

    public static final Parcelable.Creator<OpenLoop> CREATOR = new Parcelable.Creator<OpenLoop>() {
        public OpenLoop createFromParcel(Parcel in) {
            return new OpenLoop(in);
        }

        public OpenLoop[] newArray(int size) {
            return new OpenLoop[size];
        }
    };
}
