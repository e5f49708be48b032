/*
 * Wraps a single transaction status enum as response content; the status stays null until
 * setStatus is called.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.enums.SemiFungibleTokenTransactionStatus;

public class SFTStatusResponseContent
{
    private SemiFungibleTokenTransactionStatus status;

    public SemiFungibleTokenTransactionStatus getStatus()
    {
        return status;
    }

    public void setStatus( SemiFungibleTokenTransactionStatus status )
    {
        this.status = status;
    }
}
