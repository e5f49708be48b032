package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of barcode narrow/wide ratio. The POS printers send the NWRATIO values minus
 * 11 (1:2, 1:2.5 and 1:3 become 0, 1 and 2); the mobile printers send the WIDE_WIDTH values minus
 * 1.
 */
public enum NwRatio {
    // Wide element width for mobile printers
    WIDE_WIDTH_1(1),
    WIDE_WIDTH_2(2),
    WIDE_WIDTH_3(3),
    WIDE_WIDTH_4(4),
    // Narrow/wide ratio for POS printers
    NWRATIO_1TO2(11),
    NWRATIO_1TO2_5(12),
    NWRATIO_1TO3(13);
    
    private int mValue;
    
    NwRatio(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
