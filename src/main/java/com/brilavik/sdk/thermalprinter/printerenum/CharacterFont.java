package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of character font. The value is the font number sent with the HRI font
 * command (GS f n): 0 for font A, 1 for font B.
 */
public enum CharacterFont {
    FONT_A(0x00),
    FONT_B(0x01);
    
    private int mValue;
    
    CharacterFont(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
