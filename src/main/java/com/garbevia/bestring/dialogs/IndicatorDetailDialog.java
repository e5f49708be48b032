/*
 * Template for the detail dialogs. onCreateDialog builds a vertical LinearLayout with 16 dp
 * padding, lets the subclass add rows through populate, wraps the layout in a ScrollView and shows
 * it in an AlertDialog titled by getTitleResId. addRow is static so other dialogs can build rows
 * with the same look: the label and the value share the row width equally.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbevia.bestring.R;

/**
 * Base of the connectivity indicator detail dialogs: a titled list of label/value rows that the
 * subclass fills in populate().
 */
public abstract class IndicatorDetailDialog extends DialogFragment {

    protected abstract int getTitleResId();

    protected abstract void populate(LinearLayout container);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current screen: at a density of 2.0 this gives 32 px,
        // and the cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                getResources().getDisplayMetrics());
        container.setPadding(padding, padding, padding, padding);
        // Rows are read once, when the dialog is built.
        populate(container);

        // The ScrollView keeps a long list of rows reachable on a small screen; it holds the
        // container as its single child.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(container);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitleResId())
                .setView(scrollView)
                .setPositiveButton(R.string.btn_ok, null);
        return builder.create();
    }

    /**
     * Adds one label/value row to the container; a null value shows as unknown.
     */
    protected static void addRow(LinearLayout container, String label, String value) {
        Context context = container.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(16f);
        labelView.setTextColor(context.getResources().getColor(R.color.indicator_label_secondary));
        // Width 0 with weight 1 on both views splits the row in half, whatever the length of
        // either text.
        row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView valueView = new TextView(context);
        valueView.setText(value != null ? value : context.getString(R.string.str_detail_unknown));
        valueView.setTextSize(16f);
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        container.addView(row);
    }
}
