/*
 * Shows each category's name as a one-line text row and keeps the position of the highlighted row.
 * On every bind, the row's activated state is set from selectedIndex, so the highlight follows
 * whichever row was tapped last.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnPageSelectedListener;
import com.garbevia.bestring.models.Category;

import java.util.List;

/**
 * Kiosk category list with one category highlighted, the first one at start. A tap selects the
 * category, goes back to its first page and reports it to the listener.
 */
public class StandaloneCategoryAdapter extends ArrayAdapter<Category> {
    private final OnPageSelectedListener listener;
    /**
     * Position of the highlighted row; it starts at 0. It is a row position, not a category, and
     * nothing here changes it when the list is replaced or reordered.
     */
    private int selectedIndex;

    public StandaloneCategoryAdapter(Context context, List<Category> categories, OnPageSelectedListener listener) {
        super(context, R.layout.item_standalone_category, categories);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_standalone_category, parent, false));
        Category category = getItem(position);
        textView.setText(category.getName());
        // Set on every bind, including for recycled views, so a reused row never keeps an old
        // highlight.
        textView.setActivated(position == selectedIndex);
        // The listener refreshes this adapter, which moves the highlight to the new row.
        textView.setOnClickListener(v -> {
            selectedIndex = position;
            category.setSelectedPageIndex(0);
            listener.onPageSelected(category);
        });
        return textView;
    }
}
