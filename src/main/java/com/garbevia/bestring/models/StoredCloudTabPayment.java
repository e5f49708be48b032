/*
 * Presents a cloud tab payment through getters only. It has a numeric id, a string id tying it to
 * an order payment, a status, and the card's type, masked digits, holder name and expiry.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.StoredCloudTabPaymentStatus;

/**
 * A payment the server holds for a cloud tab, for example the card a tab was opened with.
 * expirationDate is "MM/YY".
 */
public class StoredCloudTabPayment {
    private long id;
    /**
     * A String, unlike the numeric id, so it is compared with equals, not ==.
     */
    private String orderPaymentTabletGeneratedId;
    private StoredCloudTabPaymentStatus status;
    private CreditCardType creditCardType;
    private String firstSixDigits;
    private String lastFourDigits;
    private String nameOnCard;
    private String expirationDate;

    public long getId() {
        return id;
    }

    public String getOrderPaymentTabletGeneratedId() {
        return orderPaymentTabletGeneratedId;
    }

    public StoredCloudTabPaymentStatus getStatus() {
        return status;
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    /**
     * Only the first six and last four digits are held, enough to show a masked number such as
     * 411111******1111 with no full card number present.
     */
    public String getFirstSixDigits() {
        return firstSixDigits;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
