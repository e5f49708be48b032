/*
 * Renders DisplayTab rows for a list. Each row shows the tab name, an icon for the payment or the
 * tab kind, a cloud icon for tabs that aren't local, and a line giving the item count, price
 * status and grand total. getView reuses a recycled row's ViewHolder, which it stores in the
 * view's tag, and then fills that holder from the item at the given position. The text colours and
 * the cloud icon variant switch between a white selected look and a black one, depending on
 * isChecked.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.TabStatus;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.CreditCardUtils;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.util.List;

public class DisplayTabAdapter extends ArrayAdapter<DisplayTab> {

    private static final String TAG = DisplayTabAdapter.class.getName();

    private int resourceId;

    public DisplayTabAdapter(Context context, int resource, List<DisplayTab> objects) {

        super(context, resource, objects);

        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        if (convertView == null) {

            // Inflated with no parent, so the parent does not supply layout params for the row's
            // root.
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {

            // Recycled rows carry the holder stored in the branch above, so the view lookups
            // aren't repeated.
            holder = (ViewHolder) convertView.getTag();

        }

        DisplayTab displayTab = getItem(position);

        // A null item leaves a recycled row showing whatever it held before.
        if (displayTab != null) {

            holder.name.setText(displayTab.getTabName());

            String detail;

            // A missing status is treated the same as regular price.
            if (displayTab.getStatus() == null
                    || displayTab.getStatus() == TabStatus.REGULAR_PRICE) {

                detail = getContext().getString(R.string.text_total);

            } else {

                detail = getContext().getString(R.string.text_discounted);

            }

            CreditCardType creditCardType = null;

            // Local tabs take their icon from the card payment. A Magtek payment is checked first,
            // using its first six digits, and then an EMV payment, using its masked PAN. The cash
            // icon is shown when neither gives a card type.
            if (displayTab.isLocal()) {

                if (displayTab.getMagtekPayment() != null) {

                    creditCardType = CreditCardUtils.getCreditCardType(displayTab.getMagtekPayment().getFirstSix());

                } else if (displayTab.getEmvPayment() != null) {

                    creditCardType = CreditCardUtils.getCreditCardType(displayTab.getEmvPayment().getMaskedPAN());

                }

                if (creditCardType != null) {

                    holder.paymentType.setImageResource(creditCardType.getIconResourceId());

                } else {

                    holder.paymentType.setImageResource(R.drawable.ic_cash);

                }

            } else {

                // Tabs that aren't local use the icon their DisplayTab supplies, so getIcon() must
                // not return null here.
                holder.paymentType.setImageResource(displayTab.getIcon().getIconResourceId());

            }

            if (displayTab.isLocal()) {

                holder.cloudTabIcon.setVisibility(View.GONE);

            } else {

                holder.cloudTabIcon.setVisibility(View.VISIBLE);

            }

            // The item count is passed twice: once to pick the plural form and once as the format
            // argument, so a count of 3 gives the plural text for 3 items. The total is formatted
            // in the shopping cart's currency, not in a currency taken from the tab.
            holder.description.setText(getContext()
                    .getString(R.string.tab_details,
                            getContext().getResources().getQuantityString(R.plurals.items_counter, displayTab.getTotalItemsCount(), displayTab.getTotalItemsCount()),
                            detail,
                            DisplayPriceFormatter.format(displayTab.getGrandTotal(), ShoppingCart.getInstance().getShoppingCartCurrency())
                    )
            );

            // Both branches set the text colours and the cloud icon, so a recycled row never keeps
            // the previous row's checked or unchecked look.
            if (displayTab.isChecked()) {

                holder.name.setTextColor(getContext().getResources().getColor(android.R.color.white));

                holder.description.setTextColor(getContext().getResources().getColor(android.R.color.white));

                if (displayTab.isLocked()) {

                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked_selected);

                } else {

                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked_selected);

                }

            } else {

                holder.name.setTextColor(getContext().getResources().getColor(android.R.color.black));

                holder.description.setTextColor(getContext().getResources().getColor(android.R.color.black));

                if (displayTab.isLocked()) {

                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_locked);

                } else {

                    holder.cloudTabIcon.setImageResource(R.drawable.ic_cloud_tab_unlocked);

                }

            }

        }

        return convertView;
    }

    class ViewHolder
    {

        public ViewHolder(View view)
        {

            ButterKnife.bind(this, view);
        }

        @BindView(R.id.tab_name)
        TextView name;

        @BindView(R.id.tab_description)
        TextView description;

        @BindView(R.id.payment_type)
        ImageView paymentType;

        @BindView(R.id.cloud_tab_icon)
        ImageView cloudTabIcon;

    }
}
