/*
 * Carries sponsor-loaded funds data as a plain bean: the sponsor's id and name, the funds record
 * id, a cashless tag id and uid, and an onUsageTriggered flag. No setter validates or links these
 * values; the numeric ids stay 0, the strings null and the flag false until set.
 */
package com.garbevia.bestring.models;

public class SponsorLoadedFundsInformation {
    private long sponsorId;
    private String sponsorName;
    private long sponsorLoadedFundsId;
    private long cashlessTagId;
    private String uid;

    private boolean onUsageTriggered;

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public long getSponsorLoadedFundsId() {
        return sponsorLoadedFundsId;
    }

    public void setSponsorLoadedFundsId(long sponsorLoadedFundsId) {
        this.sponsorLoadedFundsId = sponsorLoadedFundsId;
    }

    public long getCashlessTagId() {
        return cashlessTagId;
    }

    public void setCashlessTagId(long cashlessTagId) {
        this.cashlessTagId = cashlessTagId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isOnUsageTriggered() {
        return onUsageTriggered;
    }

    public void setOnUsageTriggered(boolean onUsageTriggered) {
        this.onUsageTriggered = onUsageTriggered;
    }
}
