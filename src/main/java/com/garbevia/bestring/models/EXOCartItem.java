/*
 * Parcelable cart line whose product id and quantity may be null. Each field is written as a
 * presence byte, followed by the value only when it is present, and the Parcel constructor reads
 * them back in that same order. There are no setters, so the values come from the constructor
 * only.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a cart pushed by an EXO station: the product and how many of it.
 */
public class EXOCartItem implements Parcelable {
    /**
     * Boxed so that a missing value can be null.
     */
    private Long productId;
    private Double quantity;

    protected EXOCartItem(Parcel in) {
        // A leading 0 byte marks a missing value, as in EXOCart.
        productId = in.readByte() == 0 ? null : in.readLong();
        quantity = in.readByte() == 0 ? null : in.readDouble();
    }

    public Long getProductId() {
        return productId;
    }

    public Double getQuantity() {
        return quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes flag 0 and no value for null. For example, productId 42 writes byte 1 and then
        // long 42.
        if (productId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(productId);
        }
        if (quantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(quantity);
        }
    }

    public static final Creator<EXOCartItem> CREATOR = new Creator<EXOCartItem>() {
        @Override
        public EXOCartItem createFromParcel(Parcel in) {
            return new EXOCartItem(in);
        }

        @Override
        public EXOCartItem[] newArray(int size) {
            return new EXOCartItem[size];
        }
    };
}
