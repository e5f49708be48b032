/*
 * Records item tokens held on a cashless tag for one promotion, with the loading sponsor's email
 * and a quantity. It is Parcelable: writeToParcel writes the inherited id and then four fields.
 * The Parcel constructor reads them back in the same order, and CREATOR wires that constructor
 * into Android's Parcel machinery.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

/**
 * Item tokens of a promotion held on a tag, with the email of the sponsor who loaded them.
 */
public class ItemToken extends BaseModel implements Parcelable {
    /**
     * Used when a token is built field by field through setters instead of from a Parcel.
     */
    public ItemToken() {
    }

    /**
     * A Parcel holds no field names, so reads must follow the write order exactly. A new field has
     * to be added at the same spot here and in writeToParcel, or every later value shifts.
     */
    public ItemToken(Parcel in) {
        this.setId(in.readLong());

        this.cashlessTagId = in.readLong();
        this.promotionId = in.readLong();
        this.email = in.readString();
        this.quantity = in.readDouble();
    }

    private long cashlessTagId;
    private long promotionId;
    private String email;
    /**
     * A double, so it can hold fractional amounts and round-trips through writeDouble and
     * readDouble unchanged.
     */
    private double quantity;

    public long getCashlessTagId() {
        return this.cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public long getPromotionId() {
        return this.promotionId;
    }

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, cashlessTagId, promotionId, email, quantity, matching the read order
        // above.
        dest.writeLong(this.getId());

        dest.writeLong(this.cashlessTagId);
        dest.writeLong(this.promotionId);
        dest.writeString(this.email);
        dest.writeDouble(this.quantity);
    }

    /**
     * Android finds this static field by name to rebuild ItemToken objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ItemToken> CREATOR = new Parcelable.Creator<ItemToken>() {
        public ItemToken createFromParcel(Parcel in) {
            return new ItemToken(in);
        }

        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
        }
    };
}
