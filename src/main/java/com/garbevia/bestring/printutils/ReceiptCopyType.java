package com.garbevia.bestring.printutils;

/**
 * Enum to denote the type of the copy
 */
public enum ReceiptCopyType {
    MERCHANT_COPY,
    CUSTOMER_COPY,
    BAR_PRINTER_COPIES,
    KITCHEN_PRINTER_COPIES,
    TAB_SUMMARY,
    TAB_ITEMS
}
