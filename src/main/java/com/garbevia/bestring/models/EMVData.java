/*
 * Data holder for a chip or tap card read. The encrypted message, its key serial number and the
 * capture method have setters only, so nothing in this class reads them back; the masked number,
 * card type and expiry can be read.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.PANCaptureMethod;

/**
 * Chip or tap card data sent with an EMV payment. encOnlineMessage is the reader's encrypted TLV
 * in Base64 and onlineMessageKsn its key serial number; both are cleared before history is kept.
 */
public class EMVData {
    /**
     * There is no getter, so this value is never returned by the class itself.
     */
    private String onlineMessageKsn;
    private String encOnlineMessage;
    /**
     * Masked card number as the reader gave it; this is what callers can read.
     */
    private String maskedPAN;
    private CreditCardType type;
    /**
     * Expiry is kept as two separate strings.
     */
    private String expirationMonth;
    private String expirationYear;
    /**
     * Write-only like the encrypted fields.
     */
    private PANCaptureMethod panCaptureMethod;

    public void setOnlineMessageKsn(String onlineMessageKsn) {
        this.onlineMessageKsn = onlineMessageKsn;
    }

    public void setEncOnlineMessage(String encOnlineMessage) {
        this.encOnlineMessage = encOnlineMessage;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setPanCaptureMethod(PANCaptureMethod panCaptureMethod) {
        this.panCaptureMethod = panCaptureMethod;
    }
}
