package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for character bold. Each printer class turns it into its own command byte.
 */
public enum CharacterBold {
    BOLD,
    BOLD_CANCEL
}
