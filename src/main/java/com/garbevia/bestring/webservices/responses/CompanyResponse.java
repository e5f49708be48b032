/*
 * Binds the response envelope's content directly to a Company model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Company;

public class CompanyResponse extends FCSResponse<Company>
{

}
