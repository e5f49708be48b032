/*
 * Plain data holder pairing a company and location group with the last-updated dates of three
 * lists: users, credit cards and cashless tags. The dates are kept as strings, so nothing here
 * parses or compares them.
 */
package com.garbevia.bestring.models;

public class LastUpdatedDate extends BaseModel
{
	/**
	 * Primitive ids default to 0 when never set.
	 */
	private long companyId;
	private long locationGroupId;
	/**
	 * Each date string is stored as given.
	 */
	private String usersDate;
	private String creditCardListDate;
	private String cashlessTagListDate;
	
	public long getCompanyId()
	{
		return companyId;
	}
	public void setCompanyId(long companyId)
	{
		this.companyId = companyId;
	}
	public long getLocationGroupId()
	{
		return locationGroupId;
	}
	public void setLocationGroupId(long locationGroupId)
	{
		this.locationGroupId = locationGroupId;
	}
	public String getUsersDate()
	{
		return usersDate;
	}
	public void setUsersDate(String usersDate)
	{
		this.usersDate = usersDate;
	}
	public String getCreditCardListDate()
	{
		return creditCardListDate;
	}
	public void setCreditCardListDate(String creditCardListDate)
	{
		this.creditCardListDate = creditCardListDate;
	}
	public String getCashlessTagListDate()
	{
		return cashlessTagListDate;
	}
	public void setCashlessTagListDate(String cashlessTagListDate)
	{
		this.cashlessTagListDate = cashlessTagListDate;
	}
}
