/*
 * Holds a typed card for registering an open loop on a wristband. It takes ciphertext for the
 * number and expiry, plain cardholder names, the first six and last four digits, and the card type
 * and entry type. Only the last four digits can be read back here.
 */
package com.garbevia.bestring.models.cashlessapp;

import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardType;

/**
 * Card typed in to register an open loop on a wristband. The number and expiry fields are
 * ciphertext; firstSix and lastFour are plain.
 */
public class CreditCardInfo {
    private String number;
    private String expirationMonth;
    private String expirationYear;
    private String firstName;
    private String lastName;
    private String firstSix;
    private String lastFour;
    private CreditCardType type;
    private CreditCardEntryType entryType;

    /**
     * Stores the string as given; nothing here encrypts it, so the caller must already pass
     * ciphertext. The same holds for the two expiry setters.
     */
    public void setEncryptedNumber(String number) {
        this.number = number;
    }

    public void setEncryptedExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setEncryptedExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    /**
     * The only getter, so the last four digits are the one detail a caller can read back from this
     * object.
     */
    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public void setEntryType(CreditCardEntryType entryType) {
        this.entryType = entryType;
    }
}
