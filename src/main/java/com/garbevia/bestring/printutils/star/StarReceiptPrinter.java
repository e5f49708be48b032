/*
 * Holds a discovered Star printer's PortInfo as a ReceiptPrinter that can travel through an
 * Android Parcel. Both constructors fix the model to STAR instead of reading it from the parcel.
 * The four PortInfo strings are written and read back in one fixed order.
 */
package com.garbevia.bestring.printutils.star;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.starmicronics.stario.PortInfo;

public class StarReceiptPrinter extends ReceiptPrinter {

    public static final Parcelable.Creator<StarReceiptPrinter> CREATOR =
            new Parcelable.Creator<StarReceiptPrinter>() {
                public StarReceiptPrinter createFromParcel(Parcel in) {
                    return new StarReceiptPrinter(in);
                }

                public StarReceiptPrinter[] newArray(int size) {
                    return new StarReceiptPrinter[size];
                }
            };

    private PortInfo portInfo;

    public StarReceiptPrinter() {
        setModel(PrinterModel.STAR);
    }

    public StarReceiptPrinter(Parcel in) {
        setModel(PrinterModel.STAR);
        // The four reads must stay in the same order as the writes in writeToParcel, or the fields
        // will be swapped on restore.
        portInfo = new PortInfo(
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString());
    }

    public PortInfo getPortInfo() {
        return portInfo;
    }

    public void setPortInfo(PortInfo portInfo) {
        this.portInfo = portInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are parceled and no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // portInfo must be set before parceling, and before toString, because both dereference it.
        // Only these four strings are parceled.
        dest.writeString(portInfo.getPortName());
        dest.writeString(portInfo.getMacAddress());
        dest.writeString(portInfo.getModelName());
        dest.writeString(portInfo.getUSBSerialNumber());
    }

    @Override
    public String toString() {
        return getModel().toString() + "\n"
                + portInfo.getModelName() + "\n"
                + portInfo.getPortName() + "\n"
                + portInfo.getMacAddress();
    }
}
