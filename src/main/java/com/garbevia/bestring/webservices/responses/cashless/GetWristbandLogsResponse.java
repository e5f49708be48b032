/*
 * Response wrapper carrying a WristbandLogs payload; it declares nothing beyond the generic
 * parent.
 */
package com.garbevia.bestring.webservices.responses.cashless;

import com.garbevia.bestring.models.cashlessapp.WristbandLogs;
import com.garbevia.bestring.webservices.responses.FCSResponse;

public class GetWristbandLogsResponse extends FCSResponse<WristbandLogs> {
}
