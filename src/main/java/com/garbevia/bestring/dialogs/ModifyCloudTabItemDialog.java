/*
 * Applies either a quantity change or a status change (comp, spill, employee discount or void) to
 * one item in the ShoppingCart singleton. It then reports any removed items to the hosting
 * activity. The class extends ModifyShoppingCartItemDialog and relies on that class's fields
 * isChangeStatus, itemQuantity, item, radioGroup and adminCodeInput. It overrides the OK action so
 * that modifyShoppingCartItem does the work and then calls onModifyCloudTabItem with the dialog
 * and the deleted items. Dismissing the dialog also hides the soft keyboard.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.TabProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

public class ModifyCloudTabItemDialog extends ModifyShoppingCartItemDialog {

    public interface ModifyCloudTabItemDialogListener {
        void onModifyCloudTabItem(DialogFragment dialog, ArrayList<ShoppingCartItem> deletedItems);
    }

    /**
     * The item position is passed as the "position" argument, and the dialog can only be closed
     * through its buttons.
     */
    public static ModifyCloudTabItemDialog newInstance(int position) {
        ModifyCloudTabItemDialog fDialog = new ModifyCloudTabItemDialog();
        fDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putInt("position", position);
        fDialog.setArguments(args);
        return fDialog;
    }

    private ModifyCloudTabItemDialogListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ModifyCloudTabItemDialogListener.
        listener = (ModifyCloudTabItemDialogListener) activity;
    }

    /**
     * These overrides are the methods that ModifyCloudTabItemDialog_ViewBinding wires to btn_ok
     * and btn_cancel.
     */
    @Override
    @OnClick(R.id.btn_ok)
    void onOKClick() {
        modifyShoppingCartItem();
    }

    @Override
    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @Override
    protected void modifyShoppingCartItem() {

        ArrayList<ShoppingCartItem> deletedItems = new ArrayList<>();
        if (isChangeStatus) {

            // With a quantity of 0 or no option selected, the dialog closes without changing the
            // cart, and the listener is still called further down with an empty list.
            if (itemQuantity == 0 || radioGroup.getCheckedRadioButtonId() == -1) {
                dismiss();
            } else {

                ProductStatus chosenStatus = null;
                DiscountType discountType = null;
                BigDecimal discountPercentage = BigDecimal.ZERO;

                // Void sets only a status and leaves discountType null; employee discount takes
                // its percentage from the cart's current menu, and the other options keep a zero
                // percentage.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.option_comp:
                        chosenStatus = ProductStatus.DISCOUNTED;
                        discountType = DiscountType.COMPLIMENTARY;
                        break;

                    case R.id.option_spill:
                        chosenStatus = ProductStatus.DISCOUNTED;
                        discountType = DiscountType.SPILLED;
                        break;

                    case R.id.option_discount:
                        chosenStatus = ProductStatus.DISCOUNTED;
                        discountPercentage = BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getEmployeeDiscountPercentage());
                        discountType = DiscountType.EMPLOYEE_DISCOUNTED;
                        break;

                    case R.id.option_void:
                        chosenStatus = ProductStatus.VOIDED;
                        break;
                }

                // This branch handles the whole quantity; a smaller itemQuantity falls through to
                // the split branch below.
                if (itemQuantity == item.getQuantity()) {

                    if (chosenStatus == ProductStatus.VOIDED) {
                        deletedItems.add(item);
                        ShoppingCart.getInstance().getShoppingCartItems().remove(item);
                    } else {

                        // A discount can make the item equal to another cart entry. When indexOf
                        // and lastIndexOf differ, the first match's quantity is added to the last
                        // match and the first is removed and reported as deleted. For example,
                        // entries of 2 and 3 become one entry of 5.
                        item.addDiscount(discountType, discountPercentage, true);

                        int index = ShoppingCart.getInstance().getShoppingCartItems().indexOf(item);
                        int lastIndex = ShoppingCart.getInstance().getShoppingCartItems().lastIndexOf(item);
                        if (index != lastIndex) {

                            ShoppingCartItem item1 = ShoppingCart.getInstance().getShoppingCartItems().get(index);
                            ShoppingCartItem item2 = ShoppingCart.getInstance().getShoppingCartItems().get(lastIndex);
                            item2.setQuantity(item2.getQuantity() + item1.getQuantity());
                            item2.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(true);

                            deletedItems.add(item1);
                            ShoppingCart.getInstance().getShoppingCartItems().remove(index);
                        }
                    }
                } else {

                    if (chosenStatus == ProductStatus.VOIDED) {
                        // A partial void lowers the quantity: 5 units with 2 voided leave 3 at
                        // their original price, and nothing is reported as deleted.
                        item.setQuantity(item.getQuantity() - itemQuantity);
                        item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(true);
                    } else {

                        // A partial discount splits the item. With 5 units and 2 discounted, the
                        // clone carries the 2 discounted units and the original keeps 3.
                        ShoppingCartItem newItem = ((TabProduct) item).clone();
                        newItem.setQuantity(itemQuantity);
                        newItem.addDiscount(discountType, discountPercentage, true);

                        item.setQuantity(item.getQuantity() - itemQuantity);
                        item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(true);

                        // If an equal entry already exists, the discounted units are added to it
                        // instead of adding a second entry, which keeps matching items merged.
                        if (ShoppingCart.getInstance().getShoppingCartItems().contains(newItem)) {
                            int index = ShoppingCart.getInstance().getShoppingCartItems().indexOf(newItem);
                            ShoppingCartItem oldItem = ShoppingCart.getInstance().getShoppingCartItems().get(index);
                            oldItem.setQuantity(oldItem.getQuantity() + itemQuantity);
                            oldItem.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(true);
                        } else {
                            ShoppingCart.getInstance().getShoppingCartItems().add(newItem);
                        }
                        // The list is re-sorted by the items' natural ordering because both the
                        // added clone and the changed quantities can disturb it.
                        Collections.sort(ShoppingCart.getInstance().getShoppingCartItems());
                    }
                }
            }

            listener.onModifyCloudTabItem(this, deletedItems);
        } else {
            // In quantity-only mode, 0 removes the item; only items with a positive id are
            // reported as deleted, so the others disappear without being listed.
            if (itemQuantity == 0) {
                ShoppingCart.getInstance().getShoppingCartItems().remove(item);

                if (item.getId() > 0) {
                    deletedItems.add(item);
                }

            } else {
                item.setQuantity(itemQuantity);
                item.recalculateSubItemsPriceAndModifiersPriceAndDiscounts(true);
            }

            listener.onModifyCloudTabItem(this, deletedItems);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The keyboard is hidden before the parent's dismissal runs, while the activity and the
        // input field are still available.
        hideSoftKeyboard();
        super.onDismiss(dialog);
    }

    private void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {

            // The window token comes from adminCodeInput; when no InputMethodManager is returned,
            // this step is skipped.
            imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
        }
    }
}
