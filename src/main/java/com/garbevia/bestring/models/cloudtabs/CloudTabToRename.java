/*
 * Request body for renaming a cloud tab, filled only through setters. It has no getters, so its
 * values are read only by whatever serializes it. Fields left unset stay null for name and app
 * version and zero for the ids and timestamp.
 */
package com.garbevia.bestring.models.cloudtabs;

/**
 * The object we use to rename a cloud tab on the server.
 */
public class CloudTabToRename {
    private String name;
    private long   tabletId;
    private long   userId;
    private long   timestamp;
    private String appVersion;

    public void setName(String name) {
        this.name = name;
    }

    public void setTabletId(long tabletId) {
        this.tabletId = tabletId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
