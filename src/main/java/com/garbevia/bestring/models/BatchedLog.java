/*
 * Holds one queued log entry as a JSON string beside the inherited row id.
 */
package com.garbevia.bestring.models;

/**
 * A log entry waiting in BATCHED_LOGS for upload; json is the serialized TabletStatusReport.
 */
public class BatchedLog extends BaseModel {
    private String json;

    /**
     * Leaves json null until setJson is called.
     */
    public BatchedLog() {

    }

    public BatchedLog(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
