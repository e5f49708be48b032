package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of Barcode Module Size
 */
public enum ModuleSize {
    // Barcode Module Width ( Set the width of the module. )
    BARCODE_MODULE_WIDTH_2(0x02),
    /**
     * The barcode, QR and PDF417 groups reuse the same numbers, so a value alone does not show
     * which symbol it was meant for.
     */
    BARCODE_MODULE_WIDTH_3(0x03),
    BARCODE_MODULE_WIDTH_4(0x04),
    BARCODE_MODULE_WIDTH_5(0x05),
    BARCODE_MODULE_WIDTH_6(0x06),
    // QR Module Size (Set the size of one QR code cell.)
    QR_MODULE_SIZE_2(0x02),
    QR_MODULE_SIZE_3(0x03),
    QR_MODULE_SIZE_4(0x04),
    QR_MODULE_SIZE_5(0x05),
    QR_MODULE_SIZE_6(0x06),
    QR_MODULE_SIZE_7(0x07),
    QR_MODULE_SIZE_8(0x08),
    QR_MODULE_SIZE_9(0x09),
    QR_MODULE_SIZE_10(0x0A),
    QR_MODULE_SIZE_11(0x0B),
    // PDF417 Module Width ( Set the width of each mini-module.)
    PDF417_MODULE_WIDTH_2(0x02),
    PDF417_MODULE_WIDTH_3(0x03),
    PDF417_MODULE_WIDTH_4(0x04),
    PDF417_MODULE_WIDTH_5(0x05),
    PDF417_MODULE_WIDTH_6(0x06),
    PDF417_MODULE_WIDTH_7(0x07),
    PDF417_MODULE_WIDTH_8(0x08);
    
    private int mValue;
    
    ModuleSize(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
