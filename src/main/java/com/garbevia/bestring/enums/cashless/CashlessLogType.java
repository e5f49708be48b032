/*
 * Cashless ledger a log entry belongs to; it carries no serialized codes.
 */
package com.garbevia.bestring.enums.cashless;

public enum CashlessLogType {
    PATRON_LOADED_FUNDS,
    SPONSOR_LOADED_FUNDS,
    ITEM_TOKENS
}
