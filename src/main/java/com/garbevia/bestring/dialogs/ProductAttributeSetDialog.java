/*
 * Guides the user to one product in a group by picking one attribute per attribute set, then a
 * quantity, and reports the choice to the host activity. onCreateDialog loads the attribute sets
 * and candidate products from the arguments and the ShoppingCart menu. Each attribute tap reaches
 * onOKClick, which records the pick on attributeStack and, through filterProducts, pushes a
 * narrower product list on productStack. When the sets run out, one remaining product goes
 * straight to the quantity screen, while several are listed to choose from. onCancelClick pops
 * both stacks together to step back, skipping stages that only offered the not-applicable
 * attribute.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.FilteredProductListAdapter;
import com.garbevia.bestring.adapters.ItemAttributesAdapter;
import com.garbevia.bestring.listeners.OnItemAttributeSelectedListener;
import com.garbevia.bestring.models.Attribute;
import com.garbevia.bestring.models.AttributeSet;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ProductGroupAttributeSet;
import com.garbevia.bestring.models.ShoppingCart;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ProductAttributeSetDialog extends DialogFragment {
    /**
     * Attribute name given special handling: it is shown after all other attributes, and a set
     * offering only this attribute is passed over automatically in both directions.
     */
    public static final String NOT_APPLICABLE = "Not Applicable";
    private static final String ARG_PRODUCTS = "products";
    private static final String ARG_ATTRIBUTE_SETS = "attribute_sets";
    /**
     * Host activity, cast in onAttach; it receives the final product and quantity.
     */
    private ProductAttributeSetDialogListener mListener;
    @BindView(R.id.item_attribute_set_text_view)
    TextView label;
    @BindView(R.id.filtered_product_list)
    ListView productListView;
    @BindView(R.id.btn_back)
    Button backButton;
    @BindView(R.id.btn_next)
    Button nextButton;
    @BindView(R.id.item_quantity_holder)
    LinearLayout itemQuantityHolder;
    @BindView(R.id.label_product_name)
    TextView productName;
    @BindView(R.id.label_item_quantity)
    TextView itemQuantityLabel;
    @BindView(R.id.item_quantity)
    TextView itemQuantityView;
    @BindView(R.id.btn_decrease)
    Button btnIncrease;
    @BindView(R.id.btn_increase)
    Button btnDecrease;
    @BindView(R.id.item_attributes_grid_view)
    GridView gridView;
    /**
     * True once the product-list stage has been shown in place of the attribute grid; onOKClick
     * and onCancelClick use it to tell which screen is active.
     */
    private boolean isAfterSelection = false;
    /**
     * True while the quantity screen is shown, so the next Next reports the product instead of
     * advancing.
     */
    private boolean isProductSelected = false;
    private List<AttributeSet> attributeSetList;
    private List<Product> currentProductList;
    /**
     * Bottom entry is the full candidate list; each attribute pick pushes the products that still
     * match, so the top is the current candidate set.
     */
    private Stack<List<Product>> productStack;
    /**
     * One (set name, attribute name) pair per pick, kept in step with productStack so both are
     * popped together when going back.
     */
    private Stack<Pair<String, String>> attributeStack;
    /**
     * Index into attributeSetList of the set currently offered in the grid.
     */
    private int counter;
    /**
     * The adapter holds this same list instance, so it is refilled with clear and addAll and never
     * reassigned.
     */
    private List<Attribute> attributesToAdd = new ArrayList<>();
    private Attribute selectedAttribute;
    private int itemQuantity;
    private ItemAttributesAdapter itemAttributesAdapter;

    /**
     * productIds is a JSON array of numeric ids, parsed with Gson. The dialog is not cancelable,
     * so only its own buttons close it.
     */
    public static ProductAttributeSetDialog newInstance(ArrayList<ProductGroupAttributeSet> groupAttributeSets, String productIds) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ATTRIBUTE_SETS, groupAttributeSets);
        args.putString(ARG_PRODUCTS, productIds);

        ProductAttributeSetDialog fragment = new ProductAttributeSetDialog();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_choose_item_attributes, null);
        ButterKnife.bind(this, dialogView);
        builder.setView(dialogView);
        // The minimum height is 90% of the screen height, truncated; a 1920 px screen gives 1728
        // px.
        double height1 = getResources().getDisplayMetrics().heightPixels * 0.9;
        int height = (int) height1;
        dialogView.setMinimumHeight(height);

        itemQuantityHolder.setVisibility(View.GONE);
        productListView.setVisibility(View.GONE);
        isProductSelected = false;

        Gson gson = new Gson();
        productStack = new Stack<>();
        attributeStack = new Stack<>();

        counter = 0;
        itemQuantity = 1;

        ArrayList<ProductGroupAttributeSet> selectedAttributeSets = getArguments().getParcelableArrayList(ARG_ATTRIBUTE_SETS);
        // Sorts the argument list in place by the natural order of ProductGroupAttributeSet; this
        // order fixes which set is asked first.
        Collections.sort(selectedAttributeSets);
        attributeSetList = new ArrayList<>();
        for (ProductGroupAttributeSet pgas : selectedAttributeSets) {
            attributeSetList.add(ShoppingCart.getInstance().getMenu().getAttributeSetMap().get(pgas.getAttributeSetId()));
        }

        Long[] products = gson.fromJson(getArguments().getString(ARG_PRODUCTS), Long[].class);
        currentProductList = new ArrayList<>();
        for (Long productId : products) {
            // Ids absent from the menu's product map are skipped instead of failing.
            if (ShoppingCart.getInstance().getMenu().getProductMap().get(productId) != null) {
                Product product = ShoppingCart.getInstance().getMenu().getProductMap().get(productId).getProduct();
                currentProductList.add(product);
            }
        }

        // A copy is pushed because filterProducts later removes items from currentProductList in
        // place; the copy keeps the bottom of the stack as the full list.
        productStack.push(cloneProductList(currentProductList));

        nextButton.setEnabled(false);

        // With no attribute sets, the dialog skips the grid and starts at the product list.
        if (attributeSetList.isEmpty()) {
            isAfterSelection = true;
            gridView.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setText(getString(R.string.dlg_msg_select_product, productStack.peek().size()));
            FilteredProductListAdapter adapter = new FilteredProductListAdapter(
                    getActivity(), R.layout.item_filtered_product, productStack.peek());
            productListView.setAdapter(adapter);
            nextButton.setEnabled(false);
            // Next stays disabled until a row is tapped.
            productListView.setOnItemClickListener((parent, view, position, id) -> {
                if (position >= 0) {
                    nextButton.setEnabled(true);
                }
            });
        } else {
            label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));
            productListView.setVisibility(View.GONE);

            // The field list is filled here rather than replaced because the adapter created on
            // the next line keeps a reference to it.
            attributesToAdd.addAll(filterAttributes());
            itemAttributesAdapter = new ItemAttributesAdapter(getActivity(), attributesToAdd, generateOnItemAttributeSelectedListener());
            gridView.setAdapter(itemAttributesAdapter);
        }

        return builder.create();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement ProductAttributeSetDialogListener; otherwise this cast
        // throws ClassCastException.
        mListener = (ProductAttributeSetDialogListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is set here rather than in onCreateDialog because the window is sized at this
        // point; 90% of a 1080 px wide screen gives 972 px.
        double width1 = getResources().getDisplayMetrics().widthPixels * 0.9;
        int width = (int) width1;
        Window window = getDialog().getWindow();
        window.setLayout(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.btn_next)
    void onOKClick() {
        if (attributeSetList.isEmpty()) {
            // Takes the row reported as checked by the list; Next is enabled only after a row tap.
            Product product = (Product) productListView.getItemAtPosition(productListView.getCheckedItemPosition());
            DisplayProduct product1 = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
            // Next works in two steps: the first opens the quantity screen for the chosen product,
            // and the second reports it with the quantity.
            if (isProductSelected) {
                mListener.onFilteredProductList(ProductAttributeSetDialog.this, product1, itemQuantity);
            } else {
                isProductSelected = true;
                productListView.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                productName.setText(product1.getProduct().getDisplayName());
                itemQuantityHolder.setVisibility(View.VISIBLE);
                itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                itemQuantityView.setText(String.valueOf(itemQuantity));
            }
        } else {
            // Records the pick only while the grid is active, so Next on the list or quantity
            // screen does not push a second entry.
            if (!isAfterSelection && !isProductSelected) {
                Pair<String, String> attributeSelected = new Pair<>(
                        attributeSetList.get(counter).getName(), selectedAttribute.getName());
                attributeStack.push(attributeSelected);
                filterProducts(selectedAttribute.getId());
            }

            // The stack starts with one list and gains one per pick, so with N sets it holds at
            // most N lists until all N picks are made. For example, with 3 sets, after 2 picks it
            // holds 3 lists and the next set is offered; after the third pick it holds 4 and the
            // branches below run.
            if (productStack.size() <= attributeSetList.size()) {
                counter++;
                nextButton.setEnabled(false);
                label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));

                // Recomputes the grid for the new set from the products left by the last pick.
                attributesToAdd.clear();
                attributesToAdd.addAll(filterAttributes());
                itemAttributesAdapter.notifyDataSetChanged();

                gridView.setAdapter(itemAttributesAdapter);

                // If the only attribute left is the not-applicable one, it is picked automatically
                // through a recursive onOKClick, which pushes that pair like any other.
                if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                    selectedAttribute = attributesToAdd.get(0);
                    onOKClick();
                }
            } else if (productStack.peek().size() == 1) {
                Product product = productStack.peek().get(0);
                DisplayProduct product1 = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
                // Hands the product the stack of (set name, attribute name) pairs chosen along the
                // way.
                product1.getProduct().setAttributesSelected(attributeStack);
                if (isProductSelected) {
                    mListener.onFilteredProductList(ProductAttributeSetDialog.this, product1, itemQuantity);
                } else {
                    isProductSelected = true;
                    gridView.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    productName.setText(product1.getProduct().getDisplayName());
                    itemQuantityHolder.setVisibility(View.VISIBLE);
                    itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                    itemQuantityView.setText(String.valueOf(itemQuantity));
                }
            } else if (productStack.peek().size() > 1 && isAfterSelection) {
                Product product = (Product) productListView.getItemAtPosition(productListView.getCheckedItemPosition());
                DisplayProduct product1 = ShoppingCart.getInstance().getMenu().getProductMap().get(product.getId());
                product1.getProduct().setAttributesSelected(attributeStack);
                if (isProductSelected) {
                    mListener.onFilteredProductList(ProductAttributeSetDialog.this, product1, itemQuantity);
                } else {
                    isProductSelected = true;
                    if (isAfterSelection) {
                        productListView.setVisibility(View.GONE);
                    }
                    gridView.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                    productName.setText(product1.getProduct().getDisplayName());
                    itemQuantityHolder.setVisibility(View.VISIBLE);
                    itemQuantityLabel.setText(R.string.dlg_msg_quantity_label);
                    itemQuantityView.setText(String.valueOf(itemQuantity));
                }
            } else {
                isAfterSelection = true;
                gridView.setVisibility(View.GONE);
                productListView.setVisibility(View.VISIBLE);
                label.setText(getString(R.string.dlg_msg_select_product, productStack.peek().size()));
                FilteredProductListAdapter adapter = new FilteredProductListAdapter(
                        getActivity(), R.layout.item_filtered_product, productStack.peek());
                productListView.setAdapter(adapter);
                nextButton.setEnabled(false);
                productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position >= 0) {
                            nextButton.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.btn_back)
    void onCancelClick() {
        Gson gson = new Gson();
        // Cleared so the next filterAttributes or filterProducts call rebuilds its working list
        // from the top of productStack.
        currentProductList = null;
        // Branches are tested in order from the latest stage back: quantity screen, product list,
        // then the attribute grid.
        if (attributeSetList.isEmpty() && isProductSelected) {
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else if (attributeSetList.isEmpty() && isAfterSelection) {
            dismiss();
        } else if (isProductSelected && isAfterSelection) {
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            productListView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
        } else if (isAfterSelection) {
            isAfterSelection = false;
            productListView.setVisibility(View.GONE);
            productListView.setAdapter(null);
            gridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            productStack.pop();
            attributeStack.pop();
            if (!attributeStack.empty() && attributeStack.peek().second.equals(NOT_APPLICABLE)) {
                onCancelClick();
            }
        } else if (isProductSelected) {
            isProductSelected = false;
            itemQuantityHolder.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            productStack.pop();
            attributeStack.pop();
            if (!attributeStack.empty() && attributeStack.peek().second.equals(NOT_APPLICABLE)) {
                onCancelClick();
            }
        } else if (productStack.size() >= 1 && !attributeStack.empty() && counter - 1 >= 0) {
            if (counter > 0) {
                counter--;
            }
            productStack.pop();
            attributeStack.pop();
            // If the pop emptied the stack, the full list is reloaded from the arguments so
            // filterAttributes has a list to read.
            if (productStack.empty()) {
                currentProductList = new ArrayList<>();
                Long[] products = gson.fromJson(getArguments().getString(ARG_PRODUCTS), Long[].class);
                for (Long productId : products) {
                    if (ShoppingCart.getInstance().getMenu().getProductMap().get(productId) != null) {
                        Product product = ShoppingCart.getInstance().getMenu().getProductMap().get(productId).getProduct();
                        currentProductList.add(product);
                    }
                }
                productStack.push(currentProductList);
            }
            nextButton.setEnabled(false);
            attributesToAdd.clear();
            attributesToAdd.addAll(filterAttributes());
            itemAttributesAdapter.notifyDataSetChanged();
            gridView.setAdapter(itemAttributesAdapter);
            // A set offering only the not-applicable attribute was passed over automatically on
            // the way forward, so Back skips it too by recursing.
            if (attributesToAdd.size() == 1 && attributesToAdd.get(0).getName().equals(NOT_APPLICABLE)) {
                onCancelClick();
            } else {
                label.setText(getString(R.string.dlg_msg_select_attribute_set, attributeSetList.get(counter).getName()));
            }
        } else {
            // On the first set with no picks made, Back closes the dialog.
            dismiss();
        }
    }

    @OnClick(R.id.btn_increase)
    void onIncreaseClick() {
        itemQuantity++;
        itemQuantityView.setText(String.valueOf(itemQuantity));
    }

    @OnClick(R.id.btn_decrease)
    void onDecreaseClick() {
        itemQuantity--;
        itemQuantityView.setText(String.valueOf(itemQuantity));
        // Reducing the quantity to zero closes the dialog without reporting a product.
        if (itemQuantity == 0) {
            dismiss();
        }
    }

    /**
     * Returns the attributes of the current set that appear on at least one candidate product,
     * each listed once. The rest are sorted by position, with the not-applicable attribute
     * appended last. With positions 3, 1 and null, the order becomes null, 1, 3, followed by
     * not-applicable if present.
     */
    private List<Attribute> filterAttributes() {
        if (currentProductList == null) {
            // After a pick or Back, currentProductList is null, so the candidates are copied from
            // the top of productStack.
            currentProductList = cloneProductList(productStack.peek());
        }
        List<Attribute> attributesToAdd = new ArrayList<>();
        Attribute attributeToAddLast = null;
        List<Attribute> attributes = new ArrayList<>();
        // For each attribute id in the set, the whole menu attribute map is scanned, keeping only
        // entries from the current menu.
        for (Long id : attributeSetList.get(counter).getAttributes()) {
            for (Map.Entry<Long, Attribute> pair : ShoppingCart.getInstance().getMenu().getAttributeMap().entrySet()) {
                // Add only attributes belonging to the current menu
                if (pair.getKey().equals(id) && (pair.getValue().getMenuId() == ShoppingCart.getInstance().getMenu().getId())) {
                    attributes.add(pair.getValue());
                }
            }
        }

        if (currentProductList != null) {
            for (int i = 0; i < attributes.size(); i++) {
                for (Product product : currentProductList) {
                    if (Arrays.asList(product.getAttributes()).contains(attributes.get(i).getId())
                            && !attributesToAdd.contains(attributes.get(i))) {
                        if (attributes.get(i).getName().equals(NOT_APPLICABLE)) {
                            attributeToAddLast = attributes.get(i);
                        } else {
                            attributesToAdd.add(attributes.get(i));
                        }
                    }
                }
            }
        }

        Collections.sort(attributesToAdd, (attribute1, attribute2) -> {
            // An attribute with no position sorts before those that have one.
            if (attribute1.getPosition() == null) {
                return -1;
            }
            if (attribute2.getPosition() == null) {
                return 1;
            }
            return attribute1.getPosition().compareTo(attribute2.getPosition());
        });

        if (attributeToAddLast != null) {
            attributesToAdd.add(attributeToAddLast);
        }
        return attributesToAdd;
    }

    /**
     * Narrows the candidates to products carrying attributeSelectedId and pushes the result, then
     * clears currentProductList so the next step copies from the new top.
     */
    private void filterProducts(long attributeSelectedId) {
        if (currentProductList == null) {
            // Drops a leftover top entry so the stack holds at most counter + 1 lists before the
            // new filtered list is pushed.
            if (productStack.size() > counter + 1) {
                productStack.pop();
            }
            currentProductList = cloneProductList(productStack.peek());
        }
        // Walks backwards so removing an item does not shift the indices still to be visited.
        for (int i = currentProductList.size() - 1; i >= 0; i--) {
            if (!Arrays.asList(currentProductList.get(i).getAttributes()).contains(attributeSelectedId)) {
                currentProductList.remove(currentProductList.get(i));
            }
        }
        productStack.push(currentProductList);
        currentProductList = null;
    }

    /**
     * Makes a shallow copy: the list is new, but the Product objects are shared.
     */
    private List<Product> cloneProductList(List<Product> toClone) {
        List<Product> output = new ArrayList<>();
        output.addAll(toClone);
        return output;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    private int convertDpToPx(float dp) {
        return (int) (dp * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }

    private OnItemAttributeSelectedListener generateOnItemAttributeSelectedListener() {
        // A grid tap records the attribute and advances at once through onOKClick, so no separate
        // Next press is needed.
        return attribute -> {
            selectedAttribute = attribute;
            nextButton.setEnabled(true);
            onOKClick();
        };
    }

    /**
     * Implemented by the host activity; it gets the dialog, the chosen menu product and the
     * quantity, which is at least 1.
     */
    public interface ProductAttributeSetDialogListener {
        void onFilteredProductList(DialogFragment dialog, DisplayProduct product, int quantity);
    }
}
