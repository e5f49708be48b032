/*
 * Renders shopping cart items as list rows. The static bindShoppingCartItemView fills one row with
 * the name and quantity, status, price, attributes, sub items or modifiers, and discounts, and
 * ShoppingCartGroupedAdapter calls it too. getView uses it directly for REGULAR_VIEW. For
 * STANDALONE_VIEW it also shows the quantity button and sends clicks to the listener by position.
 * Prices use the currency of the ShoppingCart singleton.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.SubShoppingCartItem;
import com.garbevia.bestring.utils.DisplayPriceFormatter;

import java.math.BigDecimal;
import java.util.List;

public class ShoppingCartItemAdapter extends ArrayAdapter<ShoppingCartItem> {
    private int resourceId;
    private String cashDiscountName;
    /**
     * Only STANDALONE_VIEW changes getView's behaviour, and every other value renders a plain row.
     */
    private ViewType viewType;
    /**
     * Stays null with the five-argument constructor, but standalone rows call it on click without
     * a check, so standalone adapters need the six-argument constructor.
     */
    private ShoppingCartItemListener shoppingCartItemListener;

    public enum ViewType {
        REGULAR_VIEW, STANDALONE_VIEW,
    }

    public interface ShoppingCartItemListener {
        void onShoppingCartItemQuantityClick(int position);
        void onShoppingCartItemClick(int position);
    }

    public ShoppingCartItemAdapter(Context context, int resourceId, List<ShoppingCartItem> shoppingCartItems, String cashDiscountName, ViewType viewType) {
        super(context, resourceId, shoppingCartItems);
        this.resourceId = resourceId;
        this.cashDiscountName = cashDiscountName;
        this.viewType = viewType;
    }

    public ShoppingCartItemAdapter(Context context, int resourceId, List<ShoppingCartItem> shoppingCartItems, String cashDiscountName, ViewType viewType, ShoppingCartItemListener shoppingCartItemListener) {
        super(context, resourceId, shoppingCartItems);
        this.resourceId = resourceId;
        this.cashDiscountName = cashDiscountName;
        this.viewType = viewType;
        this.shoppingCartItemListener = shoppingCartItemListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShoppingCartItem shoppingCartItem = getItem(position);
        if (viewType != ViewType.STANDALONE_VIEW) {
            return bindShoppingCartItemView(convertView, parent, getContext(), shoppingCartItem, cashDiscountName, false);
        }
        // Kiosk rows (resourceId): the quantity button changes the quantity, the text edits the item.
        View view = bindShoppingCartItemView(convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false), parent, getContext(), shoppingCartItem, cashDiscountName, false);
        // The holder is bound anew on every call and not kept as a tag.
        ViewHolder holder = new ViewHolder(view);
        // bindShoppingCartItemView always hides this button at its end, so it has to be made
        // visible after that call.
        holder.btnQuantity.setVisibility(View.VISIBLE);
        holder.btnQuantity.setText(String.valueOf(shoppingCartItem.getQuantity()));
        // The row's position is captured here, and a recycled view gets a new listener on its next
        // bind.
        holder.btnQuantity.setOnClickListener(v -> shoppingCartItemListener.onShoppingCartItemQuantityClick(position));
        holder.textContentLayout.setOnClickListener(v -> shoppingCartItemListener.onShoppingCartItemClick(position));
        return view;
    }

    /**
     * A non-null convertView is reused without checking its layout, so it must hold every id
     * looked up below. When convertView is null, item_shopping_cart is inflated. isGroupedItem
     * indents the name, switches to the original status and hides discounts.
     */
    public static View bindShoppingCartItemView(View convertView, ViewGroup parent, Context context, ShoppingCartItem shoppingCartItem, String cashDiscountName, boolean isGroupedItem) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_shopping_cart, parent, false);
        }

        // UI binding
        TextView itemName = view.findViewById(R.id.item_name);
        TextView itemStatus = view.findViewById(R.id.item_status);
        TextView itemPrice = view.findViewById(R.id.item_price);
        TextView itemDiscounts = view.findViewById(R.id.item_discounts);
        TextView itemAttributes = view.findViewById(R.id.item_attribute_list);
        TextView subItemList = view.findViewById(R.id.sub_item_list);
        Button btnQuantity = view.findViewById(R.id.btn_quantity);
        LinearLayout textContentLayout = view.findViewById(R.id.text_content_layout);

        // Data binding
        if (isGroupedItem) {
            // getDimension returns pixels as a float, and the cast truncates it, so 24.75 px
            // becomes 24.
            int indent = (int) context.getResources().getDimension(R.dimen.grouped_item_indent);
            itemName.setPadding(indent, itemName.getPaddingTop(), itemName.getPaddingRight(), itemName.getPaddingBottom());
        } else {
            // The indent is reset to 0 because a recycled row may still carry the grouped indent.
            itemName.setPadding(0, itemName.getPaddingTop(), itemName.getPaddingRight(), itemName.getPaddingBottom());
        }
        itemName.setText(context.getString(R.string.shopping_cart_item_name, shoppingCartItem.getQuantity(), shoppingCartItem.getProduct().getDisplayName()));

        // Grouped rows show the item's original status, and other rows show its current status.
        int statusResourceId = (isGroupedItem ? shoppingCartItem.getOriginalStatus() : shoppingCartItem.getStatus()).getStringResourceId();
        // A zero resource id shows the fixed text "Deleted" without a lookup.
        if (statusResourceId == 0) {
            itemStatus.setText("Deleted");
        } else {
            // in case the status refers to a string resource that doesn't exist, fall back to a default
            try {
                itemStatus.setText(context.getString(statusResourceId));
            } catch (Resources.NotFoundException e) {
                itemStatus.setText("Unknown");
            }
        }
        
        itemPrice.setText(DisplayPriceFormatter.format(shoppingCartItem.getTotalPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

        if (shoppingCartItem.getProduct().getAttributesSelected() != null) {
            StringBuilder sb = new StringBuilder();
            for (Pair<String, String> productAttribute : shoppingCartItem.getProduct().getAttributesSelected()) {
                // We don't grab the key of the ProductAttribute, only its selected value (productAttribute.second)
                if (!productAttribute.second.equals("Not Applicable")) {
                    sb.append(productAttribute.second).append(" - ");
                }
            }

            if (sb.length() > 0) {
                itemAttributes.setVisibility(View.VISIBLE);
                // Removes the trailing " - " of three characters, so "Red", "Large" gives "Red -
                // Large - " and then "Red - Large".
                itemAttributes.setText(sb.substring(0, sb.length() - 3));
            } else {
                itemAttributes.setVisibility(View.GONE);
            }
        } else {
            itemAttributes.setVisibility(View.GONE);
        }

        // sub item list
        if (shoppingCartItem.getSubShoppingCartItems() != null && !shoppingCartItem.getSubShoppingCartItems().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (SubShoppingCartItem subShoppingCartItem : shoppingCartItem.getSubShoppingCartItems()) {
                sb.append(subShoppingCartItem.getProduct().getDisplayName());
                // The positive check uses the product's price change, but the amount printed is
                // the sub item's final price change.
                if (subShoppingCartItem.getProduct().getPriceChange().compareTo(BigDecimal.ZERO) > 0) {
                    sb.append(" +").append(DisplayPriceFormatter.format(subShoppingCartItem.getFinalPriceChange(), ShoppingCart.getInstance().getShoppingCartCurrency()));
                }
                sb.append("\n");

                if (subShoppingCartItem.getModifiers() != null && !subShoppingCartItem.getModifiers().isEmpty()) {
                    // Modifiers of a sub item go on their own line under its name.
                    sb.append(subShoppingCartItem.getModifiersAsString()).append("\n");
                }
            }

            if (sb.length() > 0) {
                subItemList.setVisibility(View.VISIBLE);
                // Drops the final newline so the text does not end with an empty line.
                subItemList.setText(sb.substring(0, sb.length() - 1));
            } else {
                subItemList.setVisibility(View.GONE);
            }

        } else if (shoppingCartItem.getModifiers() != null && !shoppingCartItem.getModifiers().isEmpty()) {
            subItemList.setVisibility(View.VISIBLE);
            subItemList.setText(shoppingCartItem.getModifiersAsString());
        } else {
            subItemList.setVisibility(View.GONE);
        }

        // Discounts are shown only for ungrouped rows that have at least one discount.
        if (shoppingCartItem.getDiscounts() != null && !shoppingCartItem.getDiscounts().isEmpty() && !isGroupedItem) {
            itemDiscounts.setVisibility(View.VISIBLE);
            itemDiscounts.setText(shoppingCartItem.getDiscountsAsString(context, cashDiscountName));
        } else {
            itemDiscounts.setVisibility(View.GONE);
        }
        // Hidden by default, and only the standalone path in getView shows it again.
        btnQuantity.setVisibility(View.GONE);
        return view;
    }

    /**
     * Its fields are filled by ShoppingCartItemAdapter$ViewHolder_ViewBinding through
     * ButterKnife.bind.
     */
    class ViewHolder {
        @BindView(R.id.btn_quantity) Button btnQuantity;
        @BindView(R.id.text_content_layout) LinearLayout textContentLayout;
        @BindView(R.id.item_name) TextView itemName;
        @BindView(R.id.item_status) TextView itemStatus;
        @BindView(R.id.item_price) TextView itemPrice;
        @BindView(R.id.item_attribute_list) TextView itemAttributes;
        @BindView(R.id.sub_item_list) TextView subItemList;
        @BindView(R.id.item_discounts) TextView itemDiscounts;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
