/*
 * Adds one value to an order payment: the card details object, exposed through a plain getter and
 * setter.
 */
package com.garbevia.bestring.models;

/**
 * Payment with a typed (or MagTek read) card. The card details are held encrypted.
 */
public class OrderPaymentCreditCard extends OrderPayment
{
    /**
     * This class adds no parcelling of its own, so this field is not written by the inherited
     * writeToParcel.
     */
    private CreditCardInfo creditCardInfo;

    public CreditCardInfo getCreditCardInfo()
    {
        return creditCardInfo;
    }

    /**
     * Stores the reference as passed; the object is not copied.
     */
    public void setCreditCardInfo(CreditCardInfo creditCardInfo)
    {
        this.creditCardInfo = creditCardInfo;
    }
}
