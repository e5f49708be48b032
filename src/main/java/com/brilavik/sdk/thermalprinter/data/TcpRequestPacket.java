package com.brilavik.sdk.thermalprinter.data;

/**
 * Request packet for the printer's network protocol (UDP discovery and the TCP status port). It
 * is the 13-byte header the replies also start with: 'S' at byte 0, the packet type at byte 5,
 * the request id at byte 6 and the little-endian packet length at bytes 11-12. A reply carries
 * 0xC1 at byte 5 and echoes the request id.
 */
public class TcpRequestPacket {

    private static final int HEADER_SIZE = 13;
    private static final byte TYPE_REQUEST = 0x41;

    private final byte mRequestId;

    public TcpRequestPacket(byte requestId) {
        mRequestId = requestId;
    }

    public byte[] getPacketData() {
        byte[] packet = new byte[HEADER_SIZE];
        packet[0] = 'S';
        packet[5] = TYPE_REQUEST;
        packet[6] = mRequestId;
        packet[11] = (byte) (HEADER_SIZE & 0xFF);
        packet[12] = (byte) (HEADER_SIZE >> 8);
        return packet;
    }
}
