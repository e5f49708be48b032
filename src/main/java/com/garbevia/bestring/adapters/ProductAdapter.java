/*
 * Renders each DisplayProduct as a tile that is either a single product or a product group, and
 * wires its clicks to the shopping cart. getView reuses a recycled row's ViewHolder through the
 * view tag, so each branch must reset every property it touches, or the row keeps another item's
 * state. Plain products raise and lower the DisplayProduct counter, update the ShoppingCart
 * singleton and then notify the OnShoppingCartChangeListener. Combo, custom, modifier and group
 * items instead hand the item to the listener or open a dialog, which requires the adapter's
 * context to be an AppCompatActivity.
 */
package com.garbevia.bestring.adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.CustomProductDialog;
import com.garbevia.bestring.dialogs.ProductAttributeSetDialog;
import com.garbevia.bestring.enums.PageProductType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.listeners.OnShoppingCartChangeListener;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends ArrayAdapter<DisplayProduct> {
    /**
     * Row layout inflated for each new row; it must contain the six ids ViewHolder binds.
     */
    private int resourceId;
    /**
     * Receives product clicks, multi-product promotion checks and cart-change notifications from
     * the click handlers set in getView.
     */
    private OnShoppingCartChangeListener listener;

    public ProductAdapter(Context context, int resource, List<DisplayProduct> objects, OnShoppingCartChangeListener
            listener) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored as the tag. Otherwise the holder saved on the recycled row is fetched
        // back, skipping the view lookups. Inflating with a null root ignores the layout root's
        // own layout_ attributes.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DisplayProduct displayProduct = getItem(position);

        // Empty slot (null item or no page type): the tile is hidden but keeps its space, and its
        // click listener is removed so a recycled row does not keep the previous item's handler.
        if (displayProduct == null || displayProduct.getPageProductType() == null) {
            holder.productLayout.setVisibility(View.INVISIBLE);
            holder.btnProductCount.setVisibility(View.GONE);
            holder.productName.setText("");
            holder.productPrice.setText("");
            holder.btnProduct.setOnClickListener(null);
            holder.productIcon.setVisibility(View.GONE);
        } else {
            // Single product: the name is left-aligned and the price is formatted in the cart's
            // currency.
            if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT)) {
                holder.productIcon.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(displayProduct.getProduct().getDisplayName());
                holder.productName.setGravity(Gravity.LEFT);
                holder.productPrice.setVisibility(View.VISIBLE);
                holder.productPrice.setText(DisplayPriceFormatter.format(displayProduct
                        .getProduct().getDisplayPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

                // Disabled products are dimmed to half opacity and their buttons disabled. The
                // else branch restores full opacity and enabled state, because a recycled row may
                // come from a disabled item.
                if (displayProduct.isDisabled()) {
                    holder.productName.setAlpha(0.5F);
                    holder.productPrice.setAlpha(0.5F);
                    holder.btnProduct.setAlpha(0.5F);
                    holder.btnProduct.setEnabled(false);
                    holder.btnProductCount.setEnabled(false);
                    holder.btnProductCount.setAlpha(0.5F);
                } else {
                    holder.productName.setAlpha(1F);
                    holder.productPrice.setAlpha(1F);
                    holder.btnProduct.setAlpha(1F);
                    holder.btnProduct.setEnabled(true);
                    holder.btnProductCount.setEnabled(true);
                    holder.btnProductCount.setAlpha(1F);
                }

                // A custom colour selector is used only when the menu exists, has button colours
                // switched on and the product has a non-empty colour. Every other case falls back
                // to the default drawable, so a recycled row never keeps another item's colour.
                if (ShoppingCart.getInstance().getMenu() != null &&
                        ShoppingCart.getInstance().getMenu().isButtonColorEnabled() &&
                        displayProduct.getProduct().getButtonColor() != null &&
                        !displayProduct.getProduct().getButtonColor().isEmpty()) {

                    holder.btnProduct.setBackground(UIUtils.getProductButtonSelector(getContext(),
                            displayProduct.getProduct().getButtonColor()));

                }  else {
                    holder.btnProduct.setBackground(getContext().getResources().getDrawable(R.drawable
                            .btn_product_color_action));
                }

                // Combos hide the count button and pass the click to the listener instead of
                // adding to the cart here.
                if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);

                    if (displayProduct.isDisabled()) {
                        holder.btnProduct.setOnClickListener(null);
                    } else {
                        holder.btnProduct.setOnClickListener(view -> {
                            listener.onProductClick(displayProduct);
                        });
                    }
                }
                else if (displayProduct.getProduct().getProductClass() == ProductClass.CUSTOM) {
                    // Custom products open CustomProductDialog for the product id; the cast below
                    // requires the adapter's context to be an AppCompatActivity.
                    holder.btnProductCount.setVisibility(View.GONE);

                    if (displayProduct.isDisabled()) {
                        holder.btnProduct.setOnClickListener(null);
                    } else {
                        holder.btnProduct.setOnClickListener(view -> {
                            FragmentManager fm = ((AppCompatActivity) getContext()).getFragmentManager();
                            CustomProductDialog dialog = CustomProductDialog.newInstance(displayProduct
                                    .getProduct().getId());
                            dialog.show(fm, "CustomProductDialog");
                        });
                    }
                } else if (displayProduct.getProduct().getModifiers() != null && displayProduct.getProduct()
                        .getModifiers().size() > 0) {
                    // Products with a non-empty modifier list go to the listener like combos; a
                    // null or empty list falls through to the plain counter path.
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);

                    if (displayProduct.isDisabled()) {
                        holder.btnProduct.setOnClickListener(null);
                    } else {
                        holder.btnProduct.setOnClickListener(view -> {
                            listener.onProductClick(displayProduct);
                        });
                    }
                } else {
                    // Plain product: the count button shows how many have been added and is
                    // enabled only when that count is above zero.
                    holder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                    holder.btnProductCount.setEnabled(displayProduct.getCounter() > 0);
                    // Decrement path. While a multi-product promotion selection is in progress,
                    // the item is removed from the current group. If it belongs to an applied
                    // promotion, the listener decrements it together with its group. Only in the
                    // remaining case are the counter and cart changed here.
                    holder.btnProductCount.setOnClickListener(view -> {
                        // check if adding multi product discount promotion item
                        if (listener.isAddingMultiProductDiscountPromotionItem()) {
                            listener.removeProductFromCurrentMultiProductGroup(displayProduct);
                        } else if (listener.isProductInAppliedMultiProductDiscountPromotion(displayProduct)) {
                            listener.decrementProductConsideringGroup(displayProduct);
                        } else {
                            // Example: a counter of 2 becomes 1, the label shows 1, one item is
                            // removed from the cart and the listener is told.
                            displayProduct.setCounter(displayProduct.getCounter() - 1);
                            holder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                            ShoppingCart.getInstance().removeItem(displayProduct);
                            listener.onShoppingCartChange();

                            // At zero the button is disabled, and on portrait-only resources it is
                            // also hidden, matching the visibility rule applied on bind below.
                            if (displayProduct.getCounter() == 0) {
                                holder.btnProductCount.setEnabled(false);
                                if (getContext().getResources().getBoolean(R.bool.portrait_only)) {
                                    holder.btnProductCount.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    // Visibility on bind: portrait-only resources show the count button only for a
                    // count above zero, while other configurations always show it.
                    if (getContext().getResources().getBoolean(R.bool.portrait_only)) {
                        if (displayProduct.getCounter() > 0) {
                            holder.btnProductCount.setVisibility(View.VISIBLE);
                        } else {
                            holder.btnProductCount.setVisibility(View.GONE);
                        }
                    } else {
                        holder.btnProductCount.setVisibility(View.VISIBLE);
                    }

                    if (displayProduct.isDisabled()) {
                        holder.btnProduct.setOnClickListener(null);
                    } else {
                        // Increment path: the counter, label and count button update first. The
                        // item is added to the cart and the listener notified only when the
                        // promotion check returns false; on true the counter is still raised but
                        // the cart is not touched here.
                        holder.btnProduct.setOnClickListener(view -> {
                            displayProduct.setCounter(displayProduct.getCounter() + 1);
                            holder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                            holder.btnProductCount.setEnabled(true);
                            holder.btnProductCount.setVisibility(View.VISIBLE);
                            // Multi Product Promotion Support - see if adding multi product item is allowed
                            if (!listener.checkOrApplyMultiProductDiscountPromotionSelectionBeforeAddProduct
                                    (displayProduct)) {
                                ShoppingCart.getInstance().addProductItem(displayProduct);
                                listener.onShoppingCartChange();
                            }
                        });
                    }
                }
            } else if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT_GROUP)) {
                // Product group: centred name with no price or count, the group icon shown, and
                // full opacity and enabled state restored, since group tiles are never dimmed.
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(displayProduct.getProductGroup().getDisplayName());
                holder.productName.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.productPrice.setVisibility(View.GONE);
                holder.btnProductCount.setVisibility(View.GONE);
                holder.productIcon.setVisibility(View.VISIBLE);
                holder.productName.setAlpha(1F);
                holder.btnProduct.setAlpha(1F);
                holder.btnProduct.setEnabled(true);

                if (ShoppingCart.getInstance().getMenu() != null &&
                        ShoppingCart.getInstance().getMenu().isButtonColorEnabled() &&
                        displayProduct.getProductGroup().getButtonColor() != null &&
                        !displayProduct.getProductGroup().getButtonColor().isEmpty()) {

                    holder.btnProduct.setBackground(UIUtils.getProductButtonSelector(getContext(),
                            displayProduct.getProductGroup().getButtonColor()));

                }  else {
                    holder.btnProduct.setBackground(getContext().getResources().getDrawable(R.drawable
                            .btn_product_color_action));
                }

                // Opens ProductAttributeSetDialog with the group's attribute sets and its products
                // serialised to JSON by Gson. The raw ArrayList cast throws ClassCastException
                // unless getAttributeSets returns an ArrayList at runtime.
                holder.btnProduct.setOnClickListener(view -> {
                    // pick a set

                    ProductAttributeSetDialog productAttributeSetDialog = ProductAttributeSetDialog.newInstance((
                            ArrayList) displayProduct.getProductGroup()
                            .getAttributeSets(), new Gson().toJson(displayProduct.getProductGroup().getProducts()));
                    productAttributeSetDialog.show(((AppCompatActivity) getContext()).getFragmentManager(), "ProductAttributeSetDialog");
                });
            }
        }

        // Returns the reused or newly inflated row; a page type other than PRODUCT or
        // PRODUCT_GROUP leaves the row as it was.
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the id lookups; ButterKnife fills the
     * annotated fields from the view passed in.
     */
    class ViewHolder {
        @BindView(R.id.product_layout)
        LinearLayout productLayout;
        @BindView(R.id.product_name)
        TextView productName;
        @BindView(R.id.product_price)
        TextView productPrice;
        @BindView(R.id.product_count)
        Button btnProductCount;
        @BindView(R.id.btn_product)
        LinearLayout btnProduct;
        @BindView(R.id.product_icon)
        ImageView productIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
