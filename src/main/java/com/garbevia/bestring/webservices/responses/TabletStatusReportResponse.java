/*
 * Binds the response envelope's content to a TabletStatusReportContent payload.
 */
package com.garbevia.bestring.webservices.responses;

public class TabletStatusReportResponse extends FCSResponse<TabletStatusReportContent>
{
}
