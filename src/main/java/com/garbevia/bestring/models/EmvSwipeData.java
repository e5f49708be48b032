/*
 * Holds a card swipe taken from the reader's decode map, and works out the card type from the
 * masked number. The expiry helpers split the YYMM string, and getTabName joins the cardholder
 * name and the last four digits into a label. The map constructor does not set firstName or
 * lastName; only their setters fill them.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.utils.CreditCardUtils;

import java.util.Map;

/**
 * A magnetic stripe read from the card reader, built from the reader's decode data. The encrypted
 * tracks and their KSN travel to the order server with the payment; expiryDate is YYMM.
 */
public class EmvSwipeData {
    private String maskedPAN;
    private String expiryDate;
    private String cardholderName;
    private String serviceCode;
    private String ksn;
    private String encTrack1;
    private String encTrack2;
    private CreditCardType type;
    private String firstName;
    private String lastName;

    /**
     * Leaves every field null, including type.
     */
    public EmvSwipeData() {

    }

    /**
     * A key that is missing from the map leaves its field null.
     */
    public EmvSwipeData(Map<String, String> decodeData) {
        maskedPAN = decodeData.get("maskedPAN");
        expiryDate = decodeData.get("expiryDate");
        cardholderName = decodeData.get("cardholderName");
        serviceCode = decodeData.get("serviceCode");
        ksn = decodeData.get("ksn");
        encTrack1 = decodeData.get("encTrack1");
        encTrack2 = decodeData.get("encTrack2");
        type = CreditCardUtils.getCreditCardType(maskedPAN);
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * The month part (MM) of the YYMM expiry date, or null when there is no full date.
     */
    public String getExpiryMonth() {
        // Splits only a string of exactly four characters. For example, "2712" gives "12", while
        // "271" or null gives null.
        return expiryDate != null && expiryDate.length() == 4 ? expiryDate.substring(2, 4) : null;
    }

    /**
     * The year part (YY) of the YYMM expiry date, or null when there is no full date.
     */
    public String getExpiryYear() {
        // Same length rule as getExpiryMonth; for example, "2712" gives "27".
        return expiryDate != null && expiryDate.length() == 4 ? expiryDate.substring(0, 2) : null;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public CreditCardType getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Name for a tab opened with this card: the cardholder name turned from "LAST/FIRST" into
     * "FIRST LAST", followed by the last four digits, e.g. "JANE DOE 1111".
     */
    public String getTabName() {
        // cardholderName and maskedPAN must not be null, and maskedPAN needs at least four
        // characters, or this throws.
        String name = cardholderName.trim();
        int slash = name.indexOf("/");
        // slash > 0 leaves a name with no slash, or one that starts with a slash, as it is. For
        // example, "SMITH / ANN" becomes "ANN SMITH".
        if (slash > 0) {
            name = (name.substring(slash + 1).trim() + " " + name.substring(0, slash).trim()).trim();
        }
        // Appends the last four characters after one space; for example, "ANN SMITH" with a PAN
        // ending in 4242 gives "ANN SMITH 4242".
        return name + " " + maskedPAN.substring(maskedPAN.length() - 4);
    }
}
