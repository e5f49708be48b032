/*
 * Holds one payment against an order: the amount, change due, tip and the pre-tip amount,
 * surcharge and coin-rounding figures, a round-up donation, and optional sponsor promotion, email,
 * signature and send details. It implements Parcelable to pass between Android components. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and Parcelable
 * subclasses append their own fields after calling the parent's versions. The amount, type, email
 * and tip fields are protected so subclasses can reach them directly.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.enums.CoinRoundingType;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Class representing an order payment.
 */
public class OrderPayment implements Parcelable
{
    protected BigDecimal amount;
    private BigDecimal changeDue;
    protected TenderType type;
    protected String email;
    private String signature;
    protected BigDecimal tip;
    private BigDecimal amountBeforeTip;
    private Order.SendType sendType;
    private String orderPaymentTabletGeneratedId;
    private double surchargePercentage;
    private BigDecimal surchargeAmount;
    private BigDecimal coinRoundedAmount;

    /**
     * Gson reads and writes this field under the JSON name cashCoinRoundingType instead of the
     * field name.
     */
    @SerializedName(value = "cashCoinRoundingType")
    private CoinRoundingType coinRoundingType;
    private SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion;
    private BigDecimal roundUpDonationAmount;

    /**
     * The money fields start at zero so getTotalBeforeSurcharge works on a fresh payment, and coin
     * rounding starts at NONE. Type, email, signature, sendType and the tablet id stay null.
     */
    public OrderPayment()
    {
        this.amount = BigDecimal.ZERO;
        this.changeDue = BigDecimal.ZERO;
        this.tip = BigDecimal.ZERO;
        this.amountBeforeTip = BigDecimal.ZERO;
        this.surchargeAmount = BigDecimal.ZERO;
        this.coinRoundedAmount = BigDecimal.ZERO;
        this.coinRoundingType = CoinRoundingType.NONE;
        this.sponsorLoadedFundsPromotion = null;
        this.roundUpDonationAmount = BigDecimal.ZERO;
    }

    /**
     * Reads fields in the same order and types that writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later read. It is protected
     * so subclass Parcel constructors can call it first and then read their own fields.
     */
    protected OrderPayment(Parcel in)
    {
        this.amount = (BigDecimal) in.readSerializable();
        this.changeDue = (BigDecimal) in.readSerializable();
        this.type = (TenderType) in.readSerializable();
        this.email = in.readString();
        this.tip = (BigDecimal) in.readSerializable();
        this.amountBeforeTip = (BigDecimal) in.readSerializable();
        this.sendType = (Order.SendType) in.readSerializable();
        this.orderPaymentTabletGeneratedId = in.readString();
        this.surchargePercentage = in.readDouble();
        this.surchargeAmount = (BigDecimal) in.readSerializable();
        this.coinRoundedAmount = (BigDecimal) in.readSerializable();
        this.coinRoundingType = (CoinRoundingType) in.readSerializable();
        // Passes the promotion class's loader so the nested Parcelable's CREATOR can be found
        // while unparceling.
        this.sponsorLoadedFundsPromotion = in.readParcelable(SponsorLoadedFundsPromotion.class.getClassLoader());
        this.roundUpDonationAmount = (BigDecimal) in.readSerializable();
    }

    /**
     * Android's Parcelable machinery looks up a static CREATOR on the concrete class, so each
     * Parcelable subclass declares its own.
     */
    public static final Creator<OrderPayment> CREATOR = new Creator<OrderPayment>()
    {
        @Override
        public OrderPayment createFromParcel(Parcel in)
        {
            return new OrderPayment(in);
        }

        @Override
        public OrderPayment[] newArray(int size)
        {
            return new OrderPayment[size];
        }
    };

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public BigDecimal getChangeDue()
    {
        return changeDue;
    }

    public void setChangeDue(BigDecimal changeDue)
    {
        this.changeDue = changeDue;
    }

    public TenderType getType()
    {
        return type;
    }

    public void setType(TenderType type)
    {
        this.type = type;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public BigDecimal getTip()
    {
        return tip;
    }

    public void setTip(BigDecimal tip)
    {
        this.tip = tip;
    }

    public BigDecimal getAmountBeforeTip()
    {
        return amountBeforeTip;
    }

    public void setAmountBeforeTip(BigDecimal subtotal)
    {
        this.amountBeforeTip = subtotal;
    }

    /**
     * Adds the tip to the pre-tip amount and rounds HALF_UP to two decimals; the surcharge is not
     * included. Example: 10.005 plus 1.00 gives 11.005, returned as 11.01.
     */
    public BigDecimal getTotalBeforeSurcharge()
    {
        return this.amountBeforeTip.add(tip).setScale(2, RoundingMode.HALF_UP);
    }

    public Order.SendType getSendType()
    {
        return sendType;
    }

    public void setSendType(Order.SendType sendType)
    {
        this.sendType = sendType;
    }

    public String getOrderPaymentTabletGeneratedId()
    {
        return orderPaymentTabletGeneratedId;
    }

    public void setOrderPaymentTabletGeneratedId(String orderPaymentTabletGeneratedId)
    {
        this.orderPaymentTabletGeneratedId = orderPaymentTabletGeneratedId;
    }

    public double getSurchargePercentage()
    {
        return surchargePercentage;
    }

    public void setSurchargePercentage(double surchargePercentage)
    {
        this.surchargePercentage = surchargePercentage;
    }

    public BigDecimal getSurchargeAmount()
    {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount)
    {
        this.surchargeAmount = surchargeAmount;
    }

    public BigDecimal getRoundUpDonationAmount()
    {
        return roundUpDonationAmount;
    }

    public void setRoundUpDonationAmount(BigDecimal roundUpDonationAmount)
    {
        this.roundUpDonationAmount = roundUpDonationAmount;
    }

    public BigDecimal getCoinRoundedAmount()
    {
        return coinRoundedAmount;
    }

    public void setCoinRoundedAmount(BigDecimal coinRoundedAmount)
    {
        this.coinRoundedAmount = coinRoundedAmount;
    }

    public CoinRoundingType getCoinRoundingType()
    {
        return coinRoundingType;
    }

    public void setCoinRoundingType(CoinRoundingType coinRoundingType)
    {
        this.coinRoundingType = coinRoundingType;
    }

    public SponsorLoadedFundsPromotion getSponsorLoadedFundsPromotion()
    {
        return sponsorLoadedFundsPromotion;
    }

    public void setSponsorLoadedFundsPromotion(SponsorLoadedFundsPromotion sponsorLoadedFundsPromotion)
    {
        this.sponsorLoadedFundsPromotion = sponsorLoadedFundsPromotion;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * This write order is the layout the Parcel constructor reads back. Objects go through
     * writeSerializable or writeParcelable, and the read side casts them back to the field types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeSerializable(amount);
        dest.writeSerializable(changeDue);
        dest.writeSerializable(type);
        dest.writeString(email);
        dest.writeSerializable(tip);
        dest.writeSerializable(amountBeforeTip);
        dest.writeSerializable(sendType);
        dest.writeString(orderPaymentTabletGeneratedId);
        dest.writeDouble(surchargePercentage);
        dest.writeSerializable(surchargeAmount);
        dest.writeSerializable(coinRoundedAmount);
        dest.writeSerializable(coinRoundingType);
        dest.writeParcelable(sponsorLoadedFundsPromotion, flags);
        dest.writeSerializable(roundUpDonationAmount);
    }
}
