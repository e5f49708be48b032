/*
 * Pairs a CustomFee's settings with a computed fee amount and carries both through a Parcel. The
 * parent's fields are written first and the amount last, so the Parcel constructor reads them back
 * in the same order.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class AppliedCustomFee extends CustomFee implements Parcelable {
    private BigDecimal feeAmount;

    public AppliedCustomFee() {

    }

    /**
     * Copies each CustomFee field from the given fee and stores feeAmount as passed.
     */
    public AppliedCustomFee(CustomFee customFee, BigDecimal feeAmount) {
        super(customFee.getId(), customFee.getName(), customFee.getType(),
                customFee.getAppliesTo(), customFee.getValue(), customFee.isTaxable(),
                customFee.getEnabled().booleanValue(), customFee.getDeleted().booleanValue(),
                customFee.getLocationGroupId(), customFee.getPaymentType());
        this.feeAmount = feeAmount;
    }

    public AppliedCustomFee(Parcel in) {
        super(in);
        feeAmount = (BigDecimal) in.readSerializable();
    }

    public BigDecimal getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(this.feeAmount);
    }

    /**
     * This class has its own creator, so unparceling yields an AppliedCustomFee with its amount
     * rather than a plain CustomFee.
     */
    public static final Parcelable.Creator<AppliedCustomFee> CREATOR = new Parcelable.Creator<AppliedCustomFee>() {
        public AppliedCustomFee createFromParcel(Parcel in) {
            return new AppliedCustomFee(in);
        }

        public AppliedCustomFee[] newArray(int size) {
            return new AppliedCustomFee[size];
        }
    };
}
