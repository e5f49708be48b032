/*
 * Contract between cart views and their host. It carries change and product-click notifications,
 * plus queries and actions that keep multi-product discount promotion groups consistent as
 * products are added or removed.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.DisplayProduct;

public interface OnShoppingCartChangeListener {
    void onShoppingCartChange();
    void onProductClick(DisplayProduct displayProduct);

    boolean isAddingMultiProductDiscountPromotionItem();
    void removeProductFromCurrentMultiProductGroup(DisplayProduct product);
    boolean checkOrApplyMultiProductDiscountPromotionSelectionBeforeAddProduct(DisplayProduct product);
    boolean isProductInAppliedMultiProductDiscountPromotion(DisplayProduct product);

    void decrementProductConsideringGroup(DisplayProduct product);
}
