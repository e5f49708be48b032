package com.garbevia.bestring.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Single source of truth for the three server hostnames the indicator checks
 * dependent-server health against.
 *
 * Resolved from {@code R.string.server_pos_services_url},
 * {@code R.string.server_order_handler_url}, and
 * {@code R.string.server_cashless_url}.
 */
public final class NetworkMonitoredHosts {

    private static final String TAG = NetworkMonitoredHosts.class.getSimpleName();

    /** A monitored host:port pair. Port defaults to the scheme default (443 for https, else 80). */
    public static final class HostAndPort {
        public final String host;
        public final int port;

        public HostAndPort(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }

    private NetworkMonitoredHosts() { }

    /**
     * Returns the list of monitored servers parsed from the configured URLs, in stable
     * order. URLs that fail to parse are skipped.
     */
    public static List<HostAndPort> getMonitoredServers(Context ctx) {
        List<HostAndPort> result = new ArrayList<>(3);
        addIfParsed(result, ctx.getString(R.string.server_pos_services_url));
        addIfParsed(result, ctx.getString(R.string.server_order_handler_url));
        addIfParsed(result, ctx.getString(R.string.server_cashless_url));
        return Collections.unmodifiableList(result);
    }

    /**
     * Convenience accessor — hostnames only, deduplicated.
     */
    public static Set<String> getMonitoredHostnames(Context ctx) {
        Set<String> hosts = new LinkedHashSet<>();
        for (HostAndPort hp : getMonitoredServers(ctx)) {
            hosts.add(hp.host);
        }
        return Collections.unmodifiableSet(hosts);
    }

    private static void addIfParsed(List<HostAndPort> result,
                                    String urlStr) {
        // Null, unparsable or hostless URLs are skipped, so fewer than three entries may be
        // returned.
        if (urlStr == null) return;
        try {
            URL url = new URL(urlStr.trim());
            String host = url.getHost();
            if (host == null || host.isEmpty()) return;
            int port = url.getPort();
            // -1 means the URL had no explicit port.
            if (port == -1) {
                port = "https".equalsIgnoreCase(url.getProtocol()) ? 443 : 80;
            }
            result.add(new HostAndPort(host, port));
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse monitored URL: " + urlStr, e);
        }
    }
}
