/*
 * Adds surcharge and RFID reader settings to the signed tender attributes it inherits, kept as
 * plain fields with getters and setters.
 */
package com.garbevia.bestring.models;

/**
 * model for Open loop tender type
 *
 */
public class OpenLoopTenderType extends SignedTenderAttributes {

    private boolean surchargeEnabled;

    /**
     * Stored as a double; nothing here ties it to surchargeEnabled or checks its range, so callers
     * decide whether it applies.
     */
    private double surchargePercentage;

    private boolean rfidReaderDisabled;


    public boolean isSurchargeEnabled() {
        return surchargeEnabled;
    }

    public void setSurchargeEnabled(boolean surchargeEnabled) {
        this.surchargeEnabled = surchargeEnabled;
    }

    public double getSurchargePercentage() {
        return surchargePercentage;
    }

    public void setSurchargePercentage(double surchargePercentage) {
        this.surchargePercentage = surchargePercentage;
    }

    public boolean isRfidReaderDisabled() {
        return rfidReaderDisabled;
    }

    public void setRfidReaderDisabled(boolean rfidReaderDisabled) {
        this.rfidReaderDisabled = rfidReaderDisabled;
    }
}
