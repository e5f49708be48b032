/*
 * Shows a non-cancelable dialog that displays a total, collects a hand-drawn signature, and hands
 * it to a listener as a Base64-encoded PNG. The listener comes from setSignatureDialogListener or,
 * if none was set before attaching, from the hosting activity. OK checks the drawing for emptiness
 * and for encoded size before reporting it. Clear wipes the pad. Cancel first opens an admin-code
 * dialog, and that dialog's callback reports the cancellation.
 */
package com.garbevia.bestring.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.utils.DisplayPriceFormatter;
import com.garbevia.bestring.widgets.SignatureView;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

public class SignatureDialog extends DialogFragment {
  private static final String ARG_TOTAL = "total";

  /**
   * Limit on the encoded string's character count, line breaks included, since Base64.DEFAULT
   * wraps its output.
   */
  private static final int MAX_BASE64_LENGTH = 65000;

  private static final int IMAGE_WIDTH = 300;

  private static final int IMAGE_HEIGHT = 187;

  @BindView(R.id.total)
  TextView totalView;

  @BindView(R.id.signature_holder)
  LinearLayout signatureHolder;

  private SignatureView signatureView;
  private SignatureDialogListener mListener;

  public interface SignatureDialogListener {
    void onSignatureEntered(DialogFragment dialog, String base64Signature);
    void onSignatureCancelled(DialogFragment dialog);
  }

  /**
   * Not cancelable, so back or an outside touch cannot close it; this class never dismisses
   * itself, leaving that to the listener.
   */
  public static SignatureDialog newInstance(BigDecimal total) {
    SignatureDialog dialog = new SignatureDialog();
    Bundle args = new Bundle();
    args.putSerializable(ARG_TOTAL, total);
    dialog.setArguments(args);
    dialog.setCancelable(false);
    return dialog;
  }

  public void setSignatureDialogListener(SignatureDialogListener listener) {
    mListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_signature, null);
    ButterKnife.bind(this, dialogView);

    BigDecimal total = (BigDecimal) getArguments().getSerializable(ARG_TOTAL);
    totalView.setText(getString(R.string.label_and_value_total,
      DisplayPriceFormatter.format(total, ShoppingCart.getInstance().getShoppingCartCurrency())));

    // The pad is built in code, sized from dimension resources, and then placed in the holder from
    // the layout.
    signatureView = new SignatureView(getActivity(), null);
    signatureView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.signature_dialog_width), (int) getResources().getDimension(R.dimen.signature_dialog_height)));
    signatureView.setBackgroundColor(Color.WHITE);

    signatureHolder.addView(signatureView);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.dlg_signature_dialog_title)
      .setView(dialogView);

    return builder.create();
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (mListener == null) {
      // Throws ClassCastException when no listener was set and the activity does not implement the
      // interface.
      mListener = (SignatureDialogListener) activity;
    }
  }

  @OnClick(R.id.btn_ok)
  void onOKClick() {
    Bitmap signatureBitmap = signatureView.getBitmap();

    if (signatureView.isEmpty()) {
      Toast signatureEmptyToast = Toast.makeText(getActivity(), R.string.err_signature_empty, Toast.LENGTH_SHORT);
      signatureEmptyToast.setGravity(Gravity.CENTER, 0, 0);
      signatureEmptyToast.show();
    } else {
      String signatureBase64 = encodeBitmapToBase64(signatureBitmap);

      if (signatureBase64.length() <= MAX_BASE64_LENGTH) {
        // The dialog stays open here; the listener receives it and decides what to do with it.
        mListener.onSignatureEntered(this, signatureBase64);
      } else {
        Toast signatureTooBigToast = Toast.makeText(getActivity(), R.string.err_signature_too_big, Toast.LENGTH_SHORT);
        signatureTooBigToast.setGravity(Gravity.CENTER, 0, 0);
        signatureTooBigToast.show();

        // An oversized signature is wiped so the user draws again rather than resubmitting the
        // same drawing.
        onClearClick();
      }
    }
  }

  @OnClick(R.id.btn_cancel)
  void onCancelClick() {
    AdminCodeEntryDialog dialog = AdminCodeEntryDialog.newInstance(ShoppingCart.getInstance().getMenu().getAdminCode(),
      R.string.dlg_title_admin_code,
      getString(R.string.admin_code),
      dialogFragment -> mListener.onSignatureCancelled(SignatureDialog.this));

    dialog.show(getFragmentManager(), "CancelSignature");
  }

  @OnClick(R.id.btn_clear)
  void onClearClick() {
    signatureView.clear();
  }

  private String encodeBitmapToBase64(Bitmap signatureBitmap) {
    ByteArrayOutputStream signatureStream = new ByteArrayOutputStream();

    // Scaling to a fixed 300 by 187 without filtering bounds the pixel count; PNG is lossless, so
    // the quality value of 100 has no effect.
    signatureBitmap = Bitmap.createScaledBitmap(signatureBitmap, IMAGE_WIDTH, IMAGE_HEIGHT, false);

    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, signatureStream);
    byte[] imageBytes = signatureStream.toByteArray();
    // Worked bound: Base64.DEFAULT writes 76 characters plus a newline for every 57 input bytes,
    // so 65000 characters allow about 844 such lines, roughly 48 KB of PNG.
    return Base64.encodeToString(imageBytes, Base64.DEFAULT);
  }
}
