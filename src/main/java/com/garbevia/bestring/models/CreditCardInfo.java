/*
 * Holds card details, with the number, cardholder name and expiration parts kept as ciphertext and
 * the first-six and last-four values used as stored. Each display getter builds a Keyczar Crypter
 * from the app's "keys" resource on every call and decrypts the fields it needs. Each of them
 * returns an empty string when Keyczar throws. getTabName builds on the decrypted name.
 */
package com.garbevia.bestring.models;

import android.content.Context;

import com.garbevia.bestring.enums.CreditCardEntryType;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.CreditCardUtils;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardInfo {
    /**
     * Stored encrypted; getMaskedNumber is the only method that decrypts it, and it passes the
     * result straight to the masking helper.
     */
    private String number;
    /**
     * These hold encrypted values, as the getter and setter names and getExpirationForDisplay
     * show.
     */
    private String expirationMonth;
    private String expirationYear;
    private String cardholderName;
    private CreditCardType type;
    private String firstSix;
    private String lastFour;
    private CreditCardEntryType entryType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public void setFirstSix(String firstSix) {
        this.firstSix = firstSix;
    }

    public String getEncryptedExpirationMonth() {
        return expirationMonth;
    }

    public void setEncryptedExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getEncryptedExpirationYear() {
        return expirationYear;
    }

    public void setEncryptedExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public CreditCardEntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(CreditCardEntryType entryType) {
        this.entryType = entryType;
    }

    /**
     * The full decrypted number goes directly into CreditCardUtils.maskCreditCardNumber and is
     * never returned unmasked.
     */
    public String getMaskedNumber(Context context) {
        try {
            Crypter crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
            return CreditCardUtils.maskCreditCardNumber(crypto.decrypt(number));
        } catch (KeyczarException e) {
            return "";
        }
    }

    public String getNameForDisplay(Context context) {
        try {
            Crypter crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
            return crypto.decrypt(cardholderName);
        } catch (KeyczarException e) {
            return "";
        }
    }

    /**
     * Decrypts month and year separately and joins them with a slash, so "MM" and "YY" give
     * "MM/YY"; a failure on either part returns "".
     */
    public String getExpirationForDisplay(Context context) {
        try {
            Crypter crypto = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
            return crypto.decrypt(expirationMonth) + "/" + crypto.decrypt(expirationYear);
        } catch (KeyczarException e) {
            return "";
        }
    }

    /**
     * Moves the first word to the end: a decrypted "first middle last" with last four 1234 gives
     * "middle last, first - 1234". A name with no space is kept as it is. If decryption failed,
     * the name is "" and the result is " - 1234".
     */
    public String getTabName(Context context) {
        String name = getNameForDisplay(context);
        String newName;
        int index = name.indexOf(" ");
        if (index == -1) {
            newName = name;
        } else {
            newName = name.substring(index + 1, name.length());
            newName = newName + ", " + name.substring(0, index);
        }
        return newName + " - " + getLastFour();
    }
}
