/*
 * Shows a help dialog that previews the help request and queues it for upload on Send.
 * onCreateDialog builds one preview payload, which fills the detected-issue list and the tablet
 * and card-reader summaries. On Send it builds a fresh payload that includes the typed note and
 * embeds it as JSON in a tablet status report. It then saves that report as a BatchedLog, starts
 * BatchedLogUploadService and dismisses the dialog. onStart sizes the window once it exists.
 */
package com.garbevia.bestring.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.models.BatchedLog;
import com.garbevia.bestring.models.TabletStatusReport;
import com.garbevia.bestring.services.BatchedLogUploadService;
import com.garbevia.bestring.utils.HelpRequestBuilder;
import com.garbevia.bestring.utils.NetworkUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * Modal for the "Get Help" button. Builds a help request and queues it via the BatchedLog
 * uploader.
 */
public class GetHelpDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_get_help, null);

        final Context context = getActivity();
        // Snapshot the help payload ONCE for display; a fresh one is built at Send.
        final HelpRequestBuilder.HelpRequestPayload preview = HelpRequestBuilder.build(context, null);

        renderIssues(context, (TextView) view.findViewById(R.id.tv_help_issues_label),
                (LinearLayout) view.findViewById(R.id.ll_help_issues), preview);

        // Each non-empty field becomes one "Label: value" line and trim drops the trailing
        // newline, so a payload with only assetId "A1" and locationName "L2" shows "Asset ID:
        // A1\nLocation: L2".
        StringBuilder tabletInfo = new StringBuilder();
        appendIdentityLine(tabletInfo, "Asset ID", preview.assetId);
        appendIdentityLine(tabletInfo, "Company", preview.companyName);
        appendIdentityLine(tabletInfo, "Clerk", preview.clerkName);
        appendIdentityLine(tabletInfo, "Event", preview.locationGroupName);
        appendIdentityLine(tabletInfo, "Location", preview.locationName);
        ((TextView) view.findViewById(R.id.tv_help_tablet)).setText(tabletInfo.toString().trim());

        StringBuilder readerInfo = new StringBuilder();
        // Status always produces a line because the boolean maps to a non-empty string, unlike the
        // serial and firmware lines, which vanish when those values are missing.
        appendIdentityLine(readerInfo, "Status", preview.ccReaderConnected ? "Connected" : "Not connected");
        appendIdentityLine(readerInfo, "Serial", preview.ccReaderSerialNumber);
        appendIdentityLine(readerInfo, "Firmware", preview.ccReaderFirmwareVersion);
        ((TextView) view.findViewById(R.id.tv_help_cc_reader)).setText(readerInfo.toString().trim());

        final EditText etNote = view.findViewById(R.id.et_help_note);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppDialogTheme);
        builder.setView(view);
        // The dialog is created before any listener is attached so the lambdas below can capture
        // it and dismiss it.
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.btn_help_cancel).setOnClickListener(v -> dialog.dismiss());

        Button supportDocBtn = (Button) view.findViewById(R.id.btn_help_support_doc);
        if (SupportDocDialog.isAvailable(context)) {
            supportDocBtn.setOnClickListener(v -> {
                SupportDocDialog supportDocDialog = new SupportDocDialog();
                supportDocDialog.show(getFragmentManager(), "SupportDocDialog");
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the button row.
            supportDocBtn.setVisibility(View.GONE);
        }

        Button btnSend = (Button) view.findViewById(R.id.btn_help_send);
        btnSend.setOnClickListener(v -> {
            // A null Editable becomes a null note, which is passed straight to
            // HelpRequestBuilder.build.
            String note = etNote.getText() == null ? null : etNote.getText().toString();
            // Rebuild fresh at send time, including the user's note.
            HelpRequestBuilder.HelpRequestPayload freshPayload = HelpRequestBuilder.build(context, note);
            queueHelpRequest(context, freshPayload);
            // The log is saved before the service starts, so the new entry is already stored when
            // the uploader is launched.
            context.startService(new Intent(context, BatchedLogUploadService.class));
            Toast.makeText(context, R.string.str_queued_toast, Toast.LENGTH_LONG).show();
            dialog.dismiss();
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog or getWindow can be null at this point; sizing is skipped instead of failing.
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width is the smaller of 720dp and 90% of the screen width. At density 2.0 on a
        // 1200px screen that is min(1440, 1080) = 1080px; at density 1.0 on a 1920px screen it is
        // min(720, 1728) = 720px.
        int fixedWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 720f, dm);
        int screenCapPx = (int) (dm.widthPixels * 0.90f);
        window.setLayout(Math.min(fixedWidthPx, screenCapPx), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** Populates the Detected Issue section: count label + one title/summary block per issue,
     *  or the no-issue message when there are none. */
    private void renderIssues(Context context, TextView labelView, LinearLayout container,
                              HelpRequestBuilder.HelpRequestPayload payload) {
        // The container is cleared first so a repeated call replaces the issue rows instead of
        // adding to them.
        container.removeAllViews();
        List<HelpRequestBuilder.Issue> issues = payload.issues;

        // A null list and an empty list are handled the same way: the singular label plus a single
        // no-issue message, then an early return.
        if (issues == null || issues.isEmpty()) {
            labelView.setText(R.string.str_detected_issue_label);
            TextView none = new TextView(context);
            none.setText(R.string.str_get_help_no_issue);
            none.setTextSize(16f);
            none.setTextColor(getResources().getColor(R.color.top_bar_color));
            container.addView(none);
            return;
        }

        // The singular label is used for exactly one issue and the plural label for two or more.
        labelView.setText(issues.size() == 1 ? R.string.str_detected_issue_label
                : R.string.str_detected_issues_label);

        for (HelpRequestBuilder.Issue issue : issues) {
            container.addView(buildIssueBlock(context, issue));
        }
    }

    /**
     * Builds one vertical block with a bold headline, which is an empty string when null, and a
     * smaller summary line added only when the summary is non-empty. The margins of 12 and 4 are
     * set on LayoutParams, so they are raw pixels, not dp.
     */
    private LinearLayout buildIssueBlock(Context context, HelpRequestBuilder.Issue issue) {
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams blockLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blockLp.bottomMargin = 12;
        block.setLayoutParams(blockLp);

        TextView title = new TextView(context);
        title.setText(issue.headline == null ? "" : issue.headline);
        title.setTextSize(16f);
        title.setTextColor(getResources().getColor(R.color.top_bar_color));
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        block.addView(title);

        if (issue.summary != null && !issue.summary.isEmpty()) {
            TextView summary = new TextView(context);
            summary.setText(issue.summary);
            summary.setTextSize(13f);
            summary.setTextColor(getResources().getColor(R.color.indicator_label_secondary));
            LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sLp.topMargin = 4;
            summary.setLayoutParams(sLp);
            block.addView(summary);
        }

        return block;
    }

    private static void appendIdentityLine(StringBuilder sb, String label, String value) {
        // Null or empty values add nothing, so absent fields leave no empty "Label: " line.
        if (value == null || value.isEmpty()) return;
        sb.append(label).append(": ").append(value).append('\n');
    }

    /**
     * The payload is serialized to JSON and stored as the report's event message, and then the
     * whole report is serialized again. The saved BatchedLog therefore holds the payload as a JSON
     * string inside the report's JSON.
     */
    private void queueHelpRequest(Context context, HelpRequestBuilder.HelpRequestPayload payload) {
        Gson gson = new Gson();
        TabletStatusReport report = NetworkUtils.generateTabletStatusReport(
                context, LogType.USER_HELP_REQUEST, true);
        report.setEventTabletMessage(gson.toJson(payload));

        BatchedLogDao batchedLogDao = new BatchedLogDao(context);
        batchedLogDao.save(new BatchedLog(gson.toJson(report)));
    }
}
