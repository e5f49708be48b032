/*
 * Write-only request body: every field has a setter and none has a getter, so the object is filled
 * in and then passed on whole.
 */
package com.garbevia.bestring.models;

/**
 * Help request typed by the user. The ids are boxed so the unset ones stay null and are left out
 * of the JSON. metadata is a JSON string with the device diagnostics.
 */
public class EndUserHelpRequest {
    private String deviceId;
    private String assetId;
    private Long locationId;
    private Long companyId;
    private Long userId;
    private Long locationGroupId;
    private Long menuId;
    private String appVersion;
    private String appBuild;
    private String content;
    private String metadata;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * Takes a primitive, so after any id setter is called that id is no longer null, even if 0 was
     * passed; to keep an id null, do not call its setter.
     */
    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Expects a string that is already JSON; it is stored as given and not checked.
     */
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
