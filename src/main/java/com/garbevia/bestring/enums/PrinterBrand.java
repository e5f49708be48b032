/*
 * Printer brands, as plain constants without JSON codes.
 */
package com.garbevia.bestring.enums;

public enum PrinterBrand {
    STAR,
    SEIKO
}
