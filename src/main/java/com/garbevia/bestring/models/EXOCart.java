/*
 * Read-only cart description that is only built from a Parcel: its one constructor reads the
 * fields in the order writeToParcel writes them. All fields are final and exposed through getters
 * only. getItemsCounter sums the item quantities.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EXOCart implements Parcelable {

    private final Long externalId;

    private final boolean allowUptickOnly;

    private final String permanentId;

    private final String localOrderId;

    private final List<EXOCartItem> items;

    /**
     * Parcel layout is the flag as an int, the permanent id, the local order id and the typed item
     * list. Then comes a presence byte, optionally followed by the external id. Keep this in step
     * with writeToParcel.
     */
    protected EXOCart(Parcel in) {
        allowUptickOnly = in.readInt() != 0;
        permanentId = in.readString();
        localOrderId = in.readString();
        items = in.createTypedArrayList(EXOCartItem.CREATOR);
        // a leading 0 byte marks a missing external id
        if (in.readByte() == 0) {
            externalId = null;
        } else {
            externalId = in.readLong();
        }
    }

    public static final Creator<EXOCart> CREATOR = new Creator<EXOCart>() {
        @Override
        public EXOCart createFromParcel(Parcel in) {
            return new EXOCart(in);
        }

        @Override
        public EXOCart[] newArray(int size) {
            return new EXOCart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowUptickOnly ? 1 : 0);
        dest.writeString(permanentId);
        dest.writeString(localOrderId);
        dest.writeTypedList(items);
        // Writes 0 for null, or 1 followed by the value; the constructor's presence check reverses
        // this.
        if (externalId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(externalId);
        }
    }

    public Long getExternalId() {
        return externalId;
    }

    public boolean isAllowUptickOnly() {
        return allowUptickOnly;
    }

    public String getPermanentId() {
        return permanentId;
    }

    public String getLocalOrderId() {
        return localOrderId;
    }

    public List<EXOCartItem> getItems() {
        return items;
    }

    public int getItemsCounter() {
        int counter = 0;
        // Adds each item's quantity as an int. For example, quantities 2 and 3 give 5, and an
        // empty list gives 0.
        for (EXOCartItem item : items) {
            counter += item.getQuantity().intValue();
        }
        return counter;
    }

}
