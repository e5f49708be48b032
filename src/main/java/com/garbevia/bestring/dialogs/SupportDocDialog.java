package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;

import io.noties.markwon.Markwon;
import io.noties.markwon.linkify.LinkifyPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the support document: prefers the event URL stored in preferences,
 * then the default URL stored in preferences, then the fallback URL string
 * resource, and finally the markdown bundled with the APK. A failed or empty
 * remote fetch also falls back to the bundled markdown.
 */
public class SupportDocDialog extends DialogFragment {

    private static final String TAG = SupportDocDialog.class.getSimpleName();

    /**
     * Shared across dialogs so all fetches reuse one connection pool and thread pool instead of
     * building a client per dialog.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_support_doc, null);

        ProgressBar loading = view.findViewById(R.id.pb_support_doc_loading);
        TextView sourceText = view.findViewById(R.id.tv_support_doc_source);
        TextView bodyText = view.findViewById(R.id.tv_support_doc_body);

        final Markwon markwon = Markwon.builder(getActivity())
                .usePlugin(LinkifyPlugin.create())
                .build();

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.AppDialogTheme)
                .setView(view);

        final Dialog dialog = builder.create();

        view.findViewById(R.id.btn_support_doc_close).setOnClickListener(v -> dialog.dismiss());

        Resolved resolved = resolve(getActivity());

        int sourceFooterRes;
        switch (resolved.kind) {
            case EVENT:
                sourceFooterRes = R.string.str_support_doc_source_event;
                break;
            case BUNDLED:
                sourceFooterRes = R.string.str_support_doc_source_bundled;
                break;
            case DEFAULT:
            default:
                sourceFooterRes = R.string.str_support_doc_source_default;
                break;
        }
        sourceText.setText(sourceFooterRes);

        // The bundled case has no URL (resolved.url is null), so it must return before the fetch
        // path, which would build a request from that URL.
        if (resolved.kind == Kind.BUNDLED) {
            // No network round-trip needed — read and render synchronously.
            String md = readBundled(getActivity());
            if (md == null) {
                bodyText.setText(R.string.str_support_doc_load_error);
            } else {
                markwon.setMarkdown(bodyText, md);
            }
            return dialog;
        }

        loading.setVisibility(View.VISIBLE);
        final Handler ui = new Handler(Looper.getMainLooper());
        final String url = resolved.url;
        final Context appCtx = getActivity().getApplicationContext();
        // The fetch blocks, so it runs off the main thread; views are only touched again through
        // the main-looper handler. The application context is passed so the bundled fallback can
        // still be read after the activity is gone.
        new Thread(() -> loadSupportDoc(url, appCtx, ui, loading, sourceText,
                bodyText, markwon)).start();

        return dialog;
    }

    /**
     * Fetches the support doc at {@code url} and renders it into
     * {@code bodyText} on the UI thread, falling back to the bundled
     * markdown if the fetch fails or returns nothing.
     */
    void loadSupportDoc(String url, Context appCtx, Handler ui,
                        ProgressBar loading, TextView sourceText,
                        TextView bodyText, Markwon markwon) {
        String content = null;
        try (Response response = HTTP.newCall(
                new Request.Builder().url(url).get().build()).execute()) {
            // Non-2xx responses leave content null, which routes to the bundled fallback below.
            if (!response.isSuccessful()) {
                Log.w(TAG, "Support doc fetch " + url + " returned HTTP "
                        + response.code());
            } else {
                ResponseBody body = response.body();
                if (body != null) {
                    content = body.string();
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Support doc fetch failed for " + url, e);
        }

        // Decide the content to show and whether it came from the bundled fallback.
        final String contentFinal;
        final boolean fellBack;
        // An empty body counts as a failure, so a server returning 200 with no text still shows
        // the bundled markdown.
        if (content != null && !content.isEmpty()) {
            contentFinal = content;
            fellBack = false;
        } else {
            contentFinal = readBundled(appCtx);
            fellBack = true;
        }
        final boolean fellBackFinal = fellBack;
        final String contentRendered = contentFinal;

        ui.post(() -> {
            // The fragment may have been dismissed or detached while the fetch ran; touching its
            // views or resources then would act on a dead dialog, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            loading.setVisibility(View.GONE);
            // Only relabel when bundled content was actually read; if it is null, the footer keeps
            // the remote source and the body shows the load error.
            if (fellBackFinal && contentRendered != null) {
                // Make the footer match the bundled content actually shown.
                sourceText.setText(R.string.str_support_doc_source_bundled);
            }
            if (contentRendered == null) {
                bodyText.setText(R.string.str_support_doc_load_error);
            } else {
                markwon.setMarkdown(bodyText, contentRendered);
            }
        });
    }

    /**
     * Whether a support doc is available. Since the bundled markdown is the
     * last fallback, {@link #resolve} never yields {@link Kind#NONE}.
     */
    public static boolean isAvailable(Context ctx) {
        return resolve(ctx).kind != Kind.NONE;
    }

    /**
     * Order matters: event URL, then default URL, then the string resource, then bundled. Empty
     * strings count as absent at every step, so a cleared preference falls through to the next
     * source.
     */
    private static Resolved resolve(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        String eventUrl = sp.getString("com.garbevia.bestring.pref.LOCATION_GROUP_SUPPORT_DOC_URL", null);
        if (!TextUtils.isEmpty(eventUrl)) {
            return new Resolved(Kind.EVENT, eventUrl);
        }
        String defaultUrl = sp.getString("com.garbevia.bestring.pref.SUPPORT_DOC_DEFAULT_URL", null);
        if (!TextUtils.isEmpty(defaultUrl)) {
            return new Resolved(Kind.DEFAULT, defaultUrl);
        }
        // Fallback URL shipped in the APK as a string resource.
        String fallback = ctx.getString(R.string.support_doc_default_url_fallback);
        if (!TextUtils.isEmpty(fallback)) {
            return new Resolved(Kind.DEFAULT, fallback);
        }
        return new Resolved(Kind.BUNDLED, null);
    }

    /**
     * Reads the bundled support doc raw resource. Returns {@code null}
     * if it is missing or cannot be read.
     */
    private static String readBundled(Context ctx) {
        try (InputStream in = ctx.getResources().openRawResource(R.raw.support_doc_default);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators; appending '\n' keeps line breaks, which
                // markdown needs for paragraphs and lists. Every line, including the last, ends
                // with '\n'.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Failed to read bundled support doc", e);
            return null;
        }
    }

    private enum Kind {
        EVENT,      // event URL from preferences
        DEFAULT,    // default URL from preferences or string resource
        BUNDLED,    // markdown shipped in the APK
        NONE        // never returned by resolve()
    }

    private static final class Resolved {
        final Kind kind;
        final String url;

        Resolved(Kind kind, String url) {
            this.kind = kind;
            this.url = url;
        }
    }
}
