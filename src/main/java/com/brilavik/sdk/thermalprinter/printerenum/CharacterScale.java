/*
 * Maps each vertical and horizontal character magnification pair to one code byte, read back
 * through getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Enum for value of character scale
 */
public enum CharacterScale {
    /**
     * In every constant the low nibble is the vertical factor minus one and the high nibble the
     * horizontal factor minus one; for example VARTICAL_4_HORIZONTAL_6 is 0x53, low 3 giving 4 and
     * high 5 giving 6.
     */
    VARTICAL_1_HORIZONTAL_1(0x00),
    VARTICAL_1_HORIZONTAL_2(0x10),
    VARTICAL_1_HORIZONTAL_3(0x20),
    VARTICAL_1_HORIZONTAL_4(0x30),
    VARTICAL_2_HORIZONTAL_1(0x01),
    VARTICAL_2_HORIZONTAL_2(0x11),
    VARTICAL_2_HORIZONTAL_3(0x21),
    VARTICAL_2_HORIZONTAL_4(0x31),
    VARTICAL_2_HORIZONTAL_6(0x51),
    VARTICAL_3_HORIZONTAL_1(0x02),
    VARTICAL_3_HORIZONTAL_2(0x12),
    VARTICAL_3_HORIZONTAL_3(0x22),
    VARTICAL_3_HORIZONTAL_4(0x32),
    VARTICAL_4_HORIZONTAL_1(0x03),
    VARTICAL_4_HORIZONTAL_2(0x13),
    VARTICAL_4_HORIZONTAL_3(0x23),
    VARTICAL_4_HORIZONTAL_4(0x33),
    VARTICAL_4_HORIZONTAL_6(0x53),
    VARTICAL_4_HORIZONTAL_8(0x73),
    VARTICAL_6_HORIZONTAL_2(0x15),
    VARTICAL_6_HORIZONTAL_4(0x35),
    VARTICAL_6_HORIZONTAL_6(0x55),
    VARTICAL_6_HORIZONTAL_8(0x75),
    VARTICAL_8_HORIZONTAL_4(0x37),
    VARTICAL_8_HORIZONTAL_6(0x57),
    VARTICAL_8_HORIZONTAL_8(0x77);
    
    private int mValue;
    
    CharacterScale(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
}
