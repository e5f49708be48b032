/*
 * Payment path a round-up donation goes through; it has no serialized codes attached.
 */
package com.garbevia.bestring.enums;

public enum RoundUpDonationFlowType {
    CREDIT_CARD,
    CREDIT_CARD_MANUAL,
    CASHLESS,
    CASH
}
