/*
 * Holds a Wi-Fi network entry with its SSID, password and a deleted flag. It also keeps the local
 * network id once the network is added. Identity rests on the SSID alone.
 */
package com.garbevia.bestring.models;

/**
 * A Wi-Fi network the server wants configured on the tablet. networkId is the local id given by
 * WifiManager.addNetwork; it stays -1 while the network is not added. Equal when the SSIDs match.
 */
public class SavedNetwork {
    private String ssid;
    private String password;
    private boolean deleted;
    /**
     * Transient, so it is left out of serialization that honours the keyword. The initializer
     * gives every new instance -1.
     */
    private transient int networkId = -1;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SavedNetwork that = (SavedNetwork) o;
        // Only ssid is compared, null-safe, and hashCode hashes the same field. Two entries for
        // "Cafe" with different passwords are equal, so a HashSet keeps one.
        return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;
    }

    @Override
    public int hashCode() {
        return ssid != null ? ssid.hashCode() : 0;
    }
}
