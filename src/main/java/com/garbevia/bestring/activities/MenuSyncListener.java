/*
 * Carries five values captured when a menu sync request is made and hands them, with the response,
 * to MenuActivity.onMenuSyncResponse once Volley delivers it. The listener keeps no state of its
 * own beyond these final fields.
 */
package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.garbevia.bestring.webservices.responses.MenuSyncResponse;

/**
 * Volley response listener that forwards a sync response, cast to MenuSyncResponse, to
 * MenuActivity together with the four captured values.
 */
public final class MenuSyncListener implements Response.Listener {
    /**
     * Fields are public and final; they are set once in the constructor and passed through
     * unchanged.
     */
    public final MenuActivity menuActivity;
    public final ProgressDialog progressDialog;
    public final long menuId;
    public final SharedPreferences sharedPref;
    public final boolean firstLoad;

    public MenuSyncListener(MenuActivity menuActivity, ProgressDialog progressDialog, long menuId, SharedPreferences sharedPref, boolean firstLoad) {
        this.menuActivity = menuActivity;
        this.progressDialog = progressDialog;
        this.menuId = menuId;
        this.sharedPref = sharedPref;
        this.firstLoad = firstLoad;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast throws ClassCastException if the response is of any other type.
        this.menuActivity.onMenuSyncResponse(this.progressDialog, this.menuId, this.sharedPref, this.firstLoad, (MenuSyncResponse) response);
    }
}
