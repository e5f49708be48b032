/*
 * Holds the details sent to register an open loop on a wristband. These are the CVV, billing
 * address and zip code, plus the card as a typed entry or as swipe data, all set through setters.
 */
package com.garbevia.bestring.models.cashlessapp;

import com.garbevia.bestring.models.EmvSwipeData;

/**
 * Card details sent to register an open loop on a wristband: either a typed card or a swipe, with
 * the encrypted CVV and the billing address.
 */
public class OpenLoopRegistration {
    private String cvv;
    private String billingAddress;
    private String billingZipCode;
    private CreditCardInfo creditCardInfo;
    private EmvSwipeData emvSwipeData;

    /**
     * Stored as given; the caller supplies the CVV already in the form to be sent.
     */
    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    /**
     * Setting this does not clear creditCardInfo, or the other way round, so the caller decides
     * which of the two is filled.
     */
    public void setEmvSwipeData(EmvSwipeData emvSwipeData) {
        this.emvSwipeData = emvSwipeData;
    }
}
