/*
 * Groups the settings for three closed-loop tender kinds: sponsor-loaded funds, patron-loaded
 * funds and item tokens. Each stays null until it is set.
 */
package com.garbevia.bestring.models;

public class ClosedLoopTenderType {
    private SponsorLoadedFundsTenderType sponsorLoadedFunds;
    /**
     * Patron-loaded funds use only the generic attributes, while the other two kinds have their
     * own subtypes.
     */
    private GenericTenderAttributes patronLoadedFunds;
    private ItemTokenTenderType allItemTokens;

    public SponsorLoadedFundsTenderType getSponsorLoadedFunds() {
        return sponsorLoadedFunds;
    }

    public void setSponsorLoadedFunds(SponsorLoadedFundsTenderType sponsorLoadedFunds) {
        this.sponsorLoadedFunds = sponsorLoadedFunds;
    }

    public GenericTenderAttributes getPatronLoadedFunds() {
        return patronLoadedFunds;
    }

    public void setPatronLoadedFunds(GenericTenderAttributes patronLoadedFunds) {
        this.patronLoadedFunds = patronLoadedFunds;
    }

    public ItemTokenTenderType getAllItemTokens() {
        return allItemTokens;
    }

    public void setAllItemTokens(ItemTokenTenderType allItemTokens) {
        this.allItemTokens = allItemTokens;
    }
}
