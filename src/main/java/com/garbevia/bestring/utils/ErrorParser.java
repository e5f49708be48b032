/*
 * Turns a Volley error into a display message by reading the HTTP error body as JSON.
 * getErrorMessage decodes the body as UTF-8 and passes any non-blank text to parseErrorFromJson.
 * That method tries the first entry of an errors array, then a top-level message, then falls back
 * to the raw body.
 */
package com.garbevia.bestring.utils;

import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorParser {
    
    private static final String TAG = "ErrorParser";
    
    /**
     * Returns an empty string for a null error, a missing response or body, a body that fails to
     * decode, or a body of only whitespace.
     */
    public static String getErrorMessage(VolleyError volleyError) {
        if (volleyError == null) {
            return "";
        }
        
        String errorJson = null;
        
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                errorJson = new String(volleyError.networkResponse.data, "UTF-8");
            } catch (Exception e) {
                // undecodable body, treated as no body
            }
        }
        
        if (errorJson != null && !errorJson.trim().isEmpty()) {
            return parseErrorFromJson(errorJson);
        }
        
        return "";
    }
    
    private static String parseErrorFromJson(String errorJson) {
        try {
            JSONObject jsonObject = new JSONObject(errorJson);
            
            if (jsonObject.has("errors") && !jsonObject.isNull("errors")) {
                JSONArray errorsArray = jsonObject.optJSONArray("errors");
                if (errorsArray != null && errorsArray.length() > 0) {
                    Object firstError = errorsArray.get(0);
                    
                    // Only an object as the first element is read, so errors:["x"] falls back to
                    // the top-level message.
                    if (firstError instanceof JSONObject) {
                        JSONObject firstErrorObj = (JSONObject) firstError;
                        String errorMessage = firstErrorObj.optString("message", "");
                        if (!errorMessage.trim().isEmpty()) {
                            return errorMessage;
                        }
                    }
                }
            }

            String message = jsonObject.optString("message", "");
            if (!message.trim().isEmpty()) {
                return message;
            }

        } catch (Exception e) {
            Log.e(TAG, "Error parsing error from JSON: " + e.getMessage());
        }
        
        // Reached when neither field gives text or parsing throws, so plain text such as Timeout
        // comes back unchanged.
        return errorJson;
    }
}
