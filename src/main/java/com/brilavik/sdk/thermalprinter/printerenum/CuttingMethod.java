/*
 * Maps the full and partial paper cut options to the integer codes returned by getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum CuttingMethod {
    //Full cut.
    CUT_FULL(0x41),
    //Partial cut.
    CUT_PARTIAL(0x42);
    
    private int mValue;
    
    private CuttingMethod(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
