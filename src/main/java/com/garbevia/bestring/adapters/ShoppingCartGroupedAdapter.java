/*
 * Feeds a list widget from a flat list of display items, each either a group header or a cart item
 * row. Header rows inflate their own layout and route their cancel button to the listener. Item
 * rows are delegated to ShoppingCartItemAdapter.bindShoppingCartItemView with the grouped flag
 * taken from the display item. The list is held by reference, so after setDisplayItems or any
 * change to it, callers must call notifyDataSetChanged for the widget to redraw.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCartDisplayItem;
import com.garbevia.bestring.models.ShoppingCartItem;

import java.util.List;

// Note: This adapter is for VIEWING ShoppingCartDisplayItems (group headers and their items).
public class ShoppingCartGroupedAdapter extends BaseAdapter {

    private List<ShoppingCartDisplayItem> displayItems;
    private LayoutInflater inflater;
    protected ShoppingCartGroupedAdapterListener mListener;

    public ShoppingCartGroupedAdapter(Context context, List<ShoppingCartDisplayItem> displayItems, ShoppingCartGroupedAdapterListener listener) {
        this.displayItems = displayItems;
        this.inflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal runs from 0 to values().length - 1, which keeps every type inside the
        // range that getViewTypeCount declares, as BaseAdapter requires.
        return displayItems.get(position).getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ShoppingCartDisplayItem.Type.values().length;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    public List<ShoppingCartDisplayItem> getDisplayItems() {
        return displayItems;
    }

    /**
     * Only swaps the reference and does not refresh the list on its own.
     */
    public void setDisplayItems(List<ShoppingCartDisplayItem> displayItems) {
        this.displayItems = displayItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ShoppingCartDisplayItem item = displayItems.get(position);

        if (item.getType() == ShoppingCartDisplayItem.Type.GROUP_HEADER) {
            // The tag check keeps a recycled item row from being reused as a header, because the
            // two layouts hold different views.
            if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("GROUP_HEADER")) {
                convertView = inflater.inflate(R.layout.item_group_header, parent, false);
                convertView.setTag("GROUP_HEADER");
            }
            TextView title = (TextView) convertView.findViewById(R.id.groupTitle);
            title.setText(item.getGroupName());
            
            Button cancelBtn = convertView.findViewById(R.id.btn_cancel_group);
            // The listener is set again on every bind, replacing any older one, so a recycled
            // header always cancels the group it currently shows.
            cancelBtn.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancelMultiProductClicked(item);
                }
            });
        } else {
            ShoppingCartItem cartItem = item.getItem();
            // A null discount name is passed, and the grouped flag indents the name, shows the
            // original status and hides discounts.
            convertView = ShoppingCartItemAdapter.bindShoppingCartItemView(convertView, parent, parent.getContext(), cartItem, null, item.isGroupedItem());
            // This tag differs from "GROUP_HEADER", so a header position given this view inflates
            // a fresh header layout instead.
            convertView.setTag("SHOPPING_CART_ITEM");
        }
        return convertView;
    }

    public interface ShoppingCartGroupedAdapterListener {
        void onCancelMultiProductClicked(ShoppingCartDisplayItem item);
    }
}
