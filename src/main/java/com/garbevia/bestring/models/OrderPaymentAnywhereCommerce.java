package com.garbevia.bestring.models;

/**
 * For payment done by the AnywhereCommerce EMV library
 */
public class OrderPaymentAnywhereCommerce extends OrderPayment
{
    /**
     * This class adds no parcelling of its own, so this field is not written by the inherited
     * writeToParcel.
     */
    private EmvSwipeData emvSwipeData;

    public EmvSwipeData getEmvSwipeData()
    {
        return emvSwipeData;
    }

    public void setEmvSwipeData(EmvSwipeData emvSwipeData)
    {
        this.emvSwipeData = emvSwipeData;
    }
}
