package standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Stands in for the USB wristband (RFID) reader, an ACS contactless CCID reader (a device). Plugged into the
 * tablet's USB port (AppHost) it shows Android the reader's vendor id and a CCID interface with bulk in and out
 * endpoints. As the shadow of the connections the app opens (robolectric.properties names it; Robolectric's own
 * one cannot answer a bulk-in transfer), it answers each CCID message sent to the reader's bulk-out endpoint on
 * its bulk-in endpoint as such a reader does: slot status (a tag in the field or not), ICC power on (the tag's
 * ATR), the escape that sets automatic PICC polling (echoed), and the Get UID APDU (the UID of the wristband
 * lying on the reader, then 90 00). Transfers to other devices go to Robolectric's shadow.
 */
@Implements(UsbDeviceConnection.class)
public class StandInWristbandReader extends ShadowUsbDeviceConnection {

    /** ATR of a contactless storage card (PC/SC part 3), as the reader builds it for an NFC wristband. */
    private static final byte[] ATR = hex("3B8F8001804F0CA0000003060300030000000068");
    private static final byte[] PICC_POLLING = hex("E0000023");

    private static UsbDevice device;
    private static volatile byte[] tag;
    private static volatile boolean uidRead;
    private static volatile byte polling = (byte) 0x8B;

    @RealObject private UsbDeviceConnection connection;
    private byte[] answer;

    /** The reader as Android lists it once it is plugged in; it starts with no wristband on it. */
    public static UsbDevice plug() {
        UsbInterface ccid = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 100);
        configuration.setInterfaces(new UsbInterface[] {ccid});
        device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/003");
        ReflectionHelpers.setField(device, "mVendorId", 0x072F);
        ReflectionHelpers.setField(device, "mProductId", 0x223B);
        ReflectionHelpers.setField(device, "mConfigurations", new UsbConfiguration[] {configuration});
        lay(null);
        polling = (byte) 0x8B;
        return device;
    }

    /** Lays a wristband with this UID (hex) on the reader, or takes it off (null). */
    public static void lay(String uid) {
        uidRead = false;
        tag = uid == null ? null : hex(uid);
    }

    /** Whether the reader has been asked for the UID of the wristband on it since it was laid there. */
    public static boolean uidRead() {
        return uidRead;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbDevice to = ReflectionHelpers.getField(connection, "mDevice");
        if (to == null || to.getVendorId() != 0x072F) return super.bulkTransfer(endpoint, buffer, length, timeout);
        if (to != device) return -1; // that reader was unplugged (or belonged to an earlier run)
        synchronized (this) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                answer = answer(Arrays.copyOf(buffer, length));
                return length;
            }
            // A real bulk-in read with nothing queued waits out its timeout before returning -1;
            // here it returns -1 at once, and the timeout argument is used only when the transfer
            // is handed to Robolectric's shadow.
            if (answer == null) return -1; // nothing asked: the transfer times out
            int n = Math.min(answer.length, length);
            System.arraycopy(answer, 0, buffer, 0, n);
            answer = null;
            return n;
        }
    }

    /** The reader's answer to one CCID message: a 10-byte header (type, length, slot, sequence, status, error) and data. */
    private static byte[] answer(byte[] message) {
        byte[] uid = tag;
        boolean present = uid != null && (polling & 0x01) != 0;
        int icc = present ? 0 : 2;
        byte[] data = Arrays.copyOfRange(message, 10, message.length);
        switch (message[0]) {
            case 0x65: // PC_to_RDR_GetSlotStatus
                return header(0x81, message, icc, new byte[0]);
            case 0x62: // PC_to_RDR_IccPowerOn
                return present ? header(0x80, message, 0, ATR) : failed(0x80, message, icc);
            case 0x6B: // PC_to_RDR_Escape: E0 00 00 23 <len> [setting] reads or sets automatic PICC polling
                if (data.length < 5 || !Arrays.equals(Arrays.copyOf(data, 4), PICC_POLLING)) return failed(0x83, message, icc);
                if (data[4] == 1 && data.length > 5) polling = data[5];
                return header(0x83, message, icc, new byte[] {(byte) 0xE1, 0, 0, 0, 1, polling});
            case 0x6F: // PC_to_RDR_XfrBlock: the Get Data APDU FF CA 00 00 answers the UID
                if (!present) return failed(0x80, message, icc);
                // Only the class, INS and P1 bytes are checked: P2 and the Le byte are never read,
                // so the whole UID comes back whatever length Le asks for, and any other Get Data,
                // such as FF CA 01 00, which PC/SC readers answer with the card's historical
                // bytes, gets 6A 81 here.
                if (data.length < 4 || data[0] != (byte) 0xFF || data[1] != (byte) 0xCA || data[2] != 0) {
                    return header(0x80, message, 0, new byte[] {0x6A, (byte) 0x81});
                }
                byte[] reply = Arrays.copyOf(uid, uid.length + 2);
                reply[uid.length] = (byte) 0x90;
                uidRead = true;
                return header(0x80, message, 0, reply);
            default: // command not supported
                return failed(0x81, message, icc);
        }
    }

    private static byte[] failed(int type, byte[] message, int icc) {
        byte[] answer = header(type, message, 0x40 | icc, new byte[0]);
        answer[8] = (byte) (icc == 2 ? 0xFE : 0x00); // ICC_MUTE without a card
        return answer;
    }

    private static byte[] header(int type, byte[] message, int status, byte[] data) {
        byte[] answer = new byte[10 + data.length];
        answer[0] = (byte) type;
        answer[1] = (byte) data.length;
        answer[2] = (byte) (data.length >> 8);
        answer[5] = message[5];
        answer[6] = message[6];
        answer[7] = (byte) status;
        System.arraycopy(data, 0, answer, 10, data.length);
        return answer;
    }

    private static byte[] hex(String hex) {
        return java.util.HexFormat.of().parseHex(hex);
    }
}
