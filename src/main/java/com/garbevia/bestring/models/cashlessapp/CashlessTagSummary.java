/*
 * Summarizes one wristband search hit, read-only. It holds the tag's uid and printed number, the
 * patron's names and email, and the cardholder's names and last four digits.
 */
package com.garbevia.bestring.models.cashlessapp;

/**
 * One hit of a wristband search: the tag and the names and card it is registered with.
 */
public class CashlessTagSummary {
    private String uid;
    private String humanReadableNumber;
    private String patronFirstName;
    private String patronLastName;
    private String email;
    /**
     * Cardholder names are kept apart from patron names, since the card on a tag can belong to
     * someone else.
     */
    private String ccFirstName;
    private String ccLastName;
    /**
     * Only the last four digits are held, enough to tell cards apart in a result list.
     */
    private String ccLastFour;

    public String getUid() {
        return uid;
    }

    public String getHumanReadableNumber() {
        return humanReadableNumber;
    }

    public String getPatronFirstName() {
        return patronFirstName;
    }

    public String getPatronLastName() {
        return patronLastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCcFirstName() {
        return ccFirstName;
    }

    public String getCcLastName() {
        return ccLastName;
    }

    public String getCcLastFour() {
        return ccLastFour;
    }
}
