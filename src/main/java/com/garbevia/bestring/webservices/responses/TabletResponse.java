/*
 * Binds the response envelope's content directly to one Tablet model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.Tablet;

public class TabletResponse extends FCSResponse<Tablet>
{
}
