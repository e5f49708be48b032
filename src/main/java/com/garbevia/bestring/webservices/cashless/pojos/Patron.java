/*
 * A mutable holder of a patron's contact, emergency-contact and allergy details, filled one field
 * at a time through setters. Only the email can be read back.
 */
package com.garbevia.bestring.webservices.cashless.pojos;

/**
 * Patron details sent with a cashless registration; unset fields stay null and are left out.
 */
public class Patron
{
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String emergencyContactName;
    private String emergencyContactPhone;
    private String foodAllergies;

    /**
     * This is the only getter, so email is the one field that other code can read from an instance
     * once it is filled.
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * Setters store the value as given, with no trimming or checks, so an empty string stays empty
     * rather than becoming null.
     */
    public void setEmail( String email )
    {
        this.email = email;
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    public void setEmergencyContactName( String emergencyContactName )
    {
        this.emergencyContactName = emergencyContactName;
    }

    public void setEmergencyContactPhone( String emergencyContactPhone )
    {
        this.emergencyContactPhone = emergencyContactPhone;
    }

    public void setFoodAllergies( String foodAllergies )
    {
        this.foodAllergies = foodAllergies;
    }
}
