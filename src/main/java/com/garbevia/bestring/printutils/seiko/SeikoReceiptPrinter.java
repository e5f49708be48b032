/*
 * Parcelable receipt printer pairing a model with the SDK's PrinterInfo so it can be passed
 * between Android components. writeToParcel writes the model, then model name, MAC and IP, and the
 * Parcel constructor reads them back in that same order. printerInfo stays null after the
 * model-only constructor and must be set before parceling or calling toString.
 */
package com.garbevia.bestring.printutils.seiko;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.printutils.PrinterModel;
import com.garbevia.bestring.printutils.ReceiptPrinter;
import com.brilavik.sdk.thermalprinter.PrinterInfo;

@SuppressWarnings("WeakerAccess")
public class SeikoReceiptPrinter extends ReceiptPrinter implements Parcelable {

    private PrinterInfo printerInfo;

    public SeikoReceiptPrinter(PrinterModel model) {
        super.setModel(model);
    }

    public SeikoReceiptPrinter(Parcel in) {
        super.setModel((PrinterModel) in.readSerializable());
        // Java evaluates arguments left to right, so the three strings are read in the order
        // written: name, MAC, IP.
        printerInfo = new PrinterInfo(in.readString(), in.readString(), in.readString());
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(getModel());
        dest.writeString(printerInfo.getPrinterModelName());
        dest.writeString(printerInfo.getMacAddress());
        dest.writeString(printerInfo.getIpAddress());
    }

    /**
     * Android uses this field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<SeikoReceiptPrinter> CREATOR
            = new Parcelable.Creator<SeikoReceiptPrinter>() {
        public SeikoReceiptPrinter createFromParcel(Parcel in) {
            return new SeikoReceiptPrinter(in);
        }

        public SeikoReceiptPrinter[] newArray(int size) {
            return new SeikoReceiptPrinter[size];
        }
    };

    @Override
    public String toString() {

        return getModel().toString() + "\n" + printerInfo.getPrinterModelName() + "\n" + printerInfo.getIpAddress() + "\n"
                + printerInfo.getMacAddress();
    }
}
