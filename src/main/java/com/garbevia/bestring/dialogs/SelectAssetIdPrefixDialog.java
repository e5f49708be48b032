/*
 * Every model button handler calls selectPrefix, which stores the literal prefix string and keeps
 * a single button in the selected state. The chosen prefix lives only in the assetIdPrefix field,
 * not in the arguments, and OK reads it when it opens the next step.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;

/**
 * Second step of entering an asset id by hand: the device model, which is the asset id's prefix.
 * OK passes the chosen prefix to EnterAssetIdDialog; Back returns to LocateAssetIdDialog.
 */
public class SelectAssetIdPrefixDialog extends DialogFragment {
    /**
     * Each model button is also listed in the array inside selectPrefix. A button added here must
     * be added there too, or it will stay selected after another model is picked.
     */
    @BindView(R.id.btn_astro19) Button btnAstro19;
    @BindView(R.id.btn_astro20) Button btnAstro20;
    @BindView(R.id.btn_s6lite22) Button btnS6Lite22;
    @BindView(R.id.btn_s6lite23) Button btnS6Lite23;
    @BindView(R.id.btn_s6lite24) Button btnS6Lite24;
    @BindView(R.id.btn_ymy5g) Button btnYMY5G;
    @BindView(R.id.btn_ymy17) Button btnYMY17;
    @BindView(R.id.btn_ymy10) Button btnYMY10;
    @BindView(R.id.btn_wsc22) Button btnWSC22;
    @BindView(R.id.btn_ok) Button btnOK;

    /**
     * Null until a model button is tapped. OK is enabled only from then on, so within one dialog
     * instance onOKClick never sees it null.
     */
    private String assetIdPrefix;

    public static SelectAssetIdPrefixDialog newInstance() {
        SelectAssetIdPrefixDialog dialog = new SelectAssetIdPrefixDialog();
        // Not cancelable, so the user leaves only through OK or Back.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_asset_id_prefix, null);
        ButterKnife.bind(this, dialogContent);

        // OK stays disabled until a model is picked.
        btnOK.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dlg_title_asset_id)
                .setView(dialogContent);
        return builder.create();
    }

    @OnClick(R.id.btn_astro19)
    void onAstro19Click() {
        selectPrefix(btnAstro19, "Astro19");
    }

    @OnClick(R.id.btn_astro20)
    void onAstro20Click() {
        selectPrefix(btnAstro20, "Astro20");
    }

    @OnClick(R.id.btn_s6lite22)
    void onS6Lite22Click() {
        selectPrefix(btnS6Lite22, "S6Lite22");
    }

    @OnClick(R.id.btn_s6lite23)
    void onS6Lite23Click() {
        selectPrefix(btnS6Lite23, "S6Lite23");
    }

    @OnClick(R.id.btn_s6lite24)
    void onS6Lite24Click() {
        selectPrefix(btnS6Lite24, "S6Lite24");
    }

    @OnClick(R.id.btn_ymy5g)
    void onYMY5GClick() {
        selectPrefix(btnYMY5G, "YMY5G");
    }

    @OnClick(R.id.btn_ymy17)
    void onYMY17lick() {
        selectPrefix(btnYMY17, "YMY17");
    }

    @OnClick(R.id.btn_ymy10)
    void onYMY10Click() {
        selectPrefix(btnYMY10, "YMY10");
    }

    @OnClick(R.id.btn_wsc22)
    void onWSC22Click() {
        selectPrefix(btnWSC22, "WSC22");
    }

    @OnClick(R.id.btn_ok)
    void onOKClick() {
        // The next dialog is shown through this fragment's manager before dismiss, so
        // getFragmentManager() is read while this dialog is still attached.
        EnterAssetIdDialog dialog = EnterAssetIdDialog.newInstance(assetIdPrefix);
        dialog.show(getFragmentManager(), "EnterAssetIdDialog");
        dismiss();
    }

    @OnClick(R.id.btn_back)
    void onBackClick() {
        LocateAssetIdDialog dialog = LocateAssetIdDialog.newInstance();
        dialog.show(getFragmentManager(), "LocateAssetIdDialog");
        dismiss();
    }

    /**
     * Marks the tapped model as the only selected one and remembers its prefix.
     */
    private void selectPrefix(Button selected, String prefix) {
        assetIdPrefix = prefix;
        // Example: tapping S6Lite23 sets the prefix to "S6Lite23", marks only that button selected
        // and clears the other eight.
        for (Button button : new Button[]{btnAstro19, btnAstro20, btnS6Lite22, btnS6Lite23, btnS6Lite24,
                btnYMY5G, btnYMY17, btnYMY10, btnWSC22}) {
            button.setSelected(button == selected);
        }
        // Enabling OK here and nowhere else is what ties the enabled state to a stored prefix.
        btnOK.setEnabled(true);
    }
}
