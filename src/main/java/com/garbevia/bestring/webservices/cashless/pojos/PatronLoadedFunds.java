/*
 * A value object whose four fields are set once in the constructor and have no accessors, so an
 * instance cannot change after it is built. amount is a BigDecimal, so it keeps the exact decimal
 * value rather than a binary floating-point approximation.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

import java.math.BigDecimal;

/**
 * Patron loaded funds to add to a wristband, or to give back when refund is true. requestId
 * ("tabletId-serverTimestamp-counter") lets the server recognise a repeated request.
 */
public class PatronLoadedFunds
{
    private BigDecimal amount;
    private String reference;
    private boolean refund;
    private String requestId;

    public PatronLoadedFunds( BigDecimal amount, String reference, boolean refund, String requestId )
    {
        this.amount = amount;
        this.reference = reference;
        this.refund = refund;
        this.requestId = requestId;
    }
}
