/*
 * Holds a sponsor loaded funds tender's sponsor limit, on top of the inherited tender attributes,
 * as raw comma separated text and as a parsed id list.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * Sponsor loaded funds tender settings. allowedSponsors is the comma separated sponsor id list as
 * stored and sent; sponsorIds is the same list parsed.
 */
public class SponsorLoadedFundsTenderType extends GenericTenderAttributes {
    private String allowedSponsors;
    private List<Long> sponsorIds;

    public String getAllowedSponsors() {
        return allowedSponsors;
    }

    /**
     * Sets only the text form; sponsorIds is not derived from it here, so a caller changing one
     * must keep the other in step.
     */
    public void setAllowedSponsors(String allowedSponsors) {
        this.allowedSponsors = allowedSponsors;
    }

    public List<Long> getSponsorIds() {
        return sponsorIds;
    }

    public void setSponsorIds(List<Long> sponsorIds) {
        this.sponsorIds = sponsorIds;
    }
}
