/*
 * Shows each ComboSelection as a row with one radio button per product it offers, and below them
 * checkboxes for the modifiers of whichever product is selected. Product and modifier choices are
 * written straight into the ComboSelection and Product objects, so the data list holds the state
 * the caller reads afterwards. Each product choice, whether made by a click or already present
 * when a row is bound, is reported through ComboSelectionsAdapterListener. Product ids are
 * resolved against the ShoppingCart singleton's menu on first bind.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;

import java.util.ArrayList;
import java.util.List;

public class PortraitComboSelectionsAdapter extends RecyclerView.Adapter<PortraitComboSelectionsAdapter.ViewHolder> {

    public interface ComboSelectionsAdapterListener {
        void onComboSelectionProductSelected();
    }

    private List<ComboSelection> comboSelections;
    private Activity context;
    private ComboSelectionsAdapterListener comboSelectionsAdapterListener;
    private boolean processingModifiers;

    public PortraitComboSelectionsAdapter(Activity activity, List<ComboSelection> myDataset, ComboSelectionsAdapterListener comboSelectionsAdapterListener) {
        this.context = activity;
        this.comboSelections = myDataset;
        this.comboSelectionsAdapterListener = comboSelectionsAdapterListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PortraitComboSelectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        //create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_combo_selection, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ComboSelection comboSelection = comboSelections.get(position);
        holder.textView.setText(comboSelection.getDisplayText());
        //load the selection's products from the menu's product map on first bind
        if (comboSelection.getLoadedProducts() == null) {
            comboSelection.setLoadedProducts(new ArrayList<>());
            for (Long productId : comboSelection.getProducts()) {
                if (ShoppingCart.getInstance().getMenu() != null &&
                        ShoppingCart.getInstance().getMenu().getProductMap() != null &&
                        ShoppingCart.getInstance().getMenu().getProductMap().get(productId) != null) {
                    comboSelection.getLoadedProducts().add(
                            ((DisplayProduct) ShoppingCart.getInstance().getMenu().getProductMap().get(productId)).getProduct());
                }
            }
        }
        // Holders are reused for other positions, so views left from the row this holder showed
        // before are removed first.
        holder.selectionItemsView.removeAllViews();
        holder.modifiersView.removeAllViews();
        holder.modifiersTitle.setVisibility(View.GONE);
        for (final Product product : comboSelection.getLoadedProducts()) {

            RadioButton radioButton =
                    (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_combo_selection_product, null, false);
            // Each button needs its own id so the RadioGroup can keep only one of them checked.
            radioButton.setId(View.generateViewId());
            radioButton.setText(product.toString());
            // The list must exist before displayProductModifiers calls contains, add and remove on
            // it.
            if (product.getSelectedModifiers() == null) {
                product.setSelectedModifiers(new ArrayList<>());
            }
            //display selection and its modifiers
            if (comboSelection.getSelectedProduct() != null && comboSelection.getSelectedProduct().equals(product)) {
                radioButton.setChecked(true);
                comboSelectionsAdapterListener.onComboSelectionProductSelected();
                displayProductModifiers(holder.modifiersTitle, holder.modifiersView, product);
            }
            radioButton.setOnClickListener(v -> {
                // Switching products empties the previous product's chosen modifiers. Clicking the
                // product that is already selected keeps its modifiers and only redraws them.
                if (comboSelection.getSelectedProduct() != null && !comboSelection.getSelectedProduct().equals(product)) {
                    //different product selected so clear previously selected modifiers;
                    if (comboSelection.getSelectedProduct().getSelectedModifiers() != null) {
                        comboSelection.getSelectedProduct().getSelectedModifiers().clear();
                    }
                }
                if (!product.equals(comboSelection.getSelectedProduct())) {
                    comboSelection.setSelectedProduct(product);
                }
                comboSelectionsAdapterListener.onComboSelectionProductSelected();
                displayProductModifiers(holder.modifiersTitle, holder.modifiersView, product);
            });

            //add to view
            holder.selectionItemsView.addView(radioButton);
        }
        // The child index matches the product's index in the loaded products, because one button
        // was added per product in that order.
        if (comboSelection.getSelectedProduct() != null) {
            int index = comboSelection.getLoadedProducts().indexOf(comboSelection.getSelectedProduct());
            holder.selectionItemsView.getChildAt(index).setSelected(true);
            comboSelectionsAdapterListener.onComboSelectionProductSelected();
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return comboSelections.size();
    }

    /**
     * Rebuilds the modifier checkboxes for one product, pre-checking those already in its selected
     * list. When the product has no modifiers, the title is hidden and the container is left
     * empty.
     */
    private void displayProductModifiers(TextView modifiersTitle, LinearLayout holder,
                                                Product product) {
        holder.removeAllViews();
        if (product.getModifiers().size() > 0) {
            modifiersTitle.setVisibility(View.VISIBLE);
            modifiersTitle.setText(context.getString(R.string.dlg_title_modifiers, product.getDisplayName()));
            for (Modifier modifier : product.getModifiers()) {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_combo_selection_product_modifier, null, false);
                checkBox.setText(modifier.toString());

                holder.addView(checkBox);
                // setChecked runs before the listener is attached, so restoring the state does not
                // add the modifier to the list a second time.
                checkBox.setChecked(product.getSelectedModifiers().contains(modifier));

                // Each toggle updates both the Modifier's own checked flag and the product's list
                // of selected modifiers.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    modifier.setChecked(isChecked);

                    if (isChecked) {
                        product.getSelectedModifiers().add(modifier);
                    } else {
                        product.getSelectedModifiers().remove(modifier);
                    }
                });
            }

        } else {
            modifiersTitle.setVisibility(View.GONE);
        }
    }

    // Provide a reference to the views for each data item

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selection_text)      TextView textView;
        @BindView(R.id.selection_items)     RadioGroup selectionItemsView;
        @BindView(R.id.modifiers_title)     TextView modifiersTitle;
        @BindView(R.id.modifiers)           LinearLayout modifiersView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
