/*
 * Printer settings model that travels in Android Parcels, sorts by PrinterType and renders a
 * multi-line description for the screen. The Parcel constructor and writeToParcel must stay in
 * step field by field. getDisplayDetails picks each line's label from string resources, based on
 * brand, type and which optional fields are set.
 */
package com.garbevia.bestring.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.PrinterBrand;
import com.garbevia.bestring.enums.PrinterType;
import com.garbevia.bestring.printutils.PrinterModel;

public class Printer extends BaseModel implements Comparable<Printer>, Parcelable {

    private PrinterType type;
    private String name;
    private PrinterBrand brand;
    private PrinterModel model;
    private String ipAddress;
    private String macAddress;
    private boolean usingCUPS;

    public Printer() {

    }

    /**
     * Reads in the same order writeToParcel writes. The enums and PrinterModel go through
     * readSerializable, so PrinterModel has to be Serializable. The boolean comes back from a
     * byte, where any nonzero value means true.
     */
    public Printer(Parcel in) {
        type = (PrinterType) in.readSerializable();
        name = in.readString();
        brand = (PrinterBrand) in.readSerializable();
        model = (PrinterModel) in.readSerializable();
        ipAddress = in.readString();
        macAddress = in.readString();
        usingCUPS = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(name);
        dest.writeSerializable(brand);
        dest.writeSerializable(model);
        dest.writeString(ipAddress);
        dest.writeString(macAddress);
        // Stored as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (usingCUPS ? 1 : 0));
    }

    /**
     * Entry point Android uses to recreate a Printer from a Parcel; it simply calls the Parcel
     * constructor.
     */
    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        @Override
        public Printer createFromParcel(Parcel in) {
            return new Printer(in);
        }

        @Override
        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };

    public PrinterType getType() {
        return type;
    }

    public void setType(PrinterType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PrinterBrand getBrand() {
        return brand;
    }

    public void setBrand(PrinterBrand brand) {
        this.brand = brand;
    }

    public PrinterModel getModel() {
        return model;
    }

    public void setModel(PrinterModel model) {
        this.model = model;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isUsingCUPS() {
        return usingCUPS;
    }

    public void setUsingCUPS(boolean usingCUPS) {
        this.usingCUPS = usingCUPS;
    }

    /**
     * Orders by the declaration position of each PrinterType constant, not by name, so printers of
     * the same type compare as equal and keep their relative order in a stable sort. A null type
     * on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Printer o) {
        Integer thisOrdinal = type.ordinal();
        Integer otherOrdinal = o.getType().ordinal();
        return thisOrdinal.compareTo(otherOrdinal);
    }

    /**
     * Builds one line per detail, each formatted from a string resource, and separates them with
     * newlines. The last line has no trailing newline. For example, a RECEIPT_LOCAL_SETUP SEIKO
     * printer with no name and no MAC address yields four lines: brand, model, printer IP, and via
     * print server.
     */
    public String getDisplayDetails(Context context) {
        StringBuilder builder = new StringBuilder();
        if (name != null) {
            builder.append(context.getString(R.string.label_text_printer_name, name)).append("\n");
        }
        // Only STAR and SEIKO get a brand line; any other brand, or a null brand, leaves it out.
        if (brand == PrinterBrand.STAR) {
            builder.append(context.getString(R.string.label_printer_brand, context.getString(R.string.printer_brand_star))).append("\n");
        } else if (brand == PrinterBrand.SEIKO) {
            builder.append(context.getString(R.string.label_printer_brand, context.getString(R.string.printer_brand_seiko))).append("\n");
        }
        // Always added. The model object itself is the format argument, even when it is null.
        builder.append(context.getString(R.string.label_text_printer_model, model)).append("\n");
        // The same ipAddress field is shown under the printer IP label for RECEIPT_LOCAL_SETUP,
        // and under the print-server IP label for every other type, including a null type.
        if (type == PrinterType.RECEIPT_LOCAL_SETUP) {
            builder.append(context.getString(R.string.label_printer_ip_address, ipAddress)).append("\n");
        } else {
            builder.append(context.getString(R.string.label_print_server_ip_address, ipAddress)).append("\n");
        }
        if (macAddress != null) {
            builder.append(context.getString(R.string.label_printer_mac_address, macAddress)).append("\n");
        }
        // Final line, a yes or no resource string chosen from usingCUPS.
        builder.append(context.getString(R.string.label_via_print_server, usingCUPS ? context.getString(R.string.text_yes) : context.getString(R.string.text_no)));
        return builder.toString();
    }
}
