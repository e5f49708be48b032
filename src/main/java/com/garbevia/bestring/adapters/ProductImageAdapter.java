/*
 * Renders DisplayProduct tiles with an optional picture loaded by Picasso, where the whole tile
 * acts as the add button. It uses the same product, product-group and cart rules as a plain tile.
 * getView inflates a fresh row and ViewHolder on every call instead of reusing convertView, so no
 * state carries over from another item. When there is no image URL, the name is shown in the image
 * area instead. Plain products change their counter and the ShoppingCart singleton directly, while
 * other kinds go to the listener or open a dialog from the AppCompatActivity context.
 */
package com.garbevia.bestring.adapters;

import android.app.FragmentManager;
import android.content.Context;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductImageAdapter extends ArrayAdapter<DisplayProduct> {
    /**
     * Receives product clicks, multi-product promotion checks and cart-change notifications from
     * the click handlers set in getView.
     */
    private OnShoppingCartChangeListener listener;

    public ProductImageAdapter(Context context, List<DisplayProduct> objects, OnShoppingCartChangeListener
            listener) {
        // The fixed layout given to the superclass is the same one getView inflates, so callers
        // cannot choose a row layout.
        super(context, R.layout.item_display_product_with_images, objects);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The incoming convertView is discarded and a new row inflated on every call. Each tile
        // therefore pays for inflation and view binding, but always starts from the layout's
        // default state.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_display_product_with_images, null,
                false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        final DisplayProduct displayProduct = getItem(position);

        // Empty slot (null item or no page type): the tile and both image-area views are hidden
        // but keep their space, and the tile's click listener is removed.
        if (displayProduct == null || displayProduct.getPageProductType() == null) {
            holder.productLayout.setVisibility(View.INVISIBLE);
            holder.btnProductCount.setVisibility(View.GONE);
            holder.productName.setText("");
            holder.productPrice.setText("");
            holder.productLayout.setOnClickListener(null);
            holder.productIcon.setVisibility(View.GONE);
            holder.productImageView.setVisibility(View.INVISIBLE);
            holder.productNameNoImage.setVisibility(View.INVISIBLE);
        } else {
            // Single product: name and price shown, with the price formatted in the cart's
            // currency.
            if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT)) {
                holder.productIcon.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(displayProduct.getProduct().getDisplayName());
                holder.productPrice.setVisibility(View.VISIBLE);
                holder.productPrice.setText(DisplayPriceFormatter.format(displayProduct
                        .getProduct().getDisplayPrice(), ShoppingCart.getInstance().getShoppingCartCurrency()));

                // Disabled products are dimmed to half opacity and the tile and count button
                // disabled; the else branch restores full opacity and enabled state.
                if (displayProduct.isDisabled()) {
                    holder.productName.setAlpha(0.5F);
                    holder.productPrice.setAlpha(0.5F);
                    holder.productLayout.setAlpha(0.5F);
                    holder.productLayout.setEnabled(false);
                    holder.btnProductCount.setEnabled(false);
                    holder.btnProductCount.setAlpha(0.5F);

                    // These visibility checks run before the image branch below sets visibility,
                    // so on a freshly inflated row they read the layout's initial visibility.
                    if (holder.productNameNoImage.getVisibility() == View.VISIBLE) {
                        holder.productNameNoImage.setAlpha(0.5F);
                    }

                    if (holder.productImageView.getVisibility() == View.VISIBLE) {
                        holder.productImageView.setAlpha(0.5F);
                    }
                } else {
                    holder.productName.setAlpha(1F);
                    holder.productPrice.setAlpha(1F);
                    holder.productLayout.setAlpha(1F);
                    holder.productLayout.setEnabled(true);
                    holder.btnProductCount.setEnabled(true);
                    holder.btnProductCount.setAlpha(1F);

                    if (holder.productNameNoImage.getVisibility() == View.VISIBLE) {
                        holder.productNameNoImage.setAlpha(1F);
                    }

                    if (holder.productImageView.getVisibility() == View.VISIBLE) {
                        holder.productImageView.setAlpha(1F);
                    }
                }

                // A custom colour selector is used only when the menu exists, has button colours
                // on and the product has a non-empty colour; otherwise the default drawable is
                // applied.
                if (ShoppingCart.getInstance().getMenu() != null &&
                        ShoppingCart.getInstance().getMenu().isButtonColorEnabled() &&
                        displayProduct.getProduct().getButtonColor() != null &&
                        !displayProduct.getProduct().getButtonColor().isEmpty()) {

                    holder.productLayout.setBackground(UIUtils.getProductButtonSelector(getContext(),
                            displayProduct.getProduct().getButtonColor()));

                }  else {
                    holder.productLayout.setBackground(getContext().getResources().getDrawable(R.drawable
                            .btn_product_color_action));
                }

                // Combos hide the count button and pass a tile click to the listener instead of
                // adding to the cart here.
                if (displayProduct.getProduct().getProductClass() == ProductClass.COMBO) {
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);

                    if (displayProduct.isDisabled()) {
                        holder.productLayout.setOnClickListener(null);
                    } else {
                        holder.productLayout.setOnClickListener(view -> {
                            listener.onProductClick(displayProduct);
                        });
                    }
                }
                else if (displayProduct.getProduct().getProductClass() == ProductClass.CUSTOM) {
                    // Custom products open CustomProductDialog for the product id; the cast below
                    // requires the adapter's context to be an AppCompatActivity.
                    holder.btnProductCount.setVisibility(View.GONE);
                    holder.btnProductCount.setOnClickListener(null);

                    if (displayProduct.isDisabled()) {
                        holder.productLayout.setOnClickListener(null);
                    } else {
                        holder.productLayout.setOnClickListener(view -> {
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
                        holder.productLayout.setOnClickListener(null);
                    } else {
                        holder.productLayout.setOnClickListener(view -> {
                            listener.onProductClick(displayProduct);
                        });
                    }
                } else {
                    // Plain product: the count button shows how many have been added and is
                    // enabled only when that count is above zero.
                    holder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                    holder.btnProductCount.setEnabled(displayProduct.getCounter() > 0);
                    // Decrement path: while a promotion selection is in progress, or when the
                    // product is in an applied promotion, the click does nothing. Otherwise the
                    // counter drops by one, one item leaves the cart and the listener is told; for
                    // example, 2 becomes 1.
                    holder.btnProductCount.setOnClickListener(view -> {
                        // check if adding multi product discount promotion item
                        if (listener.isAddingMultiProductDiscountPromotionItem() ||
                                listener.isProductInAppliedMultiProductDiscountPromotion(displayProduct)) {
                        } else {
                            displayProduct.setCounter(displayProduct.getCounter() - 1);
                            holder.btnProductCount.setText(String.valueOf(displayProduct.getCounter()));
                            ShoppingCart.getInstance().removeItem(displayProduct);
                            listener.onShoppingCartChange();

                            // At zero the button is disabled and hidden, whatever the screen
                            // orientation.
                            if (displayProduct.getCounter() == 0) {
                                holder.btnProductCount.setEnabled(false);
                                holder.btnProductCount.setVisibility(View.GONE);
                            }
                        }
                    });

                    // On bind, the count button is shown only for a count above zero.
                    if (displayProduct.getCounter() > 0) {
                        holder.btnProductCount.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnProductCount.setVisibility(View.GONE);
                    }

                    if (displayProduct.isDisabled()) {
                        holder.productLayout.setOnClickListener(null);
                    } else {
                        // Increment path: a tile click raises the counter and shows the enabled
                        // count button. The item is added to the cart and the listener notified
                        // only when the promotion check returns false; on true the counter still
                        // rises but the cart is not changed here.
                        holder.productLayout.setOnClickListener(view -> {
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

                // A non-blank URL is loaded by Picasso into the image view, with the placeholder
                // drawable on error, and the no-image name is hidden. A null URL, or one made only
                // of whitespace (checked after trim), shows the product name in the image area
                // instead.
                if (displayProduct.getProduct().getImageURL() != null &&
                        !displayProduct.getProduct().getImageURL().trim().isEmpty()) {
                    Picasso.get().load(displayProduct.getProduct().getImageURL())
                            .error(R.drawable.placeholder_image_product).into(holder.productImageView);
                    holder.productImageView.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.productImageView.setVisibility(View.INVISIBLE);
                    holder.productNameNoImage.setText(displayProduct.getProduct().getDisplayName());
                    holder.productNameNoImage.setVisibility(View.VISIBLE);
                }
            } else if (displayProduct.getPageProductType().equals(PageProductType.PRODUCT_GROUP)) {
                // Product group: name and icon shown, with no price.
                holder.productLayout.setVisibility(View.VISIBLE);
                holder.productName.setText(displayProduct.getProductGroup().getDisplayName());
                holder.productPrice.setVisibility(View.GONE);
                holder.productIcon.setVisibility(View.VISIBLE);
                // INVISIBLE hides the count button but keeps its space in the tile.
                holder.btnProductCount.setVisibility(View.INVISIBLE);

                // Same colour rule as for products, read from the group's own button colour.
                if (ShoppingCart.getInstance().getMenu() != null &&
                        ShoppingCart.getInstance().getMenu().isButtonColorEnabled() &&
                        displayProduct.getProductGroup().getButtonColor() != null &&
                        !displayProduct.getProductGroup().getButtonColor().isEmpty()) {

                    holder.productLayout.setBackground(UIUtils.getProductButtonSelector(getContext(),
                            displayProduct.getProductGroup().getButtonColor()));

                }  else {
                    holder.productLayout.setBackground(getContext().getResources().getDrawable(R.drawable
                            .btn_product_color_action));
                }

                // Opens ProductAttributeSetDialog with the group's attribute sets and its products
                // serialised to JSON by Gson. The raw ArrayList cast throws ClassCastException
                // unless getAttributeSets returns an ArrayList at runtime.
                holder.productLayout.setOnClickListener(view -> {
                    // pick a set

                    ProductAttributeSetDialog productAttributeSetDialog = ProductAttributeSetDialog.newInstance((
                            ArrayList) displayProduct.getProductGroup()
                            .getAttributeSets(), new Gson().toJson(displayProduct.getProductGroup().getProducts()));
                    productAttributeSetDialog.show(((AppCompatActivity) getContext()).getFragmentManager(),
                            "ProductAttributeSetDialog");
                });

                // Group picture follows the same rule as a product picture: a non-blank URL loads
                // through Picasso with the placeholder on error, otherwise the group name fills
                // the image area.
                if (displayProduct.getProductGroup().getImageURL() != null &&
                        !displayProduct.getProductGroup().getImageURL().trim().isEmpty()) {
                    Picasso.get().load(displayProduct.getProductGroup().getImageURL())
                            .error(R.drawable.placeholder_image_product).into(holder.productImageView);
                    holder.productImageView.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.productImageView.setVisibility(View.INVISIBLE);
                    holder.productNameNoImage.setVisibility(View.VISIBLE);
                    holder.productNameNoImage.setText(displayProduct.getProductGroup().getDisplayName());
                }
            }
        }

        // Returns the newly inflated row; a page type other than PRODUCT or PRODUCT_GROUP leaves
        // it in the layout's default state.
        return convertView;
    }

    /**
     * Holds the tile's seven child views for one getView call; ButterKnife fills the annotated
     * fields from the view passed in.
     */
    class ViewHolder {
        @BindView(R.id.product_layout)
        LinearLayout productLayout;
        @BindView(R.id.product_name)
        TextView productName;
        @BindView(R.id.product_name_no_image)
        TextView productNameNoImage;
        @BindView(R.id.product_price)
        TextView productPrice;
        @BindView(R.id.product_icon)
        ImageView productIcon;
        @BindView(R.id.product_image)
        ImageView productImageView;
        @BindView(R.id.product_count)
        Button btnProductCount;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
