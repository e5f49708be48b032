/*
 * Printer kinds; connection uses one code for SIIE and another for any other.
 */
package com.garbevia.bestring.printutils;

public enum PrinterModel {
    NO_PRINTER,
    STAR,
    SIIE,
    SIID
}
