/*
 * Inflates an item_attribute cell per attribute, labels its button with the attribute's name, and
 * sends a tap to the listener given at construction, which decides what selecting that attribute
 * does.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.garbevia.bestring.R;
import com.garbevia.bestring.listeners.OnItemAttributeSelectedListener;
import com.garbevia.bestring.models.Attribute;

import java.util.List;

/**
 * Grid of the attributes of one attribute set; a tap reports the attribute to the listener.
 */
public class ItemAttributesAdapter extends ArrayAdapter<Attribute> {
    /**
     * Receives each tapped attribute; every button calls it, so it must not be null.
     */
    private final OnItemAttributeSelectedListener listener;

    public ItemAttributesAdapter(Activity activity, List<Attribute> objects, OnItemAttributeSelectedListener listener) {
        super(activity, R.layout.item_attribute, objects);
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled cell keeps its button, so only the text and listener need resetting.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_attribute, parent, false);
        }

        Attribute attribute = getItem(position);
        // The cell layout must hold a Button with id btn_attribute.
        Button attributeButton = convertView.findViewById(R.id.btn_attribute);
        attributeButton.setText(attribute.getName());
        // Replaced on every bind, so a recycled button reports the attribute it shows now.
        attributeButton.setOnClickListener(view -> listener.onItemAttributeSelected(attribute));

        return convertView;
    }
}
