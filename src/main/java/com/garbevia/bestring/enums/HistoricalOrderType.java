/*
 * Kinds of historical order, as plain constants without JSON codes.
 */
package com.garbevia.bestring.enums;

public enum HistoricalOrderType{
    REGULAR,
    LOCAL,
    CLOUD
}
