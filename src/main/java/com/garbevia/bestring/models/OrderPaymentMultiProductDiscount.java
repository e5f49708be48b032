/*
 * Adds only a MultiProductDiscountInformation field, with a getter and setter, to the parent order
 * payment, and declares no Parcel code of its own.
 */
package com.garbevia.bestring.models;

/**
 * Class for Multi Discount Order payment
 */
public class OrderPaymentMultiProductDiscount extends OrderPayment
{
    private MultiProductDiscountInformation multiProductDiscountInformation;

    public MultiProductDiscountInformation getMultiProductDiscountInformation()
    {
        return multiProductDiscountInformation;
    }

    public void setMultiProductDiscountInformation(MultiProductDiscountInformation multiProductDiscountInformation)
    {
        this.multiProductDiscountInformation = multiProductDiscountInformation;
    }
}
