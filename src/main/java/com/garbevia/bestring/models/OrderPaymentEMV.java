package com.garbevia.bestring.models;

/**
 * Order payment class for EMV payments
 */
public class OrderPaymentEMV extends OrderPayment
{
    /**
     * This class does not parcel this field.
     */
    private EMVData emvData;

    public EMVData getEmvData()
    {
        return emvData;
    }

    public void setEmvData(EMVData emvData)
    {
        this.emvData = emvData;
    }
}
