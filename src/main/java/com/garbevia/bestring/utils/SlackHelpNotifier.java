/*
 * Builds a plain-text Slack message from a help-request payload and posts it as JSON with a single
 * "text" field. postAsync first checks its inputs and the configured URL, then formats the text
 * through formatMessage. formatMessage relies on detectedIssue and nullToEmpty. The request is
 * built on the caller's thread, and only the network call runs on a new thread.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts a help request to a Slack webhook. The webhook URL is read from
 * {@code R.string.help_slack_webhook_url}. When empty, nothing is sent.
 *
 * <p>The POST happens on a background thread and any failure is logged but
 * swallowed.
 */
public final class SlackHelpNotifier {

    private static final String TAG = SlackHelpNotifier.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json");
    /**
     * One client is shared by every post, so its connection pool and threads are reused rather
     * than created for each request.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private SlackHelpNotifier() {
    }

    /**
     * Best-effort async POST.
     */
    public static void postAsync(Context ctx, HelpRequestBuilder.HelpRequestPayload payload) {
        if (ctx == null || payload == null) {
            return;
        }
        String webhookUrl = ctx.getString(R.string.help_slack_webhook_url);
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            return;
        }
        String message = formatMessage(payload);
        Map<String, String> body = new HashMap<>();
        body.put("text", message);
        // Serialising the one-entry map gives a body of the form {"text":"<message>"}.
        RequestBody requestBody = RequestBody.create(JSON, new Gson().toJson(body));
        Request request = new Request.Builder()
                .url(webhookUrl)
                .post(requestBody)
                .build();
        // postAsync returns straight away and gives the caller no result. There is no retry, so a
        // failed post is lost apart from the log line.
        new Thread(() -> {
            try {
                // execute() blocks until a response arrives. Only IOException is caught, and a
                // response with an HTTP error status returns normally without being logged.
                HTTP.newCall(request).execute();
            } catch (IOException e) {
                Log.w(TAG, "Slack webhook post failed (event still queued in BATCHED_LOGS)", e);
            }
        }).start();
    }

    /**
     * Format the payload as the multi-line text Slack renders inside
     * the message.
     */
    static String formatMessage(HelpRequestBuilder.HelpRequestPayload p) {
        StringBuilder sb = new StringBuilder();
        sb.append("*Network Help Request*").append('\n');
        sb.append("*Device ID*: ").append(nullToEmpty(p.deviceId)).append('\n');
        sb.append("*Asset ID*: ").append(nullToEmpty(p.assetId)).append('\n');
        sb.append("*Location Name*: ").append(nullToEmpty(p.locationName)).append('\n');
        sb.append("*Company Name*: ").append(nullToEmpty(p.companyName)).append('\n');
        sb.append("*Clerk Name*: ").append(nullToEmpty(p.clerkName)).append('\n');
        sb.append("*Detected issue*: ").append(detectedIssue(p)).append('\n');
        // The note is trimmed before the emptiness check, so a note made only of whitespace is
        // shown as "(none)".
        String note = p.userNote == null ? "" : p.userNote.trim();
        sb.append("*Clerk note*: ").append(note.isEmpty() ? "(none)" : note).append('\n');
        sb.append("*Layers*: ").append(nullToEmpty(p.layerSummary)).append('\n');
        return sb.toString();
    }

    /**
     * Returns "none" for a null or empty list. Otherwise issues are joined with "; ", and each
     * uses its headline or, when the headline is null or empty, its kind's enum name. For example,
     * headlines "A" and "" give "A; " followed by the second issue's kind name. An issue without a
     * headline must have a non-null kind.
     */
    private static String detectedIssue(HelpRequestBuilder.HelpRequestPayload p) {
        if (p.issues == null || p.issues.isEmpty()) {
            return "none";
        }
        StringBuilder sb = new StringBuilder();
        for (HelpRequestBuilder.Issue issue : p.issues) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(issue.headline != null && !issue.headline.isEmpty()
                    ? issue.headline : issue.kind.name());
        }
        return sb.toString();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
