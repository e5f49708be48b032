/*
 * Network event kinds: DNS and TCP probe results, layer states, Wi-Fi changes and failures. They
 * have no JSON codes.
 */
package com.garbevia.bestring.enums;

public enum NetworkEventAction {
    PROBE_DNS_OK,
    PROBE_DNS_FAIL,
    PROBE_TCP_OK,
    PROBE_TCP_FAIL,
    WIFI_LAYER_STATE,
    LOCAL_NETWORK_LAYER_STATE,
    INTERNET_LAYER_STATE,
    SERVERS_LAYER_STATE,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    RSSI_DEGRADED,
    VOLLEY_FAILURE,
    LAYER_DIAGNOSIS,
    WIFI_READ_FAILURE
}
