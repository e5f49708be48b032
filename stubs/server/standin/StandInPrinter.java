// Stands in for the network receipt printer: the Seiko printer that the com.brilavik thermal
// printer code drives (UDP discovery and TCP status on port 26100, print data on port 9100) and
// the Star printer that stario 2.10.1 drives (UDP query on port 22222, print data on port 9100,
// status on port 9101). Written from the bytes that code sends and the replies it parses.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A receipt printer on 127.0.0.1. The ports are the ones the printer code has fixed: print data
 * on TCP 9100 for both brands, Seiko discovery (UDP, any address so that the broadcast reaches
 * it) and status (TCP) on 26100, Star query on UDP 22222 and Star status on TCP 9101. A print
 * connection is Star when its first byte is the NUL that stario writes before each status read,
 * and Seiko otherwise (the Seiko code starts with ESC @, or with data after a reconnect).
 *
 * When online it answers as a printer that is online with paper and the cover closed. Switched
 * offline it is powered off: every port is closed, so the Seiko code fails with "Failed to
 * connect." and stario gets no answer to its query.
 */
public class StandInPrinter implements Closeable {

    public static final String HOST = "127.0.0.1";
    public static final int PRINT_PORT = 9100;
    public static final int STAR_STATUS_PORT = 9101;
    public static final int SEIKO_PORT = 26100;
    public static final int STAR_QUERY_PORT = 22222;

    /** MAC address reported by discovery (a locally administered one). */
    private static final byte[] MAC_ADDRESS = {0x02, 0x00, 0x00, 0x00, 0x00, 0x01};
    /**
     * Discovery on both brands always reports this loopback address and the fixed MAC address
     * above, whatever host the code runs on, where a real printer reports the addresses of its own
     * network interface.
     */
    private static final byte[] IP_ADDRESS = {127, 0, 0, 1};

    private static final int SEIKO_DISCOVERY_ID = 0x88;
    private static final int SEIKO_HEADER_SIZE = 13;
    private static final int SEIKO_INFO_SIZE = 128;
    private static final int SEIKO_STATUS_PACKET_SIZE = 21;
    private static final int SEIKO_SETTINGS_SIZE = 40;

    private final String mSeikoModelName;
    private final List<Closeable> mOpen = new ArrayList<>();
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mRaster = new ByteArrayOutputStream();
    private boolean mOnline;
    private int mRasterRows;
    private int mCuts;
    private int mDrawerKicks;
    private int mEtbCounter;

    /** A Seiko RP-E10 (Seiko model SIIE in the app); Star works whatever the model. */
    public StandInPrinter() {
        this("RP-E10");
    }

    /** seikoModelName is reported by discovery; "RP-D10" makes the app pick the SIID model. */
    public StandInPrinter(String seikoModelName) {
        mSeikoModelName = seikoModelName;
    }

    public synchronized void start() throws IOException {
        setOnline(true);
    }

    public synchronized void setOnline(boolean online) throws IOException {
        if (online == mOnline) {
            return;
        }
        mOnline = online;
        if (!online) {
            closeAll();
            return;
        }
        ServerSocket print = listen(PRINT_PORT);
        ServerSocket seikoStatus = listen(SEIKO_PORT);
        ServerSocket starStatus = listen(STAR_STATUS_PORT);
        DatagramSocket seikoDiscovery = udp(new InetSocketAddress(SEIKO_PORT));
        DatagramSocket starQuery = udp(new InetSocketAddress(STAR_QUERY_PORT));
        thread(() -> acceptLoop(print, this::servePrintConnection));
        thread(() -> acceptLoop(seikoStatus, this::serveSeikoStatus));
        thread(() -> acceptLoop(starStatus, this::serveStarStatus));
        thread(() -> udpLoop(seikoDiscovery, this::seikoDiscoveryReply));
        thread(() -> udpLoop(starQuery, this::starQueryReply));
    }

    @Override
    public synchronized void close() {
        mOnline = false;
        closeAll();
    }

    /** Every byte received on print connections, both brands, in arrival order. */
    public synchronized byte[] received() {
        return mReceived.toByteArray();
    }

    /** Raster lines printed: Seiko "GS v 0" lines and Star "b" lines. */
    public synchronized int rasterRows() {
        return mRasterRows;
    }

    /** The dots of the raster lines printed, line after line (1 bit a dot, leftmost dot in the top bit). */
    public synchronized byte[] raster() {
        return mRaster.toByteArray();
    }

    /** Paper cuts: Seiko "GS V" and Star "ESC d". */
    public synchronized int cuts() {
        return mCuts;
    }

    /** Cash drawer pulses: Seiko "DLE DC4 1" and Star BEL. */
    public synchronized int drawerKicks() {
        return mDrawerKicks;
    }

    public synchronized void clear() {
        mReceived.reset();
        mRaster.reset();
        mRasterRows = 0;
        mCuts = 0;
        mDrawerKicks = 0;
    }

    // ------------------------------------------------------------ print port (9100)

    private void servePrintConnection(Socket socket) throws IOException {
        // Bytes are recorded as they come off the socket, so a byte pushed back is kept once.
        PushbackInputStream in = new PushbackInputStream(new FilterInputStream(socket.getInputStream()) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) {
                    record(new byte[]{(byte) b}, 0, 1);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                if (count > 0) {
                    record(buffer, offset, count);
                }
                return count;
            }
        }, 8);
        OutputStream out = socket.getOutputStream();
        int first = in.read();
        if (first < 0) {
            return;
        }
        in.unread(first);
        if (first == 0x00) {
            serveStar(in);
        } else {
            serveSeiko(in, out);
        }
    }

    /**
     * Seiko print data. Answers the requests that PosPrinter and its models parse: ESC @ with
     * 0xB2, "GS I 1" with the printer id, "DC2 l 0" with the 40 setting bytes and "DC2 q n" with
     * the execution response 0x80 | n. Raster and "GS (" payloads are skipped whole, so their
     * bytes are never read as commands.
     */
    private void serveSeiko(PushbackInputStream in, OutputStream out) throws IOException {
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x1B) {
                int c = in.read();
                if (c == 0x40) {
                    reply(out, new byte[]{(byte) 0xB2});
                } else if (c >= 0) {
                    in.unread(c);
                }
            } else if (b == 0x12) {
                int c = in.read();
                if (c == 0x6C || c == 0x71) {
                    int n = in.read();
                    if (c == 0x6C) {
                        reply(out, seikoNibbleReply(seikoSettings()));
                    } else {
                        reply(out, new byte[]{(byte) (0x80 | (n & 0x0F))});
                    }
                } else if (c >= 0) {
                    in.unread(c);
                }
            } else if (b == 0x1D) {
                serveSeikoGs(in, out);
            } else if (b == 0x10) {
                int c = in.read();
                if (c == 0x14) {
                    if (in.read() == 0x01) {
                        in.read();
                        in.read();
                        synchronized (this) {
                            mDrawerKicks++;
                        }
                    }
                } else if (c >= 0) {
                    in.unread(c);
                }
            }
        }
    }

    private void serveSeikoGs(PushbackInputStream in, OutputStream out) throws IOException {
        int c = in.read();
        if (c == 0x49) {
            if (in.read() == 0x01) {
                // Only two printer ids can come back here, chosen from the model name given to the
                // constructor, where a real printer reports the id of its own hardware.
                int id = "RP-D10".equals(mSeikoModelName) ? 0x1C : 0x1A;
                reply(out, seikoNibbleReply(new byte[]{(byte) id}));
            }
        } else if (c == 0x76) {
            byte[] header = readFully(in, 6);
            int widthBytes = (header[2] & 0xFF) + 256 * (header[3] & 0xFF);
            int rows = (header[4] & 0xFF) + 256 * (header[5] & 0xFF);
            byte[] dots = readFully(in, widthBytes * rows);
            synchronized (this) {
                // Raster dots are only stored and counted for the getters above; nothing is
                // printed, and a real printer would feed paper and could run out or jam.
                mRaster.write(dots, 0, dots.length);
                mRasterRows += rows;
            }
        } else if (c == 0x28) {
            byte[] header = readFully(in, 3);
            readFully(in, (header[1] & 0xFF) + 256 * (header[2] & 0xFF));
        } else if (c == 0x56) {
            int m = in.read();
            if (m == 0x41 || m == 0x42) {
                in.read();
            }
            synchronized (this) {
                mCuts++;
            }
        } else if (c >= 0) {
            in.unread(c);
        }
    }

    /**
     * 40 setting bytes: paper width bits 0x18 of byte 3 give 576 dots, bit 2 of byte 12 says
     * real-time commands are already enabled.
     */
    private static byte[] seikoSettings() {
        byte[] settings = new byte[SEIKO_SETTINGS_SIZE];
        settings[3] = 0x18;
        settings[12] = 0x04;
        return settings;
    }

    /** 0x0E, each byte as two data nibbles (low first) in 0xEn bytes, then 0x00. */
    private static byte[] seikoNibbleReply(byte[] data) {
        byte[] reply = new byte[data.length * 2 + 2];
        reply[0] = 0x0E;
        for (int i = 0; i < data.length; i++) {
            reply[1 + 2 * i] = (byte) (0xE0 | (data[i] & 0x0F));
            reply[2 + 2 * i] = (byte) (0xE0 | ((data[i] >> 4) & 0x0F));
        }
        return reply;
    }

    // ------------------------------------------------------------ Seiko port 26100

    /** UDP discovery: a request with id 0x88 gets the 13-byte header and the 128-byte info. */
    private byte[] seikoDiscoveryReply(byte[] request, int length) {
        if (length < SEIKO_HEADER_SIZE || request[0] != 'S' || (request[6] & 0xFF) != SEIKO_DISCOVERY_ID) {
            return null;
        }
        byte[] reply = seikoHeader(request[6], SEIKO_HEADER_SIZE + SEIKO_INFO_SIZE);
        byte[] name = mSeikoModelName.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, reply, SEIKO_HEADER_SIZE, Math.min(name.length, 31));
        System.arraycopy(MAC_ADDRESS, 0, reply, SEIKO_HEADER_SIZE + 32, 6);
        System.arraycopy(IP_ADDRESS, 0, reply, SEIKO_HEADER_SIZE + 38, 4);
        return reply;
    }

    /**
     * TCP status: each 13-byte request (status id 0, reset id 64) gets a 21-byte packet whose
     * last 8 bytes carry the status word as nibbles; status 0 means no error bit is set.
     */
    private void serveSeikoStatus(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] request = new byte[SEIKO_HEADER_SIZE];
        while (true) {
            try {
                in.readFully(request);
            } catch (IOException e) {
                return;
            }
            byte[] reply = seikoHeader(request[6], SEIKO_STATUS_PACKET_SIZE);
            // Every status reply carries the same all-zero status word, whatever the request id
            // (status or reset) and however much has been printed, so paper out, cover open and
            // other error bits are never reported here, unlike a real Seiko printer, whose bits
            // follow its sensors.
            for (int i = SEIKO_HEADER_SIZE; i < SEIKO_STATUS_PACKET_SIZE; i++) {
                reply[i] = 0x30;
            }
            reply(out, reply);
        }
    }

    private static byte[] seikoHeader(byte requestId, int length) {
        byte[] packet = new byte[length];
        packet[0] = 'S';
        packet[5] = (byte) 0xC1;
        packet[6] = requestId;
        packet[11] = (byte) (length & 0xFF);
        packet[12] = (byte) (length >> 8);
        return packet;
    }

    // ------------------------------------------------------------ Star

    /**
     * Star print data in StarLine mode. ETB counts up the ETB counter, "ESC RS E n" sets it;
     * raster lines ("b n1 n2" in raster mode) are skipped whole. NUL is the filler stario sends
     * before each status read.
     */
    private void serveStar(PushbackInputStream in) throws IOException {
        boolean rasterMode = false;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0x17) {
                synchronized (this) {
                    mEtbCounter = (mEtbCounter + 1) & 0x1F;
                }
            } else if (b == 0x07) {
                synchronized (this) {
                    mDrawerKicks++;
                }
            } else if (b == 0x62 && rasterMode) {
                byte[] size = readFully(in, 2);
                byte[] dots = readFully(in, (size[0] & 0xFF) + 256 * (size[1] & 0xFF));
                synchronized (this) {
                    mRaster.write(dots, 0, dots.length);
                    mRasterRows++;
                }
            } else if (b == 0x1B) {
                int c = in.read();
                if (c == 0x1E) {
                    if (in.read() == 0x45) {
                        int n = in.read();
                        synchronized (this) {
                            mEtbCounter = n & 0x1F;
                        }
                    }
                } else if (c == 0x1D) {
                    readFully(in, 4);
                } else if (c == 0x2A && in.read() == 0x72) {
                    int command = in.read();
                    if (command == 'A' || command == 'B') {
                        rasterMode = command == 'A';
                    } else if (command != 'R' && command != 'C') {
                        while (in.read() > 0) {
                            // parameter digits up to the NUL
                        }
                    }
                } else if (c == 0x64) {
                    in.read();
                    synchronized (this) {
                        mCuts++;
                    }
                } else if (c >= 0) {
                    in.unread(c);
                }
            }
        }
    }

    /**
     * Star status port: the request '2' followed by 50 NULs gets a 9-byte status. Byte 1 has bit
     * 7 set as stario expects on this port, byte 2 bit 3 is the offline bit (clear), byte 5 the
     * paper bits (clear) and byte 7 the ETB counter.
     */
    private void serveStarStatus(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        if (in.read() != '2') {
            return;
        }
        in.readFully(new byte[50]);
        int n;
        synchronized (this) {
            n = mEtbCounter;
        }
        byte[] status = {0x23, (byte) 0x80, 0, 0, 0, 0, 0, (byte) (((n & 0x07) << 1) | ((n & 0x18) << 2)), 0};
        reply(socket.getOutputStream(), status);
    }

    /**
     * UDP query ("STR_BCAST" packet): stario reads the interface name at byte 36 (a name it does
     * not treat specially makes it read status on port 9101), the MAC address at 78, the IP
     * address at 88 and the printer model at 204.
     */
    private byte[] starQueryReply(byte[] request, int length) {
        if (length < 9 || !"STR_BCAST".equals(new String(request, 0, 9, StandardCharsets.US_ASCII))) {
            return null;
        }
        // The reply always names the same fixed interface and model, whatever model was passed to
        // the constructor, where a real Star printer reports its own.
        byte[] reply = new byte[268];
        byte[] interfaceName = "STAND-IN-LAN".getBytes(StandardCharsets.US_ASCII);
        byte[] model = "TSP650 (STR_T-001)".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(interfaceName, 0, reply, 36, interfaceName.length);
        System.arraycopy(MAC_ADDRESS, 0, reply, 78, 6);
        System.arraycopy(IP_ADDRESS, 0, reply, 88, 4);
        System.arraycopy(model, 0, reply, 204, model.length);
        return reply;
    }

    // ------------------------------------------------------------ plumbing

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private interface Datagram {
        byte[] reply(byte[] request, int length);
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
        mOpen.add(serverSocket);
        return serverSocket;
    }

    private DatagramSocket udp(InetSocketAddress address) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(address);
        mOpen.add(socket);
        return socket;
    }

    private void acceptLoop(ServerSocket serverSocket, Connection connection) {
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                mOpen.add(socket);
            }
            thread(() -> {
                try (Socket s = socket) {
                    connection.serve(s);
                } catch (IOException e) {
                    // connection dropped by the client or by switching offline
                }
                synchronized (this) {
                    mOpen.remove(socket);
                }
            });
        }
    }

    private void udpLoop(DatagramSocket socket, Datagram datagram) {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                byte[] reply = datagram.reply(packet.getData(), packet.getLength());
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // a reply that could not be sent; keep listening
            }
        }
    }

    private synchronized void record(byte[] data, int offset, int length) {
        mReceived.write(data, offset, length);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = in.readNBytes(length);
        if (data.length < length) {
            throw new IOException("connection closed in the middle of a command");
        }
        return data;
    }

    private static void reply(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in printer");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void closeAll() {
        for (Closeable closeable : mOpen) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
        mOpen.clear();
    }
}
