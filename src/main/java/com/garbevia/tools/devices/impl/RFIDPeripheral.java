/*
 * On open, finds the reader's CCID interface and its two bulk endpoints, then talks to it in CCID
 * messages. Every command goes through transceive, which builds the 10-byte header, writes it on
 * bulk-out and waits on bulk-in for the answer. A polling thread asks for the slot status every
 * 250 ms and, when a card appears, powers it and sends the Get Data APDU to read the UID. The
 * connection fields are shared by the caller's thread and the polling thread, so the methods that
 * use them lock the instance. Order: setUsbDevice, then init, then startAutoPICCPolling; close
 * stops polling first.
 */
package com.garbevia.tools.devices.impl;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.garbevia.tools.devices.FCSDeviceManager;
import com.garbevia.tools.devices.FCSPeripheral;

import java.util.Arrays;

/**
 * Driver for ACS USB RFID readers, spoken to as a CCID device over its bulk endpoints.
 * <p>
 * While auto PICC polling runs, the UID of each card (wristband) laid on the reader is broadcast
 * once as {@link FCSDeviceManager#BROADCAST_TAG_READ}, with the UID as upper-case hex in
 * {@link FCSDeviceManager#EXTRA_TAG_UID}. Opening and closing the reader broadcast
 * {@link FCSDeviceManager#BROADCAST_RFID_READER_CHANGED_STATUS}.
 */
public class RFIDPeripheral extends FCSPeripheral {

    private static final String TAG = RFIDPeripheral.class.getName();
    /**
     * isUsbDevice compares this vendor id alone, so any product of that vendor counts as the
     * reader.
     */
    private static final int VENDOR_ID = 0x072F;
    // CCID message types
    private static final int PC_TO_RDR_ICC_POWER_ON = 0x62;
    private static final int PC_TO_RDR_GET_SLOT_STATUS = 0x65;
    private static final int PC_TO_RDR_ESCAPE = 0x6B;
    private static final int PC_TO_RDR_XFR_BLOCK = 0x6F;
    /**
     * Every CCID message, in either direction, starts with this header: type, a 4-byte
     * little-endian data length, slot, sequence number and three message-specific bytes. The data
     * follows it.
     */
    private static final int CCID_HEADER_LENGTH = 10;
    /**
     * Value of the two low bits of the status byte (index 7) when the slot holds no card. 0 and 1
     * both mean a card is present.
     */
    private static final int ICC_NOT_PRESENT = 2;
    // Get Data APDU: UID of the card in the field
    private static final byte[] GET_UID = {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};
    // Automatic PICC polling escape command; its last byte is the polling setting
    private static final byte[] AUTO_PICC_POLLING = {(byte) 0xE0, 0x00, 0x00, 0x23, 0x01, 0x00};
    // Polling on, card activated when found, 250 ms interval
    private static final byte AUTO_PICC_POLLING_ON = 0x09;
    private static final byte AUTO_PICC_POLLING_OFF = 0x00;
    /**
     * Each bulk transfer waits at most one second, so an answer that asks for time extensions
     * several times can take several such waits.
     */
    private static final int TRANSFER_TIMEOUT_MS = 1000;
    /**
     * A card is noticed at most one interval after it is laid down, plus the time the transfers
     * take.
     */
    private static final int POLL_INTERVAL_MS = 250;
    /**
     * Static because isConnected is static, so the flag is shared by every instance. Volatile so
     * the polling thread and callers see each write straight away.
     */
    private static volatile boolean connected;

    private final Context mContext;
    private final UsbManager mUsbManager;
    /**
     * Set by setUsbDevice; open does nothing while it is null.
     */
    private UsbDevice usbDevice;
    /**
     * Non-null exactly while the device is open with its interface claimed. open,
     * startAutoPICCPolling and transceive each treat null as closed.
     */
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint bulkIn;
    private UsbEndpoint bulkOut;
    /**
     * CCID sequence number for the next command. The byte wraps from 127 to -128, which goes out
     * as 0x80, so on the wire it counts 0 to 255 and starts again.
     */
    private byte sequence;
    /**
     * Non-null while polling runs, which is how startAutoPICCPolling refuses to start a second
     * thread.
     */
    private Thread pollingThread;

    public RFIDPeripheral(Context context, UsbManager usbManager) {
        mContext = context;
        mUsbManager = usbManager;
    }

    /**
     * Is the RFID reader open.
     */
    public static boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isUsbDevice(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == VENDOR_ID;
    }

    /**
     * Sets the attached reader that init opens.
     */
    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public void init() {
        // Uses the UsbManager given to the constructor.
        open(mUsbManager);
    }

    @Override
    public synchronized void open(UsbManager manager) {
        // If the device is already open, or no device is set, nothing happens, so a second open
        // keeps the first connection.
        if (connection != null || usbDevice == null) {
            return;
        }
        UsbInterface ccidInterface = null;
        // The loop stops at the first interface of the smart-card (CCID) class.
        for (int i = 0; i < usbDevice.getInterfaceCount() && ccidInterface == null; i++) {
            if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID) {
                ccidInterface = usbDevice.getInterface(i);
            }
        }
        if (ccidInterface == null) {
            Log.w(TAG, "No CCID interface on " + usbDevice.getDeviceName());
            return;
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < ccidInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = ccidInterface.getEndpoint(i);
            // Interrupt and control endpoints are skipped. If one direction has several bulk
            // endpoints, the last one found is used.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        // The device is only opened when both bulk endpoints exist; otherwise this takes the same
        // logged exit as a failed open.
        UsbDeviceConnection deviceConnection = in != null && out != null ? manager.openDevice(usbDevice) : null;
        if (deviceConnection == null) {
            Log.w(TAG, "Unable to open " + usbDevice.getDeviceName());
            return;
        }
        // force true detaches a kernel driver bound to the interface. If claiming fails anyway,
        // the new connection is closed so nothing stays open while connection is null.
        if (!deviceConnection.claimInterface(ccidInterface, true)) {
            Log.w(TAG, "Unable to claim the interface of " + usbDevice.getDeviceName());
            deviceConnection.close();
            return;
        }
        // Fields are assigned only after every step has succeeded, so a failed open leaves the
        // object as it was and a later open can try again.
        connection = deviceConnection;
        usbInterface = ccidInterface;
        bulkIn = in;
        bulkOut = out;
        connected = true;
        broadcastStatusChanged();
    }

    @Override
    public synchronized void close() {
        // Polling is told to stop before the connection goes. Once connection is null, any further
        // transceive from that thread returns null at once.
        stopPollingThread();
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        // Broadcasts only on a real change, so closing a reader that never opened sends nothing.
        if (connected) {
            connected = false;
            broadcastStatusChanged();
        }
    }

    /**
     * Closes and opens the reader again, then restarts polling if asked to.
     */
    public void reboot(boolean startRFIDAntenna) {
        close();
        init();
        // close stopped any thread that was running, so polling resumes only when asked for here.
        if (startRFIDAntenna) {
            startAutoPICCPolling();
        }
    }

    public synchronized void startAutoPICCPolling() {
        // Needs an open connection, and a second call while polling runs does nothing.
        if (connection == null || pollingThread != null) {
            return;
        }
        // The reader is switched to auto polling before the thread starts. A refused setting is
        // only logged, and the thread starts anyway.
        setAutoPICCPolling(AUTO_PICC_POLLING_ON);
        pollingThread = new Thread(this::poll, "RFIDPeripheral-polling");
        pollingThread.start();
    }

    public synchronized void stopAutoPICCPolling() {
        if (pollingThread == null) {
            return;
        }
        stopPollingThread();
        // With the lights kept on, the reader goes on polling by itself (antenna and LED stay on)
        if (!FCSDeviceManager.isKeepACSLightsOn()) {
            setAutoPICCPolling(AUTO_PICC_POLLING_OFF);
        }
    }

    /**
     * Only asks the thread to end: the interrupt wakes it from its sleep or fails its loop test.
     * The field is cleared at once without waiting for the thread to finish.
     */
    private void stopPollingThread() {
        if (pollingThread != null) {
            pollingThread.interrupt();
            pollingThread = null;
        }
    }

    private void setAutoPICCPolling(byte setting) {
        // The template is cloned so the shared constant keeps its last byte; with
        // AUTO_PICC_POLLING_ON, for example, only the copy ends in 0x09.
        byte[] command = AUTO_PICC_POLLING.clone();
        command[command.length - 1] = setting;
        // null covers both a failed transfer and an answer with a failed command status.
        if (transceive(PC_TO_RDR_ESCAPE, command) == null) {
            Log.w(TAG, "Auto PICC polling setting " + setting + " not accepted");
        }
    }

    /**
     * Runs on the polling thread: reads the UID of each card that comes into the field.
     */
    private void poll() {
        // cardRead is true once the card now in the field has been broadcast. It is cleared when a
        // check finds no card, so laying the same card down again broadcasts it again.
        boolean cardRead = false;
        while (!Thread.currentThread().isInterrupted()) {
            // An empty Get Slot Status message. A failed check counts as no card and so also
            // clears cardRead.
            byte[] status = transceive(PC_TO_RDR_GET_SLOT_STATUS, new byte[0]);
            boolean present = status != null && (status[7] & 0x03) != ICC_NOT_PRESENT;
            if (!present) {
                cardRead = false;
            } else if (!cardRead) {
                String uid = readUid();
                if (uid != null) {
                    cardRead = true;
                    broadcastTagRead(uid);
                }
            }
            // An interrupt during the sleep ends the thread here. One that arrives while a
            // transfer runs is caught by the loop test.
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private String readUid() {
        // The card is powered first. Only the success of that answer matters; its data (the card's
        // ATR) is not used.
        if (transceive(PC_TO_RDR_ICC_POWER_ON, new byte[0]) == null) {
            return null;
        }
        byte[] response = transceive(PC_TO_RDR_XFR_BLOCK, GET_UID);
        if (response == null) {
            return null;
        }
        // The CCID length field is little-endian from byte 1. Only its two low bytes are read,
        // which is enough for the short answers here.
        int dataLength = (response[1] & 0xFF) | (response[2] & 0xFF) << 8;
        // Capping end at the received length keeps a length field larger than the answer from
        // reading past the array. Example: a 7-byte UID gives dataLength 9 and end 19, with the
        // UID in bytes 10 to 16, making 14 hex characters.
        int end = Math.min(CCID_HEADER_LENGTH + dataLength, response.length);
        // The UID is followed by the status word 90 00
        if (end - CCID_HEADER_LENGTH <= 2 || response[end - 2] != (byte) 0x90 || response[end - 1] != 0x00) {
            return null;
        }
        StringBuilder uid = new StringBuilder();
        for (int i = CCID_HEADER_LENGTH; i < end - 2; i++) {
            // & 0xFF keeps negative bytes as two digits, so (byte) 0xA1 becomes "A1".
            uid.append(String.format("%02X", response[i] & 0xFF));
        }
        return uid.toString();
    }

    /**
     * Sends one CCID command to slot 0 and returns the reader's whole answer, or null when the
     * transfer or the command failed.
     */
    private synchronized byte[] transceive(int messageType, byte[] data) {
        // After close this returns null at once, and the polling loop reads that as no card.
        if (connection == null) {
            return null;
        }
        // Example: GET_UID (5 bytes) in an XfrBlock makes a 15-byte message: 0x6F, then 0x05 and
        // zeros for the length, slot 0, the sequence number at byte 6, and the APDU from byte 10.
        byte[] command = new byte[CCID_HEADER_LENGTH + data.length];
        command[0] = (byte) messageType;
        // Only bytes 1 and 2 of the length are written; bytes 3 and 4 stay 0, which holds for data
        // under 65536 bytes. Byte 5, the slot, and bytes 7 to 9 also stay 0.
        command[1] = (byte) data.length;
        command[2] = (byte) (data.length >> 8);
        command[6] = sequence++;
        System.arraycopy(data, 0, command, CCID_HEADER_LENGTH, data.length);
        // bulkTransfer returns -1 on error or timeout, so a short write and a failed write both
        // give null.
        if (connection.bulkTransfer(bulkOut, command, command.length, TRANSFER_TIMEOUT_MS) != command.length) {
            return null;
        }
        // At least 512 bytes, so a whole answer can be read in one transfer.
        byte[] response = new byte[Math.max(bulkIn.getMaxPacketSize(), 512)];
        int length;
        do {
            length = connection.bulkTransfer(bulkIn, response, response.length, TRANSFER_TIMEOUT_MS);
            // A time extension request is followed by the real answer
        } while (length >= CCID_HEADER_LENGTH && (response[7] & 0xC0) == 0x80);
        // In byte 7 the top two bits are the command status, and any value other than 0 (done)
        // means failure here. Fewer than 10 bytes, including -1, also fails.
        if (length < CCID_HEADER_LENGTH || (response[7] & 0xC0) != 0) {
            return null;
        }
        // The copy is cut to the received length, so callers see only this answer.
        return Arrays.copyOf(response, length);
    }

    private void broadcastTagRead(String uid) {
        Log.d(TAG, "Tag read: " + uid);
        Intent intent = new Intent(FCSDeviceManager.BROADCAST_TAG_READ);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(FCSDeviceManager.EXTRA_TAG_UID, uid);
        // Called from the polling thread. Receivers registered without a handler still run on the
        // main thread.
        mContext.sendBroadcast(intent);
    }

    private void broadcastStatusChanged() {
        Intent intent = new Intent(FCSDeviceManager.BROADCAST_RFID_READER_CHANGED_STATUS);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
