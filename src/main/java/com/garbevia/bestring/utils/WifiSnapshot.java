/*
 * Holds one reading of the current Wi-Fi connection. All ten fields are set only by the
 * constructor, in parameter order, and are read directly by callers.
 */
package com.garbevia.bestring.utils;

/**
 * Immutable value object holding the details of the current Wi-Fi
 * connection. Reference fields may be null where a value is not available.
 */
public final class WifiSnapshot {

    public final String ssid;
    public final String bssid;
    /**
     * rssi is a primitive int, so unlike the boxed channel and time fields it always carries a
     * value and cannot be null.
     */
    public final int rssi;
    public final Integer channel;
    public final String ip;
    public final String gatewayIp;
    public final String dns1;
    public final String dns2;
    public final Long dhcpLeaseRemainingSeconds;
    public final Long lastAssociationMs;

    /**
     * The arguments are stored exactly as given, with no checks or conversions.
     */
    public WifiSnapshot(
            String ssid,
            String bssid,
            int rssi,
            Integer channel,
            String ip,
            String gatewayIp,
            String dns1,
            String dns2,
            Long dhcpLeaseRemainingSeconds,
            Long lastAssociationMs
    ) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.rssi = rssi;
        this.channel = channel;
        this.ip = ip;
        this.gatewayIp = gatewayIp;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.dhcpLeaseRemainingSeconds = dhcpLeaseRemainingSeconds;
        this.lastAssociationMs = lastAssociationMs;
    }
}
