/*
 * Holds a quantity on a tag for one promotion id, along with an update time, and can be parceled.
 * The inherited id, tag id, promotion id, quantity and updatedAt are written and read in one fixed
 * order. compareTo, equals and hashCode all look only at promotionId, so sorting, equality and
 * hash lookups agree with one another.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

import java.util.Objects;

public class ItemToken extends BaseModel implements Parcelable, Comparable<ItemToken> {
    public ItemToken() {
    }

    /**
     * currentQuantity is read with readInt between longs, matching writeInt. Reading it as a long
     * would take the wrong bytes for every field after it.
     */
    public ItemToken(Parcel in) {
        this.setId(in.readLong());

        this.cashlessTagId = in.readLong();
        this.promotionId = in.readLong();
        this.currentQuantity = in.readInt();
        this.updatedAt = in.readLong();
    }

    private long cashlessTagId;
    private long promotionId;
    private int currentQuantity;
    private long updatedAt;

    public long getCashlessTagId() {
        return this.cashlessTagId;
    }

    ;

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    ;

    public long getPromotionId() {
        return this.promotionId;
    }

    ;

    public void setPromotionId(long promotionId) {
        this.promotionId = promotionId;
    }

    ;

    public int getCurrentQuantity() {
        return this.currentQuantity;
    }

    ;

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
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

        dest.writeLong(this.cashlessTagId);
        dest.writeLong(this.promotionId);
        dest.writeInt(this.currentQuantity);
        dest.writeLong(this.updatedAt);
    }

    public static final Parcelable.Creator<ItemToken> CREATOR = new Parcelable.Creator<ItemToken>() {
        public ItemToken createFromParcel(Parcel in) {
            return new ItemToken(in);
        }

        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
        }
    };

    @Override
    public int compareTo(ItemToken o) {
        return Long.compare(this.promotionId, o.getPromotionId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        ItemToken itemToken = (ItemToken) o;
        return this.promotionId == itemToken.promotionId;
    }

    @Override
    public int hashCode() {
        // Must agree with equals, which only compares promotionId
        return Objects.hash(this.promotionId);
    }
}
