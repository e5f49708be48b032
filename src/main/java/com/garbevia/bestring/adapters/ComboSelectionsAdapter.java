/*
 * Shows one row per ComboSelection, each with a label and a grid of the products it offers, and
 * records which product the user picks in each selection. On the first bind of a row, its product
 * ids are looked up in the shopping cart's menu and the results are cached on the ComboSelection.
 * Tapping a product makes it the selection and tells the listener. If that product has modifiers,
 * the tap also opens a ModifiersDialog with this adapter as its listener. The tapped product is
 * held in selectedProduct until the dialog reports accept or cancel, and processingModifiers stops
 * a second dialog from opening in the meantime.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.bestring.R;
import com.garbevia.bestring.dialogs.standalone.ModifiersDialog;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.widgets.ExpandedGridView;

import java.util.ArrayList;
import java.util.List;

public class ComboSelectionsAdapter extends RecyclerView.Adapter<ComboSelectionsAdapter.ViewHolder>
        implements ModifiersDialog.ModifiersDialogListener {

    /**
     * Rows follow this list by index; the list is kept as given, not copied.
     */
    private List<ComboSelection> comboSelections;

    private Context context;
    private Product selectedProduct;

    private ComboSelectionsAdapterListener comboSelectionsAdapterListener;
    private boolean processingModifiers;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ComboSelectionsAdapter(Context context, List<ComboSelection> myDataset, ComboSelectionsAdapterListener comboSelectionsAdapterListener) {
        this.context = context;
        comboSelections = myDataset;
        this.comboSelectionsAdapterListener = comboSelectionsAdapterListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ComboSelectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_standalone_combo_selection, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(comboSelections.get(position).getDisplayText());

        ComboSelection comboSelection = comboSelections.get(position);

        // Products are looked up only while the cache is null, so later binds reuse the cached
        // list. An id is skipped when the menu, its product map, the map entry or the entry's
        // product is missing, so the list can be shorter than getProducts(). For example, ids 4, 7
        // and 9 with no entry for 7 give a list of two products.
        if (comboSelection.getLoadedProducts() == null) {
            comboSelection.setLoadedProducts(new ArrayList<Product>());
            for (Long productId : comboSelection.getProducts()) {
                if (ShoppingCart.getInstance().getMenu() != null && ShoppingCart.getInstance().getMenu().getProductMap() != null &&
                        ShoppingCart.getInstance().getMenu().getProductMap().get(productId) != null &&
                        ShoppingCart.getInstance().getMenu().getProductMap().get(productId).getProduct() != null) {
                    comboSelection.getLoadedProducts().add(ShoppingCart.getInstance().getMenu().getProductMap().get(productId).getProduct());
                }
            }
        }

        // A new grid adapter is built on every bind. It wraps the same cached list that the click
        // handler below indexes into.
        ComboSelectionProductAdapter adapter = new ComboSelectionProductAdapter(context, comboSelection.getLoadedProducts());
        holder.selectionItemsView.setAdapter(adapter);

        // Marks the earlier pick as checked. The listener is called on every bind that finds a
        // selection, not only when the user taps.
        if (comboSelection.getSelectedProduct() != null) {
            int index = comboSelection.getLoadedProducts().indexOf(comboSelection.getSelectedProduct());
            holder.selectionItemsView.setItemChecked(index, true);

            comboSelectionsAdapterListener.onComboSelectionProductSelected();
        }

        holder.selectionItemsView.setOnItemClickListener((parent, view, position1, id) -> {
            // Switching to a different product clears the old product's modifiers, so they don't
            // stay attached to a product that is no longer chosen.
            if (comboSelection.getSelectedProduct() != null &&
                    !comboSelection.getSelectedProduct().equals(comboSelection.getLoadedProducts().get(position1))) {
                if (comboSelection.getSelectedProduct().getSelectedModifiers() != null) {
                    comboSelection.getSelectedProduct().setSelectedModifiers(null);
                }
            }

            // Tapping the product that is already selected keeps the same object, along with any
            // modifiers it holds.
            if (!comboSelection.getLoadedProducts().get(position1).equals(comboSelection.getSelectedProduct())) {
                comboSelection.setSelectedProduct(comboSelection.getLoadedProducts().get(position1));
            }

            // The listener hears of every tap, whether or not a dialog opens.
            comboSelectionsAdapterListener.onComboSelectionProductSelected();

            // The dialog opens only for a product that has at least one modifier, and only while
            // no earlier dialog is still waiting for a result.
            if (comboSelection.getLoadedProducts().get(position1).getModifiers() != null &&
                    comboSelection.getLoadedProducts().get(position1).getModifiers().size() > 0 &&
                    !processingModifiers) {

                processingModifiers = true;

                // Kept so that onModifierAccepted knows which product to update. It is the same
                // product just made the selection.
                selectedProduct = comboSelection.getLoadedProducts().get(position1);

                ModifiersDialog modifiersDialog =
                        ModifiersDialog.newInstance(comboSelection.getSelectedProduct().getDisplayName(),
                                (ArrayList<Modifier>) comboSelection.getSelectedProduct().getModifiers(),
                                (ArrayList<Modifier>) comboSelection.getSelectedProduct().getSelectedModifiers(),
                                ComboSelectionsAdapter.this);

                // Needs context to be an Activity, because the dialog is shown through that
                // Activity's fragment manager.
                modifiersDialog.show(((Activity) context).getFragmentManager(), "ModifiersDialog");
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return comboSelections.size();
    }

    @Override
    public void onModifiersCancelled() {
        // Only lifts the guard. selectedProduct stays set until the next tap that opens a dialog
        // replaces it.
        processingModifiers = false;
    }

    @Override
    public void onModifierAccepted(ArrayList<Modifier> selectedModifiers) {
        // A non-null result is copied into a new list on the product, while null removes its
        // modifiers. Either way, selectedProduct must already have been set by a tap.
        if (selectedModifiers != null) {

            selectedProduct.setSelectedModifiers(new ArrayList<>());
            selectedProduct.getSelectedModifiers().addAll(selectedModifiers);

        } else {
            selectedProduct.setSelectedModifiers(null);
        }

        // Clearing both fields ends this dialog round, so the next tap can open a new dialog.
        selectedProduct = null;
        processingModifiers = false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selection_text) public TextView textView;
        @BindView(R.id.selection_items) public ExpandedGridView selectionItemsView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Called when a product in any combo selection is tapped, and also when a bound row already
     * holds a pick.
     */
    public interface ComboSelectionsAdapterListener {
        public void onComboSelectionProductSelected();
    }
}
