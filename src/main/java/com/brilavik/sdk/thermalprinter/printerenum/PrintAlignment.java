package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of print alignment. The value is sent with the justification command
 * (ESC a n) and the mobile barcode position command.
 */
public enum PrintAlignment {
    ALIGNMENT_LEFT(0x00),
    ALIGNMENT_CENTER(0x01),
    ALIGNMENT_RIGHT(0x02);
    
    private int mValue;
    
    PrintAlignment(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
