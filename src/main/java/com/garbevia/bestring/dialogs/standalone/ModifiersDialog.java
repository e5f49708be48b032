/*
 * Shows a product's modifiers as a checkable list and reports the checked ones back to the caller.
 * newInstance keeps the full list, the previously chosen subset and the listener in fields, and
 * puts only the product name in the arguments. onCreate marks each modifier checked when the
 * subset contains it, the list shows them through ModifierAdapter, and OK rebuilds the subset from
 * the checked flags. The fields refer to the caller's list objects, so flags change on the
 * caller's Modifier instances, and the selected list is cleared and refilled in place.
 */
package com.garbevia.bestring.dialogs.standalone;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.adapters.ModifierAdapter;
import com.garbevia.bestring.models.Modifier;

import java.util.ArrayList;

public class ModifiersDialog extends DialogFragment {

    public interface ModifiersDialogListener{
        void onModifierAccepted(ArrayList<Modifier> selectedModifiers);
        void onModifiersCancelled();
    }

    private static final String ARG_PRODUCT_NAME = "product_name";

    @BindView(R.id.list_view)
    ListView listView;

    private ArrayList<Modifier> modifiers;

    private ArrayList<Modifier> selectedModifiers;

    /**
     * Held only as a field, so it does not survive recreation.
     */
    private ModifiersDialogListener modifiersDialogListener;

    public static ModifiersDialog newInstance(String productName, ArrayList<Modifier> modifiers, ArrayList<Modifier> selectedModifiers, ModifiersDialogListener modifiersDialogListener) {
        ModifiersDialog modifiersDialog = new ModifiersDialog();
        modifiersDialog.setCancelable(false);
        modifiersDialog.modifiersDialogListener = modifiersDialogListener;
        modifiersDialog.selectedModifiers = selectedModifiers;
        modifiersDialog.modifiers = modifiers;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_NAME, productName);
        modifiersDialog.setArguments(args);
        return modifiersDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated dialog has lost its modifiers and listener; it closes without showing.
        if (modifiers == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return;
        }

        // A null subset means nothing is chosen yet; the new list is local to this dialog, so the
        // caller sees the result only through onModifierAccepted.
        if(selectedModifiers == null)
            selectedModifiers = new ArrayList<>();

        // Resets every flag, clearing checks left from an earlier showing; contains relies on
        // Modifier's equals.
        for(Modifier modifier:modifiers)
            modifier.setChecked(selectedModifiers.contains(modifier));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_standalone_modifiers, null);

        ButterKnife.bind(this, dialogContent);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        ModifierAdapter modifierAdapter = new ModifierAdapter(getActivity(), modifiers);
        listView.setAdapter(modifierAdapter);

        dialogBuilder.setView(dialogContent);
        // The dlg_title_modifiers format string receives the product name taken from the
        // arguments.
        dialogBuilder.setTitle(getString(R.string.dlg_title_modifiers, getArguments().getString(ARG_PRODUCT_NAME)));
        return dialogBuilder.create();
    }

    @OnClick(R.id.btn_ok)
    void onOkClick() {
        // The list passed in is emptied and refilled in place, so the caller's list object holds
        // the result even before the callback runs.
        selectedModifiers.clear();
        for(Modifier modifier:modifiers)
            if(modifier.isChecked())
                selectedModifiers.add(modifier);

        // The same list object is passed back, so the listener may receive the list it originally
        // supplied.
        modifiersDialogListener.onModifierAccepted(selectedModifiers);
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Flags already toggled in the list stay changed on the Modifier objects; onCreate resets
        // them the next time the dialog is created.
        modifiersDialogListener.onModifiersCancelled();
        dismiss();
    }

}
