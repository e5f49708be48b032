/*
 * Extends the order payment with patron-loaded-funds information and the cashless tag it was paid
 * with. It carries both through Android parcels after the parent's fields. The no-arg constructor
 * starts with an empty information object and no tag.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.cashless.CashlessTag;

/**
 * Class for Patron Loaded Funds
 */
public class OrderPaymentPatronLoadedFunds extends OrderPayment implements Parcelable
{
    /**
     * Transient keeps the tag out of Java and Gson default serialization, but writeToParcel still
     * writes it, so it survives a parcel round trip.
     */
    private transient CashlessTag cashlessTag;
    private PatronLoadedFundsInformation patronLoadedFundsInformation;

    public OrderPaymentPatronLoadedFunds()
    {
        patronLoadedFundsInformation = new PatronLoadedFundsInformation();
    }

    public OrderPaymentPatronLoadedFunds(Parcel in)
    {
        super(in);
        // Reads the tag before the funds information, after the parent's fields, matching the
        // order writeToParcel writes them; changing the order on only one side breaks unparceling.
        cashlessTag = in.readParcelable(CashlessTag.class.getClassLoader());
        patronLoadedFundsInformation = in.readParcelable(PatronLoadedFundsInformation.class.getClassLoader());
    }

    public CashlessTag getCashlessTag()
    {
        return cashlessTag;
    }

    public void setCashlessTag(CashlessTag cashlessTag)
    {
        this.cashlessTag = cashlessTag;
    }

    public PatronLoadedFundsInformation getPatronLoadedFundsInformation()
    {
        return patronLoadedFundsInformation;
    }

    public void setPatronLoadedFundsInformation(PatronLoadedFundsInformation patronLoadedFundsInformation)
    {
        this.patronLoadedFundsInformation = patronLoadedFundsInformation;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(cashlessTag, flags);
        dest.writeParcelable(patronLoadedFundsInformation, flags);
    }

    public static final Creator<OrderPaymentPatronLoadedFunds> CREATOR = new Creator<OrderPaymentPatronLoadedFunds>()
    {
        @Override
        public OrderPaymentPatronLoadedFunds createFromParcel(Parcel in)
        {
            return new OrderPaymentPatronLoadedFunds(in);
        }

        @Override
        public OrderPaymentPatronLoadedFunds[] newArray(int size)
        {
            return new OrderPaymentPatronLoadedFunds[size];
        }
    };
}
