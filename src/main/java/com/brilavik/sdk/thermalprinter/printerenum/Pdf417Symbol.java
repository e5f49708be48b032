package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of PDF417 symbol type, sent as the mode byte of the PDF417 print command.
 */
public enum Pdf417Symbol {
    PDF417_STANDARD(0x00),
    PDF417_COMPACT(0x01);
    
    private int mValue;
    
    Pdf417Symbol(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
