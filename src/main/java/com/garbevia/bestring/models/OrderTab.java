/*
 * Mutable model of a named order tab that holds a TabStatus, open and close timestamps stored as
 * primitive longs, and a local flag, on top of whatever BaseModel supplies.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.TabStatus;

public class OrderTab extends BaseModel {

    private String name;
    private TabStatus status;
    private long openTimestamp;
    private long closeTimestamp;
    private boolean local;

    /**
     * Fills all five fields in one call. No no-argument constructor is declared here, so direct
     * construction must supply every value, including a close timestamp. After that, each setter
     * changes its own field with no check against the others, for example between status and the
     * timestamps.
     */
    public OrderTab(String name, TabStatus status, long openTimestamp, long closeTimestamp, boolean local) {
        this.name = name;
        this.status = status;
        this.openTimestamp = openTimestamp;
        this.closeTimestamp = closeTimestamp;
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TabStatus getStatus() {
        return status;
    }

    public void setStatus(TabStatus status) {
        this.status = status;
    }

    public long getOpenTimestamp() {
        return openTimestamp;
    }

    public void setOpenTimestamp(long openTimestamp) {
        this.openTimestamp = openTimestamp;
    }

    public long getCloseTimestamp() {
        return closeTimestamp;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.closeTimestamp = closeTimestamp;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
