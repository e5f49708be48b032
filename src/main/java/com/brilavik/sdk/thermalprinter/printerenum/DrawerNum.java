package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of cash drawer number. The value is the drawer number counted from 1; the
 * pulse command sends it minus one.
 */
public enum DrawerNum {
    DRAWER_1(0x01);
    
    private int mValue;
    
    DrawerNum(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
