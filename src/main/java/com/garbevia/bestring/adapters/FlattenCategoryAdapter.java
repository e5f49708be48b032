/*
 * Lists FlattenCategory entries as single TextViews and tracks which one is selected, starting
 * with the first. A tap moves the selection, rebinds the old and new rows so that only the
 * selected one is activated, and passes the tapped category to the listener.
 */
package com.garbevia.bestring.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.FlattenCategory;

import java.util.ArrayList;

public class FlattenCategoryAdapter extends RecyclerView.Adapter<FlattenCategoryAdapter.ViewHolder> {
    private final ArrayList<FlattenCategory> localDataSet;
    private final OnPageSelectedListener listener;
    private int selectedIndex;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public ViewHolder(View view) {
            super(view);
            // The inflated layout's root must itself be a TextView, or this cast fails.
            textView = (TextView) view;
        }

        public TextView getTextView() {
            return textView;
        }
    }

    public FlattenCategoryAdapter(ArrayList<FlattenCategory> dataSet, OnPageSelectedListener listener) {
        localDataSet = dataSet;
        this.listener = listener;
        this.selectedIndex = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click handler uses this position as it was when the row was bound.
        final int p = position;
        final FlattenCategory flattenCategory = localDataSet.get(position);
        // Activation marks the selected row; every other row is set back to not activated.
        holder.getTextView().setActivated(selectedIndex == position);
        holder.getTextView().setText(flattenCategory.toString());
        holder.getTextView().setOnClickListener(view -> {
            final int oldIndex = selectedIndex;
            selectedIndex = p;
            // Both rows are refreshed, the old one to drop its activated state and the new one to
            // gain it. Tapping the row that is already selected just refreshes it twice.
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
            listener.onPageSelected(flattenCategory);
        });
    }

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    /**
     * This does not notify the adapter, so rows already on screen keep their activated state until
     * they are bound again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
