/*
 * Printer models, as plain constants without JSON codes.
 */
package com.garbevia.bestring.enums;

public enum PrinterModel {
    TSP650II,
    RP_D10,
    RP_E10;
}
