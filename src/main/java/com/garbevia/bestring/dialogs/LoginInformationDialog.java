/*
 * Shows a read-only summary of the current session: the company name, the venue or event, the
 * clerk, the location and the menu. The data comes from private shared preferences, two DAO
 * lookups and the ShoppingCart singleton. onCreateDialog inflates the layout and binds the
 * annotated fields through ButterKnife. It then fills each table row from its source, or hides the
 * row when the source value is absent, and wraps the content in a titled AlertDialog. The builder
 * adds no buttons of its own, so the btn_dismiss view in the layout closes the fragment.
 */
package com.garbevia.bestring.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationDao;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.enums.LocationGroupType;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.ShoppingCart;

public class LoginInformationDialog extends DialogFragment {

    @BindView(R.id.company)
    TextView companyView;

    @BindView(R.id.location_group_row)
    TableRow locationGroupRow;

    @BindView(R.id.label_location_group)
    TextView labelLocationGroup;

    @BindView(R.id.location_group)
    TextView locationGroupView;

    @BindView(R.id.clerk_row)
    TableRow clerkRow;

    @BindView(R.id.clerk)
    TextView clerkView;

    @BindView(R.id.location_row)
    TableRow locationRow;

    @BindView(R.id.location)
    TextView locationView;

    @BindView(R.id.menu_row)
    TableRow menuRow;

    @BindView(R.id.menu)
    TextView menuView;

    /**
     * No arguments are needed because everything shown is read when the dialog is created; being
     * cancelable lets back press close it as well.
     */
    public static LoginInformationDialog newInstance() {
        LoginInformationDialog dialog = new LoginInformationDialog();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_information, null);
        // Binding must come first, because every annotated field stays null until this call fills
        // it from dialogContent.
        ButterKnife.bind(this, dialogContent);

        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        String companyName = sharedPref.getString("com.garbevia.bestring.pref.COMPANY_NAME", null);

        // Unlike the other rows, the company row is never hidden; a missing name shows the
        // no-response string instead.
        if (companyName != null) {
            this.companyView.setText(companyName);
        } else {
            this.companyView.setText(R.string.text_no_response);
        }

        // The default of 0 doubles as "not set", so only a positive stored id triggers a lookup; 0
        // or a negative id hides the row just like an id with no matching record.
        long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        if (locationGroupId > 0) {
            LocationGroupDao locationGroupDao = new LocationGroupDao(getActivity());
            // The query example carries only the stored id and is handed to findOneByExample; a
            // null result hides the row.
            LocationGroup locationGroupExample = new LocationGroup();
            locationGroupExample.setId(locationGroupId);

            LocationGroup locationGroup = locationGroupDao.findOneByExample(locationGroupExample);

            if (locationGroup != null) {
                locationGroupView.setText(locationGroup.getName());
                // An EVENT type labels the row as an event; every other type value labels it as a
                // venue.
                if (locationGroup.getType() == LocationGroupType.EVENT) {
                    labelLocationGroup.setText(R.string.label_event);
                } else {
                    labelLocationGroup.setText(R.string.label_venue);
                }
            } else {
                locationGroupRow.setVisibility(View.GONE);
            }
        } else {
            locationGroupRow.setVisibility(View.GONE);
        }

        String clerkUsername = sharedPref.getString("com.garbevia.bestring.pref.USER_NAME", null);
        if (clerkUsername != null) {
            clerkView.setText(clerkUsername);
        } else {
            clerkRow.setVisibility(View.GONE);
        }

        // Follows the same pattern as the location group: a positive id triggers a lookup, and a
        // missing id or a missing record hides the row.
        long locationId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_ID", 0);
        if (locationId > 0) {

            LocationDao locationDao = new LocationDao(getActivity());
            Location locationExample = new Location();
            locationExample.setId(locationId);

            Location location = locationDao.findOneByExample(locationExample);

            if (location != null) {
                locationView.setText(location.getName());
            } else {
                locationRow.setVisibility(View.GONE);
            }

        } else {
            locationRow.setVisibility(View.GONE);
        }

        // The menu is taken from whatever the shared cart holds at creation time and is not
        // refreshed while the dialog is open.
        if (ShoppingCart.getInstance().getMenu() != null) {
            menuView.setText(ShoppingCart.getInstance().getMenu().getName());
        } else {
            menuRow.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dlg_title_login_information).setView(dialogContent);
        return builder.create();
    }

    /**
     * ButterKnife wires this to the btn_dismiss view in the inflated layout, which is the dialog's
     * only explicit close control.
     */
    @OnClick(R.id.btn_dismiss)
    void onDismissClick() {
        dismiss();
    }
}
