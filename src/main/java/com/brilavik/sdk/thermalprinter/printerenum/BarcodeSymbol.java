/*
 * Maps each supported barcode symbology to a fixed integer code, read back through getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of barcode symbol
 */
public enum BarcodeSymbol {
    BARCODE_SYMBOL_UPC_A(0x00),
    BARCODE_SYMBOL_UPC_E(0x01),
    BARCODE_SYMBOL_EAN13(0x02),
    /**
     * JAN13 shares 0x02 with EAN13, as JAN8 and EAN8 share 0x03, so getValue cannot tell either
     * pair apart.
     */
    BARCODE_SYMBOL_JAN13(0x02),
    BARCODE_SYMBOL_EAN8(0x03),
    BARCODE_SYMBOL_JAN8(0x03),
    BARCODE_SYMBOL_CODE39(0x04),
    BARCODE_SYMBOL_CODE93(0x48),
    BARCODE_SYMBOL_CODE128(0x49),
    BARCODE_SYMBOL_ITF(0x05),
    BARCODE_SYMBOL_CODABAR(0x06),
    BARCODE_SYMBOL_EAN13_ADDON(0x16),
    BARCODE_SYMBOL_JAN13_ADDON(0x16);
    
    private int mValue;
    
    BarcodeSymbol(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
