/*
 * Extends the order payment with open-loop card information and carries it through Android
 * parcels. The no-arg constructor starts with an empty OpenLoopInformation rather than null. Both
 * parcel paths handle the parent's fields first and this field last, so reading and writing stay
 * in step.
 */
package com.garbevia.bestring.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPaymentOpenLoop extends OrderPayment implements Parcelable
{
    private OpenLoopInformation openLoopInformation;

    public OrderPaymentOpenLoop()
    {
        openLoopInformation = new OpenLoopInformation();
    }

    public OrderPaymentOpenLoop(Parcel in)
    {
        // super(in) must run first because the parent's fields come first in the parcel.
        super(in);
        openLoopInformation = in.readParcelable(OpenLoopInformation.class.getClassLoader());
    }

    public OpenLoopInformation getOpenLoopInformation()
    {
        return openLoopInformation;
    }

    public void setOpenLoopInformation(OpenLoopInformation openLoopInformation)
    {
        this.openLoopInformation = openLoopInformation;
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
        dest.writeParcelable(openLoopInformation, flags);
    }

    public static final Creator<OrderPaymentOpenLoop> CREATOR = new Creator<OrderPaymentOpenLoop>()
    {
        @Override
        public OrderPaymentOpenLoop createFromParcel(Parcel in)
        {
            return new OrderPaymentOpenLoop(in);
        }

        @Override
        public OrderPaymentOpenLoop[] newArray(int size)
        {
            return new OrderPaymentOpenLoop[size];
        }
    };
}
