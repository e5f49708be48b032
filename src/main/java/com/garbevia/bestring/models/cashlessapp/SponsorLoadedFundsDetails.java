/*
 * Wraps one list of sponsor loaded-funds records behind a getter and setter; the list stays null
 * until set, and nothing else happens here.
 */
package com.garbevia.bestring.models.cashlessapp;

import java.util.ArrayList;

public class SponsorLoadedFundsDetails {
    private ArrayList<SponsorLoadedFunds> sponsorLoadedFundsList;

    public ArrayList<SponsorLoadedFunds> getSponsorLoadedFundsList() {
        return sponsorLoadedFundsList;
    }

    public void setSponsorLoadedFundsList(ArrayList<SponsorLoadedFunds> sponsorLoadedFundsList) {
        this.sponsorLoadedFundsList = sponsorLoadedFundsList;
    }
}
