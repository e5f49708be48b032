/*
 * Record that links a company id to a location group id; any other shared fields come from
 * BaseModel.
 */
package com.garbevia.bestring.models;

public class CompanyLocationGroup extends BaseModel {
    private long companyId;
    private long locationGroupId;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }
}
