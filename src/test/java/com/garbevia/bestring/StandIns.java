/*
 * Starts the back-end server and receipt printer together on fixed local ports, retrying while
 * another run still holds them. It then makes HTTPS in this JVM trust the certificate the server's
 * storage creates when it starts. Before any of this it makes sure a CUPS queue named kitchen
 * exists. Tests call start once and close it in teardown, reading the server's and printer's
 * recorded state through the public fields.
 */
package com.garbevia.bestring;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.StandInPrinter;
import standin.StandInServer;

/**
 * The stand-ins a run talks to: the back-end server (with the cloud storage of the update download)
 * and the receipt printer, on 127.0.0.1.
 */
public class StandIns implements AutoCloseable {

    public final StandInServer server;
    public final StandInPrinter printer;

    /**
     * Private, so instances come only from start with both parts already running.
     */
    private StandIns(StandInServer server, StandInPrinter printer) {
        this.server = server;
        this.printer = printer;
    }

    public static StandIns start() throws Exception {
        // The CUPS check runs first, so a failing setup script aborts before any port is bound.
        startCups();
        // the ports are fixed: another run on this machine may still hold them for a while
        for (int attempt = 0; ; attempt++) {
            // Fresh instances on each attempt, because the ones from a failed attempt have been
            // closed.
            StandInServer server = new StandInServer();
            StandInPrinter printer = new StandInPrinter();
            try {
                server.start();
                printer.start();
                // Must follow server.start, since the storage certificate is made when the server
                // starts.
                trust(server.storage.certificate());
                return new StandIns(server, printer);
            } catch (java.net.BindException e) {
                // Both parts are closed to free whichever port did bind; attempts 0 to 300 with a
                // second's sleep between them allow about five minutes before the BindException is
                // rethrown.
                printer.close();
                server.stop();
                if (attempt == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** The device trusts the stand-in storage's certificate (made at its start) for HTTPS, as a CA it knows. */
    private static void trust(X509Certificate certificate) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, which must be loaded before an entry can be
        // set.
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // Replaces the default factory for every later HttpsURLConnection in this JVM, which then
        // trusts this certificate alone.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Kitchen and bar tickets go to CUPS: .ci/cups installs and starts it where the queue "kitchen" is missing. */
    private static void startCups() throws Exception {
        int rc;
        try {
            // lpstat exits 0 only when the kitchen queue exists; its output and merged errors are
            // discarded so the check prints nothing.
            rc = new ProcessBuilder("lpstat", "-p", "kitchen").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        } catch (java.io.IOException e) {
            rc = -1; // no CUPS client
        }
        // The setup script runs when the queue is missing or the client cannot start, and a
        // non-zero exit from it fails the run.
        if (rc != 0 && new ProcessBuilder("bash", ".ci/cups").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException(".ci/cups failed");
        }
    }

    @Override
    public void close() {
        // The printer is closed before the server, the reverse of the order start brings them up.
        printer.close();
        server.stop();
    }
}
