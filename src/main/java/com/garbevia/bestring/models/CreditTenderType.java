/*
 * Credit card tender settings: separate attributes for manual entry, swipe and chip, plus a
 * surcharge switch and percentage. Fields stay null, false or zero until they are set.
 */
package com.garbevia.bestring.models;

public class CreditTenderType {
    private SignedTenderAttributes manual;
    private SignedTenderAttributes swipe;
    /**
     * Chip entry alone uses CreditChipTenderAttributes, whose isLocallyEnabled lets a device
     * preference override the enabled flag; manual and swipe use SignedTenderAttributes.
     */
    private CreditChipTenderAttributes chip;
    private boolean surchargeEnabled;
    private double surchargePercentage;

    public SignedTenderAttributes getManual() {
        return manual;
    }

    public void setManual(SignedTenderAttributes manual) {
        this.manual = manual;
    }

    public SignedTenderAttributes getSwipe() {
        return swipe;
    }

    public void setSwipe(SignedTenderAttributes swipe) {
        this.swipe = swipe;
    }

    public CreditChipTenderAttributes getChip() {
        return chip;
    }

    public void setChip(CreditChipTenderAttributes chip) {
        this.chip = chip;
    }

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
}
