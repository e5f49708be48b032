package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of drawer kick pulse width. The value is the ON and OFF time in units of
 * 100 ms sent with the pulse command (DLE DC4 1 m t).
 */
public enum PulseWidth {
    ON_OFF_TIME_400(0x04);
    
    private int mValue;
    
    PulseWidth(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
