/*
 * Holds one mutable firmwareVersion string, which is null until set and stored without any format
 * check.
 */
package com.garbevia.bestring.models;

public class WalkerC2XSettings {
    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
