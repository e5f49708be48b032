/*
 * Extends the payment result content with an updatedAt long, which reads as 0 until set.
 */
package com.garbevia.bestring.webservices.responses;

public class ProcessCloudTabPaymentResponseContent extends ProcessPaymentResponseContent
{
    private long updatedAt;

    public long getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt( long updatedAt )
    {
        this.updatedAt = updatedAt;
    }
}
