/*
 * An abstract base with no state. A caller asks isUsbDevice of an attached device, opens a match
 * with open, passing the UsbManager, and later calls close. Each subclass decides what those steps
 * do.
 */
package com.garbevia.tools.devices;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * A USB peripheral handled by {@link FCSDeviceManager}: it recognises its own device, opens it
 * through the UsbManager and closes it again.
 */
public abstract class FCSPeripheral {

    /**
     * Whether the given attached device is this kind of peripheral.
     */
    public abstract boolean isUsbDevice(UsbDevice usbDevice);

    /**
     * Receives the UsbManager to open the device with; a subclass may also keep its own.
     */
    public abstract void open(UsbManager manager);

    public abstract void close();
}
