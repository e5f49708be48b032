package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of error correction. PDF417 levels are sent as the level number 0 to 8; QR
 * levels are sent as the level letter, like the mode letter 'M' that follows them in the QR
 * print command.
 */
public enum ErrorCorrection {
    // PDF417 error correction level
    PDF417_ERROR_CORRECTION_0(0x00),
    PDF417_ERROR_CORRECTION_1(0x01),
    PDF417_ERROR_CORRECTION_2(0x02),
    PDF417_ERROR_CORRECTION_3(0x03),
    PDF417_ERROR_CORRECTION_4(0x04),
    PDF417_ERROR_CORRECTION_5(0x05),
    PDF417_ERROR_CORRECTION_6(0x06),
    PDF417_ERROR_CORRECTION_7(0x07),
    PDF417_ERROR_CORRECTION_8(0x08),
    // QR error correction level
    QR_ERROR_CORRECTION_L('L'),
    QR_ERROR_CORRECTION_M('M'),
    QR_ERROR_CORRECTION_Q('Q'),
    QR_ERROR_CORRECTION_H('H');
    
    private int mValue;
    
    ErrorCorrection(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
