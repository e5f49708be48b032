/*
 * Binds the shared response envelope's content to an AddCloudTabContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class AddCloudTabResponse extends FCSResponse<AddCloudTabContent>
{

}
