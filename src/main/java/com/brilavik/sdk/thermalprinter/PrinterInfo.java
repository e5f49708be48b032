package com.brilavik.sdk.thermalprinter;

/**
 * A printer found by discovery or restored from settings: model name, MAC address and IPv4
 * address. Discovery updates the IP address when a known MAC answers from a new one.
 */
public class PrinterInfo {

    private final String mPrinterModelName;
    private final String mMacAddress;
    private String mIpAddress;

    public PrinterInfo(String printerModelName, String macAddress, String ipAddress) {
        mPrinterModelName = printerModelName;
        mMacAddress = macAddress;
        mIpAddress = ipAddress;
    }

    public String getPrinterModelName() {
        return mPrinterModelName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }
}
