/*
 * Parcelable record of one payment of a past order. writeToParcel writes the inherited id first
 * and then each field in declaration order, and the Parcel constructor reads them back in exactly
 * that order, so a field that is added or moved must change in both places. The tender type and
 * the amount go through writeSerializable, and the rest are plain strings and longs.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.TenderType;

import java.math.BigDecimal;

/**
 * One payment of a past order, linked to it by the text order id. Only the details needed to show,
 * search and void the payment are kept.
 */
public class HistoricalOrderPayment extends BaseModel implements Parcelable {
    /**
     * Links the payment by the order's text id, not by a numeric row id.
     */
    private String historicalOrderId;
    private TenderType type;
    private BigDecimal amount;
    private String email;
    private String uid;
    /**
     * Primitive, so it reads 0 when no sponsor was set.
     */
    private long sponsorId;
    private String sponsorName;
    private String creditCardName;
    /**
     * Text, so leading zeros are kept.
     */
    private String creditCardLastFour;
    private String signature;

    public HistoricalOrderPayment() {

    }

    /**
     * Reads in the order writeToParcel writes them.
     */
    protected HistoricalOrderPayment(Parcel in) {
        // Must be read first because writeToParcel writes it first; any change in order would
        // shift every field after it.
        setId(in.readLong());
        historicalOrderId = in.readString();
        // Enums are Serializable, so the tender type needs no custom mapping, and null stays null.
        type = (TenderType) in.readSerializable();
        amount = (BigDecimal) in.readSerializable();
        email = in.readString();
        uid = in.readString();
        sponsorId = in.readLong();
        sponsorName = in.readString();
        creditCardName = in.readString();
        creditCardLastFour = in.readString();
        signature = in.readString();
    }

    public String getHistoricalOrderId() {
        return historicalOrderId;
    }

    public void setHistoricalOrderId(String historicalOrderId) {
        this.historicalOrderId = historicalOrderId;
    }

    public TenderType getType() {
        return type;
    }

    public void setType(TenderType type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getCreditCardName() {
        return creditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        this.creditCardName = creditCardName;
    }

    public String getCreditCardLastFour() {
        return creditCardLastFour;
    }

    public void setCreditCardLastFour(String creditCardLastFour) {
        this.creditCardLastFour = creditCardLastFour;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the layout that the Parcel constructor above expects.
        dest.writeLong(getId());
        dest.writeString(historicalOrderId);
        dest.writeSerializable(type);
        dest.writeSerializable(amount);
        dest.writeString(email);
        dest.writeString(uid);
        dest.writeLong(sponsorId);
        dest.writeString(sponsorName);
        dest.writeString(creditCardName);
        dest.writeString(creditCardLastFour);
        dest.writeString(signature);
    }

    /**
     * Android finds this field by name to rebuild payments, for example when a list of them is
     * restored from a Bundle.
     */
    public static final Creator<HistoricalOrderPayment> CREATOR = new Creator<HistoricalOrderPayment>() {
        @Override
        public HistoricalOrderPayment createFromParcel(Parcel in) {
            return new HistoricalOrderPayment(in);
        }

        @Override
        public HistoricalOrderPayment[] newArray(int size) {
            return new HistoricalOrderPayment[size];
        }
    };
}
