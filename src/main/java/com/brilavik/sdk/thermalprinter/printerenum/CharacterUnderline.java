package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of character underline. The value is the dot width sent with the underline
 * commands (ESC - n and FS - n): 0 cancels the underline.
 */
public enum CharacterUnderline {
    UNDERLINE_CANCEL(0x00),
    UNDERLINE_1(0x01),
    UNDERLINE_2(0x02);
    
    private int mValue;
    
    CharacterUnderline(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
