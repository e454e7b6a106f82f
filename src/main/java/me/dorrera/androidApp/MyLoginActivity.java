/*
 * Signs a venue owner in with email and password and opens their dashboard on success. A click on
 * the login button checks connectivity and that both fields are filled, then disables the inputs,
 * shows a progress dialog and submits the login request, keeping its token. onResult handles only
 * the result matching that token: errors restore the form through highlightItem, while success
 * caches the returned venue, sets RESULT_OK and starts MyDashboardActivity with the venue id
 * before finishing. Pressing back sets RESULT_CANCELED.
 */
package me.dorrera.androidApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.ApiMyLogin;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.connection.ConnectionManager;

public class MyLoginActivity extends NavigationDrawerActivity implements View.OnClickListener, ApiResultCallback {

    private CoordinatorLayout rootLayout;
    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;

    private ProgressDialog progressDialog;
    /**
     * Token of the latest submitted login; onResult compares results against it.
     */
    private RequestToken pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackScreen("my_login");

        setContentView(R.layout.activity_my_login);

        setupToolbar();
        setInsetsListener(null);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new BackButtonListener(this));

        rootLayout = (CoordinatorLayout) findViewById(R.id.my_login_layout);
        emailField = (EditText) findViewById(R.id.my_login_email);
        passwordField = (EditText) findViewById(R.id.my_login_password);
        loginButton = (Button) findViewById(R.id.my_login_button);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id)
        {
            case R.id.my_login_button:
                // Connectivity is checked before validation, so an offline user sees only the
                // offline message, even with empty fields.
                if (ConnectionManager.getInstance(this).isConnected()) {

                    trackEvent("my_login", "click", "sign_in");

                    if (TextUtils.isEmpty(emailField.getText())) {
                        highlightItem(R.string.my_login_error_email_empty);

                    } else if (TextUtils.isEmpty(passwordField.getText())) {
                        highlightItem(R.string.my_login_error_password_empty);

                    } else {
                        emailField.setEnabled(false);
                        passwordField.setEnabled(false);
                        loginButton.setEnabled(false);

                        // highlightItem dismisses and clears the dialog, so a retry after an error
                        // builds and shows a new one; a dialog that is still present is reused
                        // without calling show again.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage(getString(R.string.my_login_in_progress));
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        // The email is trimmed and lowercased with Locale.US so case mapping does
                        // not depend on the device language; the password is sent exactly as
                        // typed.
                        pendingRequest = new ApiMyLogin(AppInfo.clientId, emailField.getText().toString().trim().toLowerCase(Locale.US), passwordField.getText().toString()).
                                submit(this);
                    }
                } else {
                    Snackbar.make(rootLayout, R.string.my_login_offline, Snackbar.LENGTH_SHORT).
                            show();
                }

                break;
        }
    }

    @Override
    public final void onResult(ApiResult result) {
        // ignore results that do not belong to the pending login request
        if (RequestManager.matches(pendingRequest, result)) {

            // Disconnection is checked first, then a failed call; only a completed call with no
            // data is reported as wrong credentials.
            if (result.disconnected) {
                highlightItem(R.string.my_login_offline);

            } else if (result.isFailed()) {
                highlightItem(R.string.my_login_error_generic);

                trackEvent("my_login", "api", "error");

            } else if (result.getData() == null) {
                highlightItem(R.string.my_login_wrong_credentials);

                trackEvent("my_login", "api", "invalid");

            } else {
                // A non-null result for this request is treated as the signed-in venue.
                MyVenue venue = (MyVenue) result.getData();
                // MyDashboardActivity looks the venue up in the cache by its id.
                CacheManager.getInstance(this).getStore(MyVenue.class).insert(venue);

                Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).
                        show();

                trackEvent("my_login", "api", "success");

                // The result is set before finish so the calling activity receives RESULT_OK.
                setLoginResult(true);

                Intent intent = new Intent(this, MyDashboardActivity.class);
                intent.putExtra("my_dashboard_id", venue.venueId);
                startActivity(intent);
                // Only dismissed here, not cleared, because the activity finishes right after.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                finish();
            }
        }
    }

    /**
     * Shows the message and returns the form to an editable state after a failed attempt,
     * including removing the progress dialog.
     */
    private void highlightItem(int textId) {
        Snackbar.
                make(rootLayout, textId, Snackbar.LENGTH_SHORT).
                show();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        loginButton.setEnabled(true);
    }

    private void setLoginResult(boolean isSuccess) {
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setLoginResult(false);

        super.onBackPressed();
    }
}
