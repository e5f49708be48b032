/*
 * Holds the outcome of one payment: order and payment ids, a reference string, a result enum with
 * its message, and EMV data kept as a String. The ids are primitive longs that read as 0 when
 * unset, while the strings and the result enum read as null, so callers must handle a null
 * paymentResult. ProcessCloudTabPaymentResponseContent extends it with an update time.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.ProcessedPaymentResult;

public class ProcessPaymentResponseContent
{
    private long orderId;
    private String reference;
    private long paymentId;
    private String tabletPaymentId;
    /**
     * An enum value that stays null until setPaymentResult is called.
     */
    private ProcessedPaymentResult paymentResult;
    private String resultMessage;
    private String emvData;

    public long getPaymentId()
    {
        return paymentId;
    }

    public void setPaymentId( long paymentId )
    {
        this.paymentId = paymentId;
    }

    public ProcessedPaymentResult getPaymentResult()
    {
        return paymentResult;
    }

    public void setPaymentResult( ProcessedPaymentResult paymentResult )
    {
        this.paymentResult = paymentResult;
    }

    public String getResultMessage()
    {
        return resultMessage;
    }

    public void setResultMessage( String resultMessage )
    {
        this.resultMessage = resultMessage;
    }

    public String getEmvData()
    {
        return emvData;
    }

    public void setEmvData( String emvData )
    {
        this.emvData = emvData;
    }

    public long getOrderId()
    {
        return orderId;
    }

    public void setOrderId( long orderId )
    {
        this.orderId = orderId;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference( String reference )
    {
        this.reference = reference;
    }

    public String getTabletPaymentId()
    {
        return tabletPaymentId;
    }
}
