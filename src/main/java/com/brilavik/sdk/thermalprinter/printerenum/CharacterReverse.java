package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for white/black reverse printing. Each printer class turns it into its own command byte.
 */
public enum CharacterReverse {
    REVERSE,
    REVERSE_CANCEL
}
