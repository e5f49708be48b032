package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of QR code model, sent as the model byte of the QR print command.
 */
public enum QrModel {
    QR_MODEL_1(0x01),
    QR_MODEL_2(0x02);
    
    private int mValue;
    
    QrModel(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
