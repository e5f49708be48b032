/*
 * Carries a patron returned by the cashless server, read-only apart from the inherited id. It is
 * Parcelable: writeToParcel writes the id, seven strings and a long. The Parcel constructor reads
 * them back in that exact order, and CREATOR exposes that constructor to Android.
 */
package com.garbevia.bestring.models.cashlessapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

/**
 * The person a tag is registered to, as the cashless server returns it. An id of 0 means no patron
 * is stored yet.
 */
public class Patron extends BaseModel implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String allergies;
    private long lastUpdated;

    /**
     * Leaves every field null or zero, so the inherited id stays at its default unless setId is
     * called.
     */
    public Patron() { }

    /**
     * Reads in the order writeToParcel writes them.
     */
    public Patron(Parcel in) {
        setId(in.readLong());
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        emergencyContactName = in.readString();
        emergencyContactPhone = in.readString();
        allergies = in.readString();
        lastUpdated = in.readLong();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public String getEmergencyContactPhone() {
        return emergencyContactPhone;
    }

    public String getAllergies() {
        return allergies;
    }

    /**
     * The fields have getters only; the Parcel constructor is the one place in this class that
     * assigns them.
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor one for one, or every later
        // value is read into the wrong field. Null strings round-trip as null.
        dest.writeLong(getId());
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(emergencyContactName);
        dest.writeString(emergencyContactPhone);
        dest.writeString(allergies);
        dest.writeLong(lastUpdated);
    }

    /**
     * Android finds this static field by name to rebuild Patron objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Patron> CREATOR = new Parcelable.Creator<Patron>() {
        public Patron createFromParcel(Parcel in) {
            return new Patron(in);
        }

        public Patron[] newArray(int size) {
            return new Patron[size];
        }
    };
}
