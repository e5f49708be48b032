package com.garbevia.bestring.webservices.responses;

import java.util.ArrayList;

/**
 * Binds the envelope's content to an ArrayList of FullCloudTabContent, a concrete list type rather
 * than List.
 */
public class FullCloudTabsResponse extends FCSResponse<ArrayList<FullCloudTabContent>>
{
}
