/*
 * Builds IPP request bytes by writing into a caller-supplied ByteBuffer at its current position.
 * Callers must call getOperation first, then any getUri or getNameWithoutLanguage attributes, then
 * getEnd; the document data, if any, follows the end tag. The buffer must be large enough, because
 * writing past its limit throws BufferOverflowException. Nothing here grows or flips the buffer,
 * so the caller must flip it or use its position before sending.
 */
package com.garbevia.bestring.printutils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the parts of an IPP/1.1 request header (RFC 8010) into a buffer: the operation header
 * with the operation attributes group, single-valued attributes and the end tag. Each method
 * returns the buffer it wrote to, so calls can be chained.
 */
public class IppTag {

    private static final byte VERSION_MAJOR = 1;
    private static final byte VERSION_MINOR = 1;
    /**
     * Every request carries the same request id, so a response's id cannot tell two requests
     * apart.
     */
    private static final int REQUEST_ID = 1;

    private static final byte OPERATION_ATTRIBUTES_TAG = 0x01;
    private static final byte END_OF_ATTRIBUTES_TAG = 0x03;
    private static final byte NAME_WITHOUT_LANGUAGE_TAG = 0x42;
    private static final byte URI_TAG = 0x45;
    private static final byte CHARSET_TAG = 0x47;
    private static final byte NATURAL_LANGUAGE_TAG = 0x48;

    private static final String CHARSET = "utf-8";
    private static final String NATURAL_LANGUAGE = "en";

    /**
     * Writes version 1.1, the operation id and the request id, then opens the operation
     * attributes group with attributes-charset and attributes-natural-language, which RFC 8011
     * requires as the first two attributes of every request.
     */
    public static ByteBuffer getOperation(ByteBuffer ippBuf, short operationId) {
        ippBuf.put(VERSION_MAJOR);
        ippBuf.put(VERSION_MINOR);
        // putShort and putInt write big-endian as long as the buffer's byte order was not changed,
        // which is the order IPP uses.
        ippBuf.putShort(operationId);
        ippBuf.putInt(REQUEST_ID);
        ippBuf.put(OPERATION_ATTRIBUTES_TAG);
        putAttribute(ippBuf, CHARSET_TAG, "attributes-charset", CHARSET);
        return putAttribute(ippBuf, NATURAL_LANGUAGE_TAG, "attributes-natural-language", NATURAL_LANGUAGE);
    }

    public static ByteBuffer getUri(ByteBuffer ippBuf, String attributeName, String value) {
        // The value is encoded as plain UTF-8 bytes like any other attribute; no URI escaping is
        // applied.
        return putAttribute(ippBuf, URI_TAG, attributeName, value);
    }

    public static ByteBuffer getNameWithoutLanguage(ByteBuffer ippBuf, String attributeName, String value) {
        return putAttribute(ippBuf, NAME_WITHOUT_LANGUAGE_TAG, attributeName, value);
    }

    public static ByteBuffer getEnd(ByteBuffer ippBuf) {
        // Closes the attribute section; no attribute written after this byte belongs to the
        // request header.
        ippBuf.put(END_OF_ATTRIBUTES_TAG);
        return ippBuf;
    }

    /**
     * One attribute with one value: value tag, 2-byte name length, name, 2-byte value length,
     * value (big-endian lengths, as ByteBuffer writes by default).
     */
    private static ByteBuffer putAttribute(ByteBuffer ippBuf, byte valueTag, String name, String value) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
        ippBuf.put(valueTag);
        // Lengths count encoded bytes, not characters: "en" is 2 bytes and "attributes-charset" is
        // 18. The length field holds at most 65535, and the cast keeps only the low 16 bits.
        ippBuf.putShort((short) nameBytes.length);
        ippBuf.put(nameBytes);
        ippBuf.putShort((short) valueBytes.length);
        ippBuf.put(valueBytes);
        return ippBuf;
    }
}
