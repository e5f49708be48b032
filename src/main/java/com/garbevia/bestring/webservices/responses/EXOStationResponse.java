/*
 * Binds the response envelope's content to one EXOStation model.
 */
package com.garbevia.bestring.webservices.responses;

import com.garbevia.bestring.models.EXOStation;

public class EXOStationResponse extends FCSResponse<EXOStation>
{

}
