package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.garbevia.bestring.webservices.responses.MenuSyncResponse;

/**
 * Volley response listener that forwards a sync response, cast to MenuSyncResponse, to
 * MenuActivity together with the four captured values.
 */
public final class MenuActivity$$ExternalSyntheticLambda0 implements Response.Listener {
    public final MenuActivity f$0;
    public final ProgressDialog f$1;
    public final long f$2;
    public final SharedPreferences f$3;
    public final boolean f$4;

    public MenuActivity$$ExternalSyntheticLambda0(MenuActivity menuActivity, ProgressDialog progressDialog, long longArg, SharedPreferences sharedPreferences, boolean booleanArg) {
        this.f$0 = menuActivity;
        this.f$1 = progressDialog;
        this.f$2 = longArg;
        this.f$3 = sharedPreferences;
        this.f$4 = booleanArg;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast throws ClassCastException if the response is of any other type.
        this.f$0._lambda$syncMenu$26$com_garbevia_bestring_activities_MenuActivity(this.f$1, this.f$2, this.f$3, this.f$4, (MenuSyncResponse) response);
    }
}
