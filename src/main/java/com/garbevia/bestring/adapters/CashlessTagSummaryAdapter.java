/*
 * Lists cashless tag summaries in a fixed row layout with striped backgrounds. getView reuses rows
 * through a holder kept in the view tag, then builds display strings for the wristband, patron,
 * card and email from the summary's nullable parts.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.cashlessapp.CashlessTagSummary;

import java.util.List;

public class CashlessTagSummaryAdapter extends ArrayAdapter<CashlessTagSummary> {

    public CashlessTagSummaryAdapter(Context context, List<CashlessTagSummary> objects) {
        super(context, R.layout.item_cashless_tag_summary, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and binding happen only when there is no recycled row; a reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            //noinspection RedundantCast
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cashless_tag_summary, (ViewGroup) null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CashlessTagSummary cashlessTagSummary = getItem(position);
        if (cashlessTagSummary != null) {
            // The wristband shows the uid, followed by the human-readable number when present, so
            // uid A1 with number 77 gives A1 / 77.
            String wristband = cashlessTagSummary.getUid();
            if (cashlessTagSummary.getHumanReadableNumber() != null) {
                wristband += " / " + cashlessTagSummary.getHumanReadableNumber();
            }
            holder.cashlessTagView.setText(wristband);

            // Names fall back step by step: both parts joined by a space, else whichever part
            // exists, else N/A.
            String patron = "N/A";
            if (cashlessTagSummary.getPatronFirstName() != null && cashlessTagSummary.getPatronLastName() != null) {
                patron = cashlessTagSummary.getPatronFirstName() + " " + cashlessTagSummary.getPatronLastName();
            } else if (cashlessTagSummary.getPatronFirstName() != null) {
                patron = cashlessTagSummary.getPatronFirstName();
            } else if (cashlessTagSummary.getPatronLastName() != null) {
                patron = cashlessTagSummary.getPatronLastName();
            }
            holder.patronView.setText(patron);

            String card = "N/A";
            if (cashlessTagSummary.getCcFirstName() != null && cashlessTagSummary.getCcLastName() != null) {
                card = cashlessTagSummary.getCcFirstName() + " " + cashlessTagSummary.getCcLastName();
            } else if (cashlessTagSummary.getCcFirstName() != null) {
                card = cashlessTagSummary.getCcFirstName();
            } else if (cashlessTagSummary.getCcLastName() != null) {
                card = cashlessTagSummary.getCcLastName();
            }
            // The last four digits are appended even when no name is known, so a card with only
            // last four 4242 reads N/A / 4242.
            if (cashlessTagSummary.getCcLastFour() != null) {
                card += " / " + cashlessTagSummary.getCcLastFour();
            }
            holder.creditCardView.setText(card);

            holder.emailView.setText(cashlessTagSummary.getEmail());
        }
        // The stripe is set on every call, whatever the item, so recycled rows never keep the
        // color of their previous position; odd positions are light and even ones dark.
        if (position % 2 == 1) {
            convertView.setBackgroundResource(R.color.list_view_item_background_light);
        } else {
            convertView.setBackgroundResource(R.color.list_view_item_background_dark);
        }
        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.cashless_tag) TextView cashlessTagView;
        @BindView(R.id.credit_card) TextView creditCardView;
        @BindView(R.id.patron) TextView patronView;
        @BindView(R.id.email) TextView emailView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
