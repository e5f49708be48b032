/*
 * Data holder for a known card of one location group, with the first six and last four digits,
 * expiry, email, status and type. It holds no full card number field, and none of the values are
 * checked.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardStatus;
import com.garbevia.bestring.enums.CreditCardType;

/**
 * A known card of a location group, used to refuse declined cards before charging them. The
 * server sends firstSix and lastFour encrypted; they are stored decrypted.
 */
public class CreditCard extends BaseModel {
    /**
     * Ties the card to one location group.
     */
    private long locationGroupId;
    /**
     * Text rather than a number, so leading zeros are kept.
     */
    private String firstSix;
    private String lastFour;
    /**
     * Month and year are text; the code that fills them sets their format.
     */
    private String expiryMonth;
    private String expiryYear;
    private String email;
    private CreditCardStatus status;
    private CreditCardType type;

    public long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CreditCardStatus getStatus() {
        return status;
    }

    public void setStatus(CreditCardStatus status) {
        this.status = status;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }
}
