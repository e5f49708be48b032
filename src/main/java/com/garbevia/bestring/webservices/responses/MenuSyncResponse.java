/*
 * Binds the response envelope's content to a MenuSyncResponseContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class MenuSyncResponse extends FCSResponse<MenuSyncResponseContent>
{

}
