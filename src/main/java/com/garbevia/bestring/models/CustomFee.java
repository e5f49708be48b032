/*
 * Describes a configurable fee: name, kind, what it applies to, value, taxability, status flags,
 * location group and payment type, with the id held through BaseModel. It can be built empty, from
 * explicit values, or from a Parcel. writeToParcel writes the fields in the exact order the Parcel
 * constructor reads them back. AppliedCustomFee extends this class and appends its own amount
 * after these fields.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CustomFeeApplicationType;
import com.garbevia.bestring.enums.CustomFeeType;

import java.math.BigDecimal;

public class CustomFee extends BaseModel implements Parcelable {
    private String name;
    private CustomFeeType type;
    private CustomFeeApplicationType appliesTo;
    /**
     * BigDecimal keeps the fee value exact; how the value is read depends on type, which this
     * class does not interpret.
     */
    private BigDecimal value;
    private boolean taxable;
    /**
     * These are boxed Booleans, so JSON can leave them null. writeToParcel writes null as false;
     * the AppliedCustomFee copy constructor unboxes them and throws when they are null.
     */
    private Boolean enabled;
    private Boolean deleted;
    private long locationGroupId;
    private String paymentType;

    public CustomFee() {

    }

    /**
     * The primitive flags are autoboxed here, so objects built through this constructor never have
     * a null enabled or deleted.
     */
    public CustomFee(long id, String name, CustomFeeType type, CustomFeeApplicationType appliesTo,
                     BigDecimal value, boolean taxable, boolean enabled, boolean deleted,
                     long loctionGroupId, String paymentType) {
        setId(id);
        this.name = name;
        this.type = type;
        this.appliesTo = appliesTo;
        this.value = value;
        this.taxable = taxable;
        this.enabled = enabled;
        this.deleted = deleted;
        this.locationGroupId = loctionGroupId;
        this.paymentType = paymentType;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so changing either side alone
     * shifts every later read. Booleans arrive as ints, and any non-zero int means true.
     */
    public CustomFee(Parcel in) {
        setId(in.readLong());
        name = in.readString();
        // A null type, appliesTo or value that was written as serializable comes back here as
        // null.
        type = (CustomFeeType) in.readSerializable();
        appliesTo = (CustomFeeApplicationType) in.readSerializable();
        value = (BigDecimal) in.readSerializable();
        taxable = (in.readInt() != 0);
        enabled = (in.readInt() != 0);
        deleted = (in.readInt() != 0);
        locationGroupId = in.readLong();
        paymentType = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CustomFeeType getType() {
        return type;
    }

    public void setType(CustomFeeType type) {
        this.type = type;
    }

    public CustomFeeApplicationType getAppliesTo() {
        return appliesTo;
    }

    public void setAppliesTo(CustomFeeApplicationType appliesTo) {
        this.appliesTo = appliesTo;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public boolean isTaxable() {
        return taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first as a long, matching the first readLong in the Parcel constructor.
        dest.writeLong(getId());
        dest.writeString(this.name);
        dest.writeSerializable(type);
        dest.writeSerializable(appliesTo);
        dest.writeSerializable(value);
        // Booleans are written as 1 or 0 ints, which the Parcel constructor turns back into
        // booleans.
        dest.writeInt(taxable ? 1 : 0);
        // A null enabled or deleted is written as false.
        dest.writeInt(Boolean.TRUE.equals(enabled) ? 1 : 0);
        dest.writeInt(Boolean.TRUE.equals(deleted) ? 1 : 0);
        dest.writeLong(locationGroupId);
        dest.writeString(paymentType);
    }

    /**
     * Lets Android rebuild a CustomFee from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<CustomFee> CREATOR = new Parcelable.Creator<CustomFee>() {
        public CustomFee createFromParcel(Parcel in) {
            return new CustomFee(in);
        }

        public CustomFee[] newArray(int size) {
            return new CustomFee[size];
        }

    };
}
