package com.garbevia.bestring.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garbevia.bestring.R;
import com.garbevia.bestring.daos.LocationGroupDao;
import com.garbevia.bestring.daos.UserDao;
import com.garbevia.bestring.models.LocationGroup;
import com.garbevia.bestring.models.User;
import com.garbevia.bestring.utils.DialogHelper;
import com.garbevia.bestring.utils.DownloadUtils;
import com.garbevia.bestring.utils.FirebaseLogUtils;
import com.garbevia.bestring.webservices.VolleyManager;
import com.garbevia.bestring.webservices.responses.CreateUserResponse;
import com.garbevia.bestring.webservices.responses.FCSResponse;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Clerk login for the chosen location group, checked against the users synced into the USER table.
 * Where the group allows it, a new clerk can be created on the server and logged in at once.
 */
public class UserLoginActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = UserLoginActivity.class.getName();

    @BindView(R.id.username)
    EditText inputUsername;
    @BindView(R.id.password)
    EditText inputPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.btn_create_user)
    Button btnCreateUser;

    private ProgressDialog progressDialog;
    private boolean appStarting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        appStarting = getIntent().getBooleanExtra("com.garbevia.bestring.extra.APP_STARTING", false);

        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        screenTitle.setText(R.string.title_user_login);
        screenSubtitle.setText(sharedPref.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", ""));

        LocationGroup locationGroupExample = new LocationGroup();
        locationGroupExample.setId(sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0));
        LocationGroup locationGroup = new LocationGroupDao(this).findOneByExample(locationGroupExample);
        btnCreateUser.setVisibility(locationGroup != null && locationGroup.isUserCreationEnabled() ? View.VISIBLE : View.GONE);

        inputUsername.addTextChangedListener(this);
        inputPassword.addTextChangedListener(this);
        inputUsername.requestFocus();
        afterTextChanged(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the start-up skips the company login, this is the first screen and refreshes the
        // devices once, as the company login does while the app is starting.
        if (appStarting) {
            appStarting = false;
            FCSDeviceManager.refresh("UserLoginActivity_onResume");
        }
    }

    @Override
    protected int getActionBarMenuId() {
        return R.menu.app_bar_back_only;
    }

    /**
     * Back goes to the group list to choose another event or venue.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        sharedPref.edit().remove("com.garbevia.bestring.pref.LOCATION_GROUP_CHOSEN").apply();

        Intent intent = new Intent(this, LocationGroupListActivity.class);
        intent.putExtra("com.garbevia.bestring.extra.STAY_OPEN", true);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_login)
    void onLoginClick() {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        User userExample = new User();
        userExample.setUsername(inputUsername.getText().toString());
        userExample.setCompanyId(sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0));
        User user = new UserDao(this).findOneByExample(userExample);

        // Passwords are stored as the user sync delivered them, so the typed text is compared
        // as is.
        if (user == null || !inputPassword.getText().toString().equals(user.getPassword())) {
            DialogHelper.showOKAlert(this, R.string.dialog_message_login_error, R.string.dialog_title_login_error);
            return;
        }

        sharedPref.edit()
                .putLong("com.garbevia.bestring.pref.USER_ID", user.getId())
                .putString("com.garbevia.bestring.pref.USER_NAME", user.getUsername())
                .apply();

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("user_name", user.getUsername());
        FirebaseLogUtils.getInstance().logEvent(this, "userLogin", extraData);

        // The password is cleared so the next clerk starts from an empty field after a logout.
        inputPassword.setText("");
        Intent intent = new Intent(this, LocationListActivity.class);
        startActivity(intent);
    }

    /**
     * Creates the typed user on the server, then syncs the users with links to every location of
     * the company, so the new clerk can pick any location, and logs in.
     */
    @OnClick(R.id.btn_create_user)
    void onCreateUserClick() {
        SharedPreferences sharedPref = getSharedPreferences(
                "com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        final long companyId = sharedPref.getLong("com.garbevia.bestring.pref.COMPANY_ID", 0);
        final long locationGroupId = sharedPref.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0);

        User newUser = new User();
        newUser.setUsername(inputUsername.getText().toString());
        newUser.setPassword(inputPassword.getText().toString());
        newUser.setCompanyId(companyId);

        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlg_progress_creating_user));
        VolleyManager.executeNewGsonRequest(Request.Method.POST,
                String.format(Locale.US, "/api/v2/companies/%d/users", companyId),
                CreateUserResponse.class, newUser,
                response -> {
                    if (response.code == FCSResponse.Code.OK) {
                        progressDialog.setMessage(DialogHelper.getSpannableForDialog(this, R.string.dlg_progress_downloading_users));
                        syncUsersAndLogin(companyId, locationGroupId);
                    } else {
                        Log.e(TAG, "Server message: " + response.message);
                        dismissProgressDialog();
                        DialogHelper.showOKAlert(this, R.string.dlg_msg_create_user_error, R.string.dialog_error_title);
                    }
                },
                error -> {
                    Log.e(TAG, error.toString());
                    dismissProgressDialog();
                    DialogHelper.showVolleyError(this, error);
                });
    }

    private void syncUsersAndLogin(long companyId, long locationGroupId) {
        DownloadUtils.syncUsers(this, companyId, locationGroupId, true, new DownloadUtils.DownloadListener() {
            @Override
            public void onDownloadSuccessful(FCSResponse response) {
                dismissProgressDialog();
                onLoginClick();
            }

            @Override
            public void onDownloadError(FCSResponse response) {
                Log.e(TAG, "Server message: " + response.message);
                dismissProgressDialog();
                DialogHelper.showOKAlert(UserLoginActivity.this,
                        R.string.dialog_msg_users_fetch_error, R.string.dialog_title_fetch_location_groups_error);
            }

            @Override
            public void onDownloadError(VolleyError error) {
                Log.e(TAG, error.toString());
                dismissProgressDialog();
                DialogHelper.showVolleyError(UserLoginActivity.this, error);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both buttons need a username and a password of at least one character.
        boolean filled = inputUsername.getText().length() > 0 && inputPassword.getText().length() > 0;
        btnLogin.setEnabled(filled);
        btnCreateUser.setEnabled(filled);
    }

    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
