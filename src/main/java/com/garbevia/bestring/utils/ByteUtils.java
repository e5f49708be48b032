/*
 * Hex string helpers: one renders the first length bytes as uppercase two-digit hex, and the other
 * reverses a hex string byte by byte.
 */
package com.garbevia.bestring.utils;

public class ByteUtils {

    public static String byteArrayToHexString(byte[] buffer, int length) {
        String bufferString = "";
        for (int i = 0; i < length; i++) {
            String hexChar = Integer.toHexString(buffer[i] & 0xFF);
            if (hexChar.length() == 1) {
                hexChar = "0" + hexChar;
            }
            bufferString += hexChar.toUpperCase();
        }
        return bufferString;
    }

    public static String reverseByteString(String str) {
        if(str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Steps back two characters at a time, e.g. "A1B2C3" becomes "C3B2A1". A null input gives
        // an empty string.
        for(int i= str.length(); i > 0; i = i - 2) {
            sb.append(str.substring(i - 2, i));
        }
        return sb.toString().toUpperCase();
    }
}
