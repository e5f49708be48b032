package com.garbevia.bestring.activities.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.bestring.webservices.responses.cashless.AuthenticationResponse;
import com.garbevia.bestring.widgets.CustomEditText;

import java.util.HashMap;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Entry of the cashless operator mode: logs the operator in to the cashless server (C2) and opens
 * the wristband search with the location groups the operator may work in.
 */
public class CashlessLoginActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = CashlessLoginActivity.class.getName();

    private static final int REQUEST_CODE_CASHLESS_SEARCH = 1;

    @BindView(R.id.username)
    CustomEditText inputUsername;
    @BindView(R.id.password)
    CustomEditText inputPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.text_app_version)
    TextView appVersion;

    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_login;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        appVersion.setText(String.format("%s %s", getString(R.string.app_name), "6.1.60-542"));
        inputUsername.addTextChangedListener(this);
        inputUsername.requestFocus();
        inputPassword.addTextChangedListener(this);

        screenTitle.setText(R.string.title_cashless_login);
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_cashless;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back to POS mode: this screen was opened from the company login.
        if (item.getItemId() == R.id.action_open_pos) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "Open POS" on a cashless screen ends cashless mode here, at the bottom of the chain.
        if (resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("com.garbevia.bestring.extra.CLOSE_CASHLESS_MODE", false)) {
            finish();
        }
    }

    @OnClick(R.id.btn_login)
    void onLoginClick() {
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_login));
        try {
            Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
            long tabletId = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                    .getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
            // Sent as headers (and body), the way the company login sends its credentials.
            Map<String, String> params = new HashMap<>();
            params.put("X-Auth-Username", crypter.encrypt(inputUsername.getText().toString()));
            params.put("X-Auth-Password", crypter.encrypt(inputPassword.getText().toString()));
            params.put("X-Auth-Tablet", String.valueOf(tabletId));
            VolleyManager.executeCashlessAuthenticationRequest(Request.Method.POST, "/api/v2/users",
                    AuthenticationResponse.class, params, this::onLoginResponse,
                    error -> {
                        Log.e(TAG, error.toString());
                        progressDialog.dismiss();
                        DialogHelper.showVolleyError(this, R.string.dialog_title_login_error, error);
                    });
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Couldn't load Keyczar keys", e);
            progressDialog.dismiss();
        }
    }

    private void onLoginResponse(AuthenticationResponse response) {
        progressDialog.dismiss();
        if (response.code != FCSResponse.Code.OK || response.content == null) {
            Log.e(TAG, "Server message: " + response.message);
            DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_title_login_error);
            return;
        }

        // The cashless screens build their request ids and URLs from these two values.
        SharedPreferences sharedPref = getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        sharedPref.edit()
                .putLong("com.garbevia.bestring.cashless.pref.USER_ID", response.content.getUserId())
                .putString("com.garbevia.bestring.cashless.pref.SERVER_TIMESTAMP", response.timestamp)
                .apply();

        if (response.content.getLocationGroups() == null || response.content.getLocationGroups().isEmpty()) {
            DialogHelper.showOKAlert(this, R.string.dlg_msg_no_cashless_location_groups, R.string.dialog_title_login_error);
            return;
        }

        Intent intent = new Intent(this, CashlessSearchActivity.class);
        intent.putParcelableArrayListExtra("com.garbevia.bestring.extra.LOCATION_GROUPS", response.content.getLocationGroups());
        startActivityForResult(intent, REQUEST_CODE_CASHLESS_SEARCH);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        btnLogin.setEnabled(inputUsername.getText().length() > 0 && inputPassword.getText().length() > 0);
    }
}
