/*
 * Parcelable link from a product group to an attribute set with an int priority, sortable by that
 * priority. Only the three declared fields go into a Parcel: any id from BaseModel is not written,
 * so an unparcelled instance holds whatever default BaseModel gives it.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductGroupAttributeSet extends BaseModel implements Parcelable, Comparable<ProductGroupAttributeSet> {

    private long productGroupId;
    private long attributeSetId;
    private int priority;

    public ProductGroupAttributeSet() {

    }

    /**
     * Must read long, long, int in the same order writeToParcel writes, because values in a Parcel
     * are matched by position alone.
     */
    public ProductGroupAttributeSet(Parcel in) {
        productGroupId = in.readLong();
        attributeSetId = in.readLong();
        priority = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to unparcel; it delegates to the Parcel constructor.
     */
    public static final Creator<ProductGroupAttributeSet> CREATOR = new Creator<ProductGroupAttributeSet>() {
        @Override
        public ProductGroupAttributeSet createFromParcel(Parcel in) {
            return new ProductGroupAttributeSet(in);
        }

        @Override
        public ProductGroupAttributeSet[] newArray(int size) {
            return new ProductGroupAttributeSet[size];
        }
    };

    public long getProductGroupId() {
        return productGroupId;
    }

    public void setProductGroupId(long productGroupId) {
        this.productGroupId = productGroupId;
    }

    public long getAttributeSetId() {
        return attributeSetId;
    }

    public void setAttributeSetId(long attributeSetId) {
        this.attributeSetId = attributeSetId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productGroupId);
        dest.writeLong(attributeSetId);
        dest.writeInt(priority);
    }

    /**
     * Ascending by priority, so priorities 3, 1, 2 sort to 1, 2, 3, and equal priorities compare
     * as 0. Integer.compareTo does not subtract, so extreme values cannot overflow.
     */
    @Override
    public int compareTo(ProductGroupAttributeSet o) {
        return Integer.valueOf(priority).compareTo(o.priority);
    }
}
