/*
 * Holds a patron's name, contact, emergency contact, allergy text and a last-updated value, all
 * with getters and setters. It is Parcelable: writeToParcel writes the inherited id, seven strings
 * and a long. The Parcel constructor reads them back in that same order, and CREATOR hands that
 * constructor to Android. The field order in those two methods is the contract a maintainer must
 * keep.
 */
package com.garbevia.bestring.models.cashless;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bestring.models.BaseModel;

/**
 * The person a tag is registered to, as kept in the local tag list.
 */
public class Patron extends BaseModel implements Parcelable {
    /**
     * Used when a patron is built field by field through setters rather than from a Parcel.
     */
    public Patron() {
    }

    /**
     * Reads positionally, since a Parcel carries no field names. Swapping two readString calls
     * would put, say, the phone into email without any error, so any change here must be mirrored
     * in writeToParcel.
     */
    public Patron(Parcel in) {
        this.setId(in.readLong());

        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.emergencyContactName = in.readString();
        this.emergencyContactPhone = in.readString();
        this.allergies = in.readString();
        // Read as a long to match writeLong; reading it as an int would desynchronize the parcel.
        this.lastUpdated = in.readLong();
    }

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String allergies;
    private long lastUpdated;

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmergencyContactName() {
        return this.emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactPhone() {
        return this.emergencyContactPhone;
    }

    public void setEmergencyContactPhone(String emergencyContactPhone) {
        this.emergencyContactPhone = emergencyContactPhone;
    }

    public String getAllergies() {
        return this.allergies;
    }

    public void setAllergies(String allergies) {
        this.allergies = allergies;
    }

    public long getLastUpdated() {
        return this.lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeLong(this.getId());

        // Parcel.writeString accepts null and readString returns it, so a patron with no phone or
        // allergies survives the round trip with those fields still null.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.emergencyContactName);
        dest.writeString(this.emergencyContactPhone);
        dest.writeString(this.allergies);
        dest.writeLong(this.lastUpdated);
    }

    /**
     * Android looks up this static field by name to rebuild Patron objects and arrays from a
     * Parcel.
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
