package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of HRI print position. The value is sent with the HRI position command
 * (GS H n).
 */
public enum HriPosition {
    HRI_POSITION_NONE(0x00),
    HRI_POSITION_ABOVE(0x01),
    HRI_POSITION_BELOW(0x02),
    HRI_POSITION_ABOVE_BELOW(0x03);
    
    private int mValue;
    
    HriPosition(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
