/*
 * Renders a mixed list of cashless tag history entries. CashlessLogType values act as section
 * headers, and PatronLoadedFundsLog, SponsorLoadedFundsLog and ItemTokenLog objects act as rows
 * beneath them. Every entry uses the same row layout, which holds both a header block and a log
 * block; getView picks a branch by the item's runtime type, and each show method switches one
 * block on and the other off. Because rows are recycled, each branch sets every view it relies on,
 * visibility included. A shared date formatter and a fixed currency feed all log rows.
 */
package com.garbevia.bestring.adapters.cashless;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.MenuCurrency;
import com.garbevia.bestring.enums.cashless.CashlessLogType;
import com.garbevia.bestring.models.cashlessapp.ItemTokenLog;
import com.garbevia.bestring.models.cashlessapp.PatronLoadedFundsLog;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsLog;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Items are typed as Object so headers and the three log kinds can share one list. The adapter
 * neither sorts nor groups, so the caller's list order alone places each log row under its header.
 */
public class CashlessTagLogsAdapter extends ArrayAdapter<Object> {
    /**
     * Fixed to USD in the constructor, and every money amount is formatted with it.
     */
    private MenuCurrency currency;
    private SimpleDateFormat sdf;

    public CashlessTagLogsAdapter(Context context, List<Object> objects) {
        super(context, R.layout.item_cashless_tag_log, objects);

        currency = MenuCurrency.USD;

        // 12-hour clock with an AM/PM marker, using the device's default locale.
        sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.getDefault());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate and bind only when there is no recycled view; a recycled view already carries
        // its ViewHolder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cashless_tag_log, null, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        Object object = getItem(position);

        // An item of none of these four types leaves the recycled view showing whatever it last
        // displayed; only the background below is updated.
        if (object instanceof CashlessLogType) {
            showTitle(viewHolder, (CashlessLogType) object);
        } else if (object instanceof PatronLoadedFundsLog) {
            showPatronLoadedFundsLog(viewHolder, (PatronLoadedFundsLog) object);
        } else if (object instanceof SponsorLoadedFundsLog) {
            showSponsorLoadedFundsLog(viewHolder, (SponsorLoadedFundsLog) object);
        } else if (object instanceof ItemTokenLog) {
            showItemTokenLog(viewHolder, (ItemTokenLog) object);
        }

        // Stripes by list position, header rows included: positions 0, 2 and 4 get the light
        // colour, and 1, 3 and 5 the dark one.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_light));
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.list_view_item_background_dark));
        }

        return convertView;
    }

    /**
     * Sets the column captions for one log kind. Patron rows show a reference column and no
     * promotion or item columns. Sponsor rows relabel reference as reason and add promotion.
     * Item-token rows also add the item column and caption the amount column as quantity. A value
     * not listed in the switch keeps the recycled captions but still shows the header block.
     */
    private void showTitle(ViewHolder viewHolder, CashlessLogType cashlessLogType) {
        switch (cashlessLogType) {
            case PATRON_LOADED_FUNDS:
                viewHolder.titleView.setText(R.string.title_patron_loaded_funds);
                viewHolder.titlePromotionNameView.setVisibility(View.GONE);
                viewHolder.titleReferenceView.setText(R.string.title_reference);
                viewHolder.titleAmountView.setText(R.string.title_amount);
                viewHolder.titleItemView.setVisibility(View.GONE);
                break;
            case SPONSOR_LOADED_FUNDS:
                viewHolder.titleView.setText(R.string.title_sponsor_loaded_funds);
                viewHolder.titlePromotionNameView.setVisibility(View.VISIBLE);
                viewHolder.titleReferenceView.setText(R.string.title_reason);
                viewHolder.titleAmountView.setText(R.string.title_amount);
                viewHolder.titleItemView.setVisibility(View.GONE);
                break;
            case ITEM_TOKENS:
                viewHolder.titleView.setText(R.string.title_item_tokens);
                viewHolder.titlePromotionNameView.setVisibility(View.VISIBLE);
                viewHolder.titleReferenceView.setText(R.string.title_reason);
                viewHolder.titleAmountView.setText(R.string.title_quantity);
                viewHolder.titleItemView.setVisibility(View.VISIBLE);
                break;
        }

        // Placed after the switch so that, whichever branch ran, every header shows the header
        // block and hides the log block.
        viewHolder.titlesView.setVisibility(View.VISIBLE);
        viewHolder.logView.setVisibility(View.GONE);
    }

    /**
     * Patron fund loads have no promotion or item, so those views are hidden to match the captions
     * the patron header hides.
     */
    private void showPatronLoadedFundsLog(ViewHolder viewHolder, PatronLoadedFundsLog log) {
        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(log.getProcessedTimestamp()));

        viewHolder.promotionNameView.setVisibility(View.GONE);

        viewHolder.actionView.setText(log.getAction().getTextResourceId());
        viewHolder.amountView.setText(DisplayPriceFormatter.format(log.getAmount(), currency));
        // A null reference, order id, menu or user becomes empty text, so a recycled row never
        // keeps another entry's value.
        viewHolder.referenceView.setText(null != log.getReference() ? log.getReference() : "");
        viewHolder.orderIdView.setText(null != log.getTabletGeneratedId() ? log.getTabletGeneratedId() : "");

        viewHolder.itemView.setVisibility(View.GONE);

        // Only a positive occurrence timestamp is formatted, and 0 or less shows blank; the
        // processed timestamp is formatted unconditionally.
        viewHolder.occurrenceDateView.setText(log.getOccurrenceTimestamp() > 0 ? sdf.format(log.getOccurrenceTimestamp()) : "");
        viewHolder.menuView.setText(null != log.getMenuName() ? log.getMenuName() : "");
        viewHolder.userView.setText(null != log.getUsername() ? log.getUsername() : "");
    }

    private void showSponsorLoadedFundsLog(ViewHolder viewHolder, SponsorLoadedFundsLog log) {
        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(log.getProcessedTimestamp()));

        viewHolder.promotionNameView.setVisibility(View.VISIBLE);
        // Visibility is restored here because a recycled row may have been a patron row with this
        // view hidden.
        viewHolder.promotionNameView.setText(log.getPromotionName());

        viewHolder.actionView.setText(log.getAction().getTextResourceId());
        viewHolder.amountView.setText(DisplayPriceFormatter.format(log.getAmount(), currency));
        // The reason goes into the reference column, matching the reason caption the sponsor
        // header sets.
        viewHolder.referenceView.setText(log.getReason());
        viewHolder.orderIdView.setText(null != log.getTabletGeneratedId() ? log.getTabletGeneratedId() : "");

        viewHolder.itemView.setVisibility(View.GONE);

        viewHolder.occurrenceDateView.setText(log.getOccurrenceTimestamp() > 0 ? sdf.format(log.getOccurrenceTimestamp()) : "");
        viewHolder.menuView.setText(null != log.getMenuName() ? log.getMenuName() : "");
        viewHolder.userView.setText(null != log.getUsername() ? log.getUsername() : "");
    }

    private void showItemTokenLog(ViewHolder viewHolder, ItemTokenLog log) {
        viewHolder.titlesView.setVisibility(View.GONE);
        viewHolder.logView.setVisibility(View.VISIBLE);

        viewHolder.processedDateView.setText(sdf.format(log.getProcessedTimestamp()));

        viewHolder.promotionNameView.setVisibility(View.VISIBLE);
        viewHolder.promotionNameView.setText(log.getPromotionName());

        viewHolder.actionView.setText(log.getAction().getTextResourceId());
        // The amount column carries a plain token count, not money: a quantity of 3 shows as 3,
        // matching the item-token header's quantity caption.
        viewHolder.amountView.setText(String.valueOf(log.getQuantity()));
        viewHolder.referenceView.setText(log.getReason());
        viewHolder.orderIdView.setText(null != log.getTabletGeneratedId() ? log.getTabletGeneratedId() : "");

        viewHolder.itemView.setVisibility(View.VISIBLE);
        viewHolder.itemView.setText(null != log.getOrderItemName() ? log.getOrderItemName() : "");

        viewHolder.occurrenceDateView.setText(log.getOccurrenceTimestamp() > 0 ? sdf.format(log.getOccurrenceTimestamp()) : "");
        viewHolder.menuView.setText(null != log.getMenuName() ? log.getMenuName() : "");
        viewHolder.userView.setText(null != log.getUsername() ? log.getUsername() : "");
    }

    class ViewHolder {
        @BindView(R.id.titles)
        LinearLayout titlesView;
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.title_promotion_name)
        TextView titlePromotionNameView;
        @BindView(R.id.title_reference)
        TextView titleReferenceView;
        @BindView(R.id.title_amount)
        TextView titleAmountView;
        @BindView(R.id.title_item)
        TextView titleItemView;

        @BindView(R.id.log)
        LinearLayout logView;
        @BindView(R.id.processed_date)
        TextView processedDateView;
        @BindView(R.id.promotion_name)
        TextView promotionNameView;
        @BindView(R.id.action)
        TextView actionView;
        @BindView(R.id.amount)
        TextView amountView;
        @BindView(R.id.reference)
        TextView referenceView;
        @BindView(R.id.order_id)
        TextView orderIdView;
        @BindView(R.id.item)
        TextView itemView;
        @BindView(R.id.occurrence_date)
        TextView occurrenceDateView;
        @BindView(R.id.menu)
        TextView menuView;
        @BindView(R.id.user)
        TextView userView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
