/*
 * Shows a dialog for changing one shopping cart item, picked by its index in the ShoppingCart
 * singleton's list, and applies the change to the cart when OK is pressed. Without an admin code
 * the user only adjusts the quantity, and the menu product's counter and the item's per-unit
 * adding timestamps follow it. Entering the menu's admin code on a regular-price item switches the
 * dialog to applying a spill, comp, employee discount or void to a chosen number of units. When
 * the cart is a tab, each change is also written through TabProductDao and the tab is looked up
 * and saved again. The host activity must implement the listener, which receives edit requests and
 * a notice after modifications.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.TabDao;
import com.garbevia.bestring.daos.TabProductDao;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.ProductClass;
import com.garbevia.bestring.enums.ProductStatus;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.OrderItemDiscount;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.Tab;
import com.garbevia.bestring.models.TabProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class ModifyShoppingCartItemDialog extends DialogFragment {
    protected static final String ARG_POSITION = "position";

    /**
     * The cart entry being modified, taken by reference from the shared list in onCreateDialog, so
     * changes to it act on the cart directly.
     */
    protected ShoppingCartItem item;

    /**
     * Becomes true once the admin code matches. It switches OK from a plain quantity change to the
     * status and discount path, and it caps the increase button at the item's quantity.
     */
    protected boolean isChangeStatus;

    /**
     * Read once when the dialog is built; decides whether each change is also persisted through
     * TabProductDao.
     */
    protected boolean isTab;

    private int position;
    /**
     * Quantity shown in the dialog. In plain mode it is the item's new total quantity; in status
     * mode it is the number of units the chosen status applies to. It starts at the item's
     * quantity and is reset to 1 when the admin code is accepted.
     */
    protected int itemQuantity;

    @BindView(R.id.label_item_quantity)
    TextView itemQuantityLabel;

    @BindView(R.id.item_quantity)
    TextView itemQuantityView;

    @BindView(R.id.admin_code)
    EditText adminCodeInput;

    @BindView(R.id.admin_code_holder)
    LinearLayout adminCodeHolder;

    @BindView(R.id.radio_group)
    RadioGroup radioGroup;

    @BindView(R.id.item_quantity_holder)
    LinearLayout itemQuantityHolder;

    @BindView(R.id.btn_edit)
    Button btnEdit;

    @BindView(R.id.edit_divider)
    View editDivider;

    private ModifyShoppingCartItemDialogListener listener;

    /**
     * Builds a non-cancelable dialog for the cart item at the given list index, passing the index
     * in the arguments bundle.
     */
    public static ModifyShoppingCartItemDialog newInstance(int position) {
        ModifyShoppingCartItemDialog frag = new ModifyShoppingCartItemDialog();
        frag.setCancelable(false);
        Bundle args = new Bundle();

        args.putInt(ARG_POSITION, position);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        position = getArguments().getInt(ARG_POSITION);

        // Guards against an index the cart no longer has, for example after items were removed.
        // Out of range, the fragment dismisses itself and still returns a non-null empty Dialog.
        if (position >= 0 && position < ShoppingCart.getInstance().getShoppingCartItems().size()) {
            item = ShoppingCart.getInstance().getShoppingCartItems().get(position);

            itemQuantity = item.getQuantity();

            isTab = ShoppingCart.getInstance().isCurrentlyTab();

            LayoutInflater activityInflater = getActivity().getLayoutInflater();

            View dialogContent = activityInflater.inflate(R.layout.dialog_modify_shopping_cart_item, null);

            // Binding must happen before any bound view below is touched.
            ButterKnife.bind(this, dialogContent);

            itemQuantityView.setText(String.valueOf(itemQuantity));

            // The admin code is only offered for regular-price items, so discounted or voided
            // items can only have their quantity changed.
            if (item.getStatus() != ProductStatus.REGULAR_PRICE) {
                adminCodeHolder.setVisibility(View.GONE);
            } else {
                adminCodeInput.requestFocus();

                adminCodeInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs on every edit, so status mode turns on as soon as the typed text
                        // equals the menu's admin code, with no confirm step.
                        if (s.toString().equals(ShoppingCart.getInstance().getMenu().getAdminCode())) {
                            isChangeStatus = true;

                            adminCodeHolder.setVisibility(View.GONE);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null) {
                                imm.hideSoftInputFromWindow(adminCodeInput.getWindowToken(), 0);
                            }

                            itemQuantityLabel.setText(getString(R.string.label_apply_to));

                            // The counter now means units to apply the status to, so it restarts
                            // at 1, for example 1 of 4 units.
                            itemQuantity = 1;
                            itemQuantityView.setText(String.valueOf(itemQuantity));

                            radioGroup.setVisibility(View.VISIBLE);

                            itemQuantityHolder.setOrientation(LinearLayout.HORIZONTAL);
                            itemQuantityHolder.setGravity(Gravity.START);
                        }
                    }
                });
            }

            // A non-local tab hides the edit button. Otherwise the button offers modifier editing
            // if the product has modifiers, or else combo editing if the item has sub items. If
            // neither holds, the layout's own visibility stays.
            if (isTab && !ShoppingCart.getInstance().getTab().isLocal()) {
                btnEdit.setVisibility(View.GONE);
                editDivider.setVisibility(View.GONE);
            } else if (item.getProduct().getModifiers() != null && item.getProduct().getModifiers().size() > 0) {
                btnEdit.setVisibility(View.VISIBLE);
                editDivider.setVisibility(View.VISIBLE);

                btnEdit.setText(getString(R.string.btn_edit_modifier));
            } else if (item.getSubShoppingCartItems() != null && item.getSubShoppingCartItems().size() > 0) {
                btnEdit.setVisibility(View.VISIBLE);
                editDivider.setVisibility(View.VISIBLE);

                btnEdit.setText(getString(R.string.btn_edit_combo));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(item.getProduct().getDisplayName())
                    .setView(dialogContent);

            return builder.create();
        } else {
            dismiss();
            return new Dialog(getActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or this cast throws ClassCastException on
        // attach.
        listener = (ModifyShoppingCartItemDialogListener) activity;
    }

    @OnClick(R.id.btn_edit)
    void onEditClick() {
        listener.onEditItemSelectionsClick(position);
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        modifyShoppingCartItem();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        // In status mode the count stops at the item's quantity, for example at 3 for an item of
        // 3; in plain mode there is no upper bound.
        if (!isChangeStatus || itemQuantity < item.getQuantity()) {
            itemQuantityView.setText(String.valueOf(++itemQuantity));
        }
    }

    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        // Zero is the floor. In plain mode OK with zero removes the item; in status mode OK with
        // zero only closes the dialog.
        if (itemQuantity > 0) {
            itemQuantityView.setText(String.valueOf(--itemQuantity));
        }
    }

    /**
     * Applies the dialog's choices to the cart. In status mode the checked option maps to a status
     * and discount type, which either changes the whole item or splits itemQuantity units off into
     * their own entry. Otherwise the item's quantity becomes itemQuantity. Discount amounts are
     * derived as the total of a fresh undiscounted item minus the item's own total.
     */
    protected void modifyShoppingCartItem() {
        if (isChangeStatus) {
            // With no units or no option chosen, nothing changes and the listener is not notified.
            if (itemQuantity == 0 || radioGroup.getCheckedRadioButtonId() == -1) {
                dismiss();
            } else {
                ProductStatus status = null;

                DiscountType discountType = null;

                // Only the employee discount carries a percentage; spill and comp keep zero.
                BigDecimal discountPercentage = BigDecimal.ZERO;

                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.option_spill:
                        status = ProductStatus.DISCOUNTED;
                        discountType = DiscountType.SPILLED;
                        break;
                    case R.id.option_comp:
                        status = ProductStatus.DISCOUNTED;
                        discountType = DiscountType.COMPLIMENTARY;
                        break;
                    case R.id.option_discount:
                        status = ProductStatus.DISCOUNTED;
                        discountPercentage = BigDecimal.valueOf(ShoppingCart.getInstance().getMenu().getEmployeeDiscountPercentage());
                        discountType = DiscountType.EMPLOYEE_DISCOUNTED;
                        break;
                    case R.id.option_void:
                        status = ProductStatus.VOIDED;
                        break;
                }

                // All units are affected, so the item itself changes instead of being split.
                if (itemQuantity == item.getQuantity()) {
                    if (status == ProductStatus.VOIDED) {
                        // Voiding every unit removes the entry from the cart and, for a tab, its
                        // stored row.
                        ShoppingCart.getInstance().getShoppingCartItems().remove(item);

                        if (isTab) {
                            TabProductDao tabProductDao = new TabProductDao(getActivity());
                            tabProductDao.delete((TabProduct) item);

                            updateTab();
                        }

                        listener.onModifyShoppingCartItem(this);
                        if (item.getProduct().getProductClass() != ProductClass.CUSTOM) {
                            DisplayProduct menuProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(item.getProduct().getId());
                            // Here itemQuantity equals the item's quantity, so the counter
                            // drops by every voided unit.
                            int menuProductQuantityChange = -itemQuantity;
                            menuProduct.setCounter(menuProduct.getCounter() + menuProductQuantityChange);
                        }
                    } else {
                        item.addDiscount(discountType, discountPercentage);

                        // After the discount, the item may compare equal to another entry with the
                        // same discount. Because indexOf and lastIndexOf use equals, differing
                        // indexes reveal such a pair. The pair is merged into the later entry:
                        // quantities and timestamps are combined and the earlier entry is removed.
                        int oldItemIndex = ShoppingCart.getInstance().getShoppingCartItems().indexOf(item);
                        int indexOfItemToModify = ShoppingCart.getInstance().getShoppingCartItems().lastIndexOf(item);

                        if (oldItemIndex != indexOfItemToModify) {
                            ShoppingCartItem itemToMerge = ShoppingCart.getInstance().getShoppingCartItems().get(oldItemIndex);
                            ShoppingCartItem itemToModify = ShoppingCart.getInstance().getShoppingCartItems().get(indexOfItemToModify);

                            itemToModify.setQuantity(itemToModify.getQuantity() + itemToMerge.getQuantity());
                            itemToModify.getAddingTimestamps().addAll(itemToMerge.getAddingTimestamps());

                            ShoppingCart.getInstance().getShoppingCartItems().remove(oldItemIndex);

                            // The merged entry's discount is redone for its new quantity. A plain
                            // item with the same product and quantity gives the undiscounted
                            // total, and the difference becomes the amount; for example 30.00
                            // against an item total of 27.00 records 3.00.
                            if (itemToModify.getStatus() == ProductStatus.DISCOUNTED) {
                                OrderItemDiscount discount = itemToModify.getDiscounts().get(0);

                                ShoppingCartItem calculationItem = new ShoppingCartItem();
                                calculationItem.setProduct(itemToModify.getProduct());
                                calculationItem.setQuantity(itemToModify.getQuantity());

                                BigDecimal discountAmount = calculationItem.getTotalPrice().subtract(itemToModify.getTotalPrice());

                                discount.setAmountRedeemed(discountAmount);
                                discount.setAmount(discountAmount);
                                itemToModify.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();
                            }

                            // For a tab, both rows change: the merged-away entry is deleted and
                            // the surviving one is updated.
                            if (isTab) {
                                TabProductDao tabProductDao = new TabProductDao(getActivity());
                                tabProductDao.delete((TabProduct) itemToMerge);
                                tabProductDao.update((TabProduct) itemToModify);

                                updateTab();
                            }
                        } else {
                            if (isTab) {
                                TabProductDao tabProductDao = new TabProductDao(getActivity());
                                tabProductDao.update((TabProduct) item);

                                updateTab();
                            }
                        }
                    }
                } else {
                    if (status == ProductStatus.VOIDED) {
                        // Partial void takes the voided units off the item and keeps the earliest
                        // timestamps. For example, 5 units with 2 voided leaves 3 units and the
                        // first 3 timestamps.
                        item.setQuantity(item.getQuantity() - itemQuantity);
                        item.setAddingTimestamps(new ArrayList<Long>(item.getQuantity() <= item.getAddingTimestamps().size() ? item.getAddingTimestamps().subList(0, item.getQuantity()) : item.getAddingTimestamps()));

                        if (item.getProduct().getProductClass() != ProductClass.CUSTOM) {
                            DisplayProduct menuProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(item.getProduct().getId());
                            // The counter drops by the voided units, for example 2 voided out
                            // of 5 gives -2 on the menu counter.
                            int menuProductQuantityChange = -itemQuantity;
                            menuProduct.setCounter(menuProduct.getCounter() + menuProductQuantityChange);
                        }

                        if (isTab) {
                            TabProductDao tabProductDao = new TabProductDao(getActivity());
                            tabProductDao.update((TabProduct) item);

                            updateTab();
                        }
                    } else {
                        ShoppingCartItem shoppingCartItem;

                        if (isTab) {
                            // For a tab the clone is made through TabProduct, since the copy is
                            // later cast to TabProduct when saved.
                            shoppingCartItem = ((TabProduct) item).clone();
                        } else {
                            shoppingCartItem = item.clone();
                        }

                        // Partial discount gives the copy itemQuantity units with the new
                        // discount, and the original keeps the rest. The newest timestamps move to
                        // the copy: with 5 timestamps and 2 units, the last 2 move and the first 3
                        // stay.
                        shoppingCartItem.setQuantity(itemQuantity);

                        shoppingCartItem.addDiscount(discountType, discountPercentage);

                        item.setQuantity(item.getQuantity() - itemQuantity);

                        ArrayList<Long> addingTimestamps = new ArrayList<>(item.getAddingTimestamps().subList(item.getAddingTimestamps().size() - itemQuantity, item.getAddingTimestamps().size()));

                        shoppingCartItem.setAddingTimestamps(addingTimestamps);
                        item.setAddingTimestamps(new ArrayList<>(item.getAddingTimestamps().subList(0, item.getAddingTimestamps().size() - itemQuantity)));

                        // If an equal entry already exists, for example one discounted the same
                        // way earlier, the split units join it and its prices and discounts are
                        // recomputed, instead of adding a second line.
                        if (ShoppingCart.getInstance().getShoppingCartItems().contains(shoppingCartItem)) {
                            int shoppingCartItemIndex = ShoppingCart.getInstance().getShoppingCartItems().indexOf(shoppingCartItem);
                            ShoppingCartItem shoppingCartItemInList = ShoppingCart.getInstance().getShoppingCartItems().get(shoppingCartItemIndex);

                            shoppingCartItemInList.setQuantity(shoppingCartItemInList.getQuantity() + itemQuantity);
                            shoppingCartItemInList.recalculateSubItemsPriceAndModifiersPriceAndDiscounts();

                            shoppingCartItemInList.getAddingTimestamps().addAll(addingTimestamps);

                            if (isTab) {
                                TabProductDao tabProductDao = new TabProductDao(getActivity());
                                tabProductDao.update((TabProduct) shoppingCartItemInList);

                                updateTab();
                            }
                        } else {
                            ShoppingCart.getInstance().getShoppingCartItems().add(shoppingCartItem);

                            if (isTab) {
                                TabProductDao tabProductDao = new TabProductDao(getActivity());
                                tabProductDao.save((TabProduct) shoppingCartItem);

                                updateTab();
                            }
                        }
                    }
                }

                // Notifies the host after any status change so it can refresh.
                listener.onModifyShoppingCartItem(this);
            }
        } else {
            // Plain mode moves the menu counter by the difference between the new and old
            // quantity: 3 to 5 adds 2, and 3 to 0 subtracts 3. Custom products are skipped.
            if (item.getProduct().getProductClass() != ProductClass.CUSTOM) {
                DisplayProduct menuProduct = ShoppingCart.getInstance().getMenu().getProductMap().get(item.getProduct().getId());
                int menuProductQuantityChange = itemQuantity - item.getQuantity();
                menuProduct.setCounter(menuProduct.getCounter() + menuProductQuantityChange);
            }

            if (itemQuantity == 0) {
                ShoppingCart.getInstance().getShoppingCartItems().remove(item);

                if (isTab) {
                    TabProductDao tabProductDao = new TabProductDao(getActivity());
                    tabProductDao.delete((TabProduct) item);

                    updateTab();
                }
            } else {
                item.setQuantity(itemQuantity);

                // A discounted item keeps its first discount in step with the new quantity, using
                // the same undiscounted-minus-actual total as the merge above.
                if (item.getStatus() == ProductStatus.DISCOUNTED) {
                    OrderItemDiscount discount = item.getDiscounts().get(0);

                    ShoppingCartItem calculationItem = new ShoppingCartItem();
                    calculationItem.setProduct(item.getProduct());
                    calculationItem.setQuantity(itemQuantity);

                    BigDecimal discountAmount = calculationItem.getTotalPrice().subtract(item.getTotalPrice());

                    discount.setAmountRedeemed(discountAmount);
                    discount.setAmount(discountAmount);
                }

                // Keeps one timestamp per unit. Added units get the current time and removed units
                // drop the newest timestamps; for example, 2 timestamps and quantity 4 appends two
                // current-time values.
                if (item.getQuantity() > item.getAddingTimestamps().size()) {
                    for (int i = item.getAddingTimestamps().size(); i < item.getQuantity(); i++) {
                        item.getAddingTimestamps().add(Calendar.getInstance().getTimeInMillis());
                    }
                } else if (item.getQuantity() < item.getAddingTimestamps().size()) {
                    item.setAddingTimestamps(new ArrayList<>(item.getAddingTimestamps().subList(0, item.getQuantity())));
                }

                if (isTab) {
                    TabProductDao tabProductDao = new TabProductDao(getActivity());
                    tabProductDao.update((TabProduct) item);

                    updateTab();
                }
            }

            listener.onModifyShoppingCartItem(this);
        }
    }

    /**
     * Looks up the cart's tab through TabDao with eager fetching and writes the found tab back
     * with update; it is called after each tab product change.
     */
    private void updateTab() {
        Tab tab = ShoppingCart.getInstance().getTab();

        TabDao tabDao = new TabDao(getActivity(), FetchType.EAGER);

        tab = tabDao.findOneByExample(tab);

        tabDao.update(tab);
    }

    /**
     * Implemented by the host activity. onEditItemSelectionsClick receives the item's position,
     * and onModifyShoppingCartItem is called after the cart has been changed.
     */
    public interface ModifyShoppingCartItemDialogListener {
        void onEditItemSelectionsClick(int position);

        void onModifyShoppingCartItem(DialogFragment dialog);
    }
}
