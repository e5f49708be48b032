package com.garbevia.bestring.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Actively probes DNS and TCP reachability with a wall-clock budget; every
 * call returns within roughly {@code timeoutMs}.
 *
 * <ul>
 *   <li>DNS: {@link InetAddress#getByName} is run on a worker thread so we
 *       can join with a timeout.</li>
 *   <li>TCP: after connect succeeds we do a tiny {@code read()} bounded by
 *       {@link #VERIFY_READ_TIMEOUT_MS}. An immediate EOF means the peer
 *       accepted then closed, which we surface as failure. A timeout there is
 *       treated as success.</li>
 * </ul>
 */
public final class NetworkProbe {

    /**
     * Short enough to keep the total probe near timeoutMs; long enough that an immediate close is
     * seen as EOF rather than a timeout.
     */
    private static final int VERIFY_READ_TIMEOUT_MS = 200;

    private NetworkProbe() {}

    /**
     * Immutable outcome. exceptionClass and exceptionMessage are null on success, and latencyMs is
     * measured from the start of the call.
     */
    public static final class ProbeResult {
        public final boolean success;
        public final long latencyMs;
        public final String exceptionClass;
        public final String exceptionMessage;

        public ProbeResult(boolean success, long latencyMs,
                           String exceptionClass, String exceptionMessage) {
            this.success = success;
            this.latencyMs = latencyMs;
            this.exceptionClass = exceptionClass;
            this.exceptionMessage = exceptionMessage;
        }
    }

    /**
     * Resolves {@code host} with a strict wall-clock timeout.
     */
    public static ProbeResult dns(final String host, int timeoutMs) {
        final long start = System.currentTimeMillis();
        final AtomicReference<ProbeResult> out = new AtomicReference<>();

        // The lookup has no timeout of its own, so it runs here and the caller only waits up to
        // timeoutMs for it.
        Thread worker = new Thread(() -> {
            try {
                InetAddress.getByName(host);
                out.set(new ProbeResult(true,
                        System.currentTimeMillis() - start, null, null));
            } catch (Exception e) {
                out.set(new ProbeResult(false,
                        System.currentTimeMillis() - start,
                        e.getClass().getName(), e.getMessage()));
            }
        }, "DnsProbe-" + host);
        // A lookup that is still blocked after the caller gives up must not keep the process
        // alive.
        worker.setDaemon(true);
        worker.start();

        try {
            // A timeoutMs of zero makes join wait without limit, so the timeout result is then
            // never reached.
            worker.join(timeoutMs);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it; the result is then
            // whatever the worker has stored so far.
            Thread.currentThread().interrupt();
        }

        // A null value means the worker has not finished yet. Its later set is discarded, and the
        // lookup may still complete in the background.
        ProbeResult r = out.get();
        if (r != null) return r;
        return new ProbeResult(false,
                System.currentTimeMillis() - start,
                "DnsTimeout",
                "DNS lookup exceeded " + timeoutMs + "ms");
    }

    /**
     * Opens a TCP connection to {@code host:port} with {@code timeoutMs}.
     * After connect, does a brief read probe so an
     * "accept → immediate close" is detected as failure instead of success.
     */
    public static ProbeResult tcp(String host, int port, int timeoutMs) {
        final long start = System.currentTimeMillis();
        Socket s = null;
        try {
            s = new Socket();
            // The name is resolved within timeoutMs first, and the connect gets what is left.
            ProbeResult lookup = dns(host, timeoutMs);
            if (!lookup.success) return lookup;
            int left = timeoutMs == 0 ? 0
                    : (int) Math.max(1, timeoutMs - (System.currentTimeMillis() - start));
            s.connect(new InetSocketAddress(host, port), left);
            // Set only after connect, so this bounds just the verification read and not the
            // connect. Worst case is about timeoutMs + 200.
            s.setSoTimeout(VERIFY_READ_TIMEOUT_MS);
            try {
                int b = s.getInputStream().read();
                if (b == -1) {
                    return new ProbeResult(false,
                            System.currentTimeMillis() - start,
                            "EarlyEOF",
                            "Connection closed immediately after accept");
                }
                // unexpected byte — still proof of upstream responsiveness
                return new ProbeResult(true,
                        System.currentTimeMillis() - start, null, null);
            } catch (SocketTimeoutException expected) {
                // normal: remote didn't speak first — connection is live
                return new ProbeResult(true,
                        System.currentTimeMillis() - start, null, null);
            }
        } catch (Exception e) {
            // This also catches a read error such as a reset, or an out-of-range port thrown by
            // InetSocketAddress.
            return new ProbeResult(false,
                    System.currentTimeMillis() - start,
                    e.getClass().getName(), e.getMessage());
        } finally {
            // Runs on every return path, including the success returns, so the probe never leaves
            // the socket open.
            if (s != null) {
                try { s.close(); } catch (IOException ignored) {}
            }
        }
    }
}
