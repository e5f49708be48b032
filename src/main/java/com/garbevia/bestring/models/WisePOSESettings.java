/*
 * Stores a single firmwareVersion string as given; it stays null until the setter is called.
 */
package com.garbevia.bestring.models;

public class WisePOSESettings {
    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
