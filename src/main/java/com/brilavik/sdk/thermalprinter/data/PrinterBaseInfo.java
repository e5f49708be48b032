package com.brilavik.sdk.thermalprinter.data;

import java.nio.charset.StandardCharsets;

/**
 * Body of a discovery reply (128 bytes after the 13-byte header): the model name as NUL-padded
 * ASCII in bytes 0-31, the MAC address in bytes 32-37 and the IPv4 address in bytes 38-41. A
 * field the printer left empty (all zero) reads as null.
 */
public class PrinterBaseInfo {

    private static final int MODEL_NAME_OFFSET = 0;
    private static final int MODEL_NAME_SIZE = 32;
    private static final int MAC_ADDRESS_OFFSET = 32;
    private static final int MAC_ADDRESS_SIZE = 6;
    private static final int IP_ADDRESS_OFFSET = 38;
    private static final int IP_ADDRESS_SIZE = 4;

    private final byte[] mData;

    public PrinterBaseInfo(byte[] data) {
        mData = data.clone();
    }

    public String getModelName() {
        int length = 0;
        while (length < MODEL_NAME_SIZE && mData[MODEL_NAME_OFFSET + length] != 0) {
            length++;
        }
        if (length == 0) {
            return null;
        }
        return new String(mData, MODEL_NAME_OFFSET, length, StandardCharsets.US_ASCII);
    }

    public String getMacAddress() {
        if (isEmpty(MAC_ADDRESS_OFFSET, MAC_ADDRESS_SIZE)) {
            return null;
        }
        StringBuilder macAddress = new StringBuilder();
        for (int i = 0; i < MAC_ADDRESS_SIZE; i++) {
            if (i > 0) {
                macAddress.append(':');
            }
            macAddress.append(String.format("%02X", mData[MAC_ADDRESS_OFFSET + i] & 0xFF));
        }
        return macAddress.toString();
    }

    public String getIpAddress() {
        if (isEmpty(IP_ADDRESS_OFFSET, IP_ADDRESS_SIZE)) {
            return null;
        }
        StringBuilder ipAddress = new StringBuilder();
        for (int i = 0; i < IP_ADDRESS_SIZE; i++) {
            if (i > 0) {
                ipAddress.append('.');
            }
            ipAddress.append(mData[IP_ADDRESS_OFFSET + i] & 0xFF);
        }
        return ipAddress.toString();
    }

    private boolean isEmpty(int offset, int size) {
        for (int i = offset; i < offset + size; i++) {
            if (mData[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
