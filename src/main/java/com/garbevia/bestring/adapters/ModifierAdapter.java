/*
 * Shows a product's modifiers as check boxes and keeps each box in step with its Modifier: the box
 * is filled from isChecked, and every toggle is written back with setChecked. Because the state
 * lives on the model, checks survive rows being scrolled off and recycled, and whoever holds the
 * list can read the choices afterwards.
 */
package com.garbevia.bestring.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Modifier;

import java.util.ArrayList;

/**
 * Checklist of a product's modifiers. Each check box shows the modifier's text (with its price
 * when positive) and writes its state straight into the modifier's checked flag.
 */
public class ModifierAdapter extends ArrayAdapter<Modifier> {

    public ModifierAdapter(Activity activity, ArrayList<Modifier> modifiers) {
        super(activity, R.layout.item_modifier, modifiers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; item_modifier must contain the modifier_check
        // CheckBox.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_modifier, parent, false);
        Modifier modifier = getItem(position);
        CheckBox checkBox = view.findViewById(R.id.modifier_check);
        // The old listener is removed first, so setting a recycled box's state does not change the
        // modifier it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(modifier.toString());
        checkBox.setChecked(modifier.isChecked());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> modifier.setChecked(isChecked));
        return view;
    }
}
