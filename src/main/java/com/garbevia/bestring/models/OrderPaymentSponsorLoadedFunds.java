/*
 * Order payment subtype that adds two values to what OrderPayment holds: the sponsor-loaded funds
 * details and the cashless tag they relate to.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.models.cashless.CashlessTag;

public class OrderPaymentSponsorLoadedFunds extends OrderPayment {

    private SponsorLoadedFundsInformation sponsorLoadedFundsInformation;
    /**
     * Marked transient, so Java serialization skips it, and so does Gson with its default
     * exclusions; only sponsorLoadedFundsInformation stays in that output.
     */
    private transient CashlessTag cashlessTag;

    public SponsorLoadedFundsInformation getSponsorLoadedFundsInformation() {
        return sponsorLoadedFundsInformation;
    }

    public void setSponsorLoadedFundsInformation(SponsorLoadedFundsInformation sponsorLoadedFundsInformation) {
        this.sponsorLoadedFundsInformation = sponsorLoadedFundsInformation;
    }

    public CashlessTag getCashlessTag() {
        return cashlessTag;
    }

    public void setCashlessTag(CashlessTag cashlessTag) {
        this.cashlessTag = cashlessTag;
    }
}
