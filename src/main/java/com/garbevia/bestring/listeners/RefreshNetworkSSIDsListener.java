/*
 * Progress, success and failure callbacks for refreshing network SSIDs; a failure arrives either
 * as a Volley error or as a message string.
 */
package com.garbevia.bestring.listeners;

import com.android.volley.VolleyError;

public interface RefreshNetworkSSIDsListener {
    void onRefreshNetworkSSIDsSuccess();

    void onRefreshNetworkSSIDsError(VolleyError volleyError);

    void onRefreshNetworkSSIDsError(String errorMessage);

    void onRefreshNetworkSSIDsProgress(String progressMessage);
}
