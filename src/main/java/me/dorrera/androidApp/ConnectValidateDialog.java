package me.dorrera.androidApp;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import me.dorrera.androidApp.connect.NetworkTester;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkListener;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;

/**
 * Dialog step that connects to the network named by connect_ssid and connect_sec. A password is
 * asked for a secured network that is not saved yet; a wrong one keeps this step on screen with an
 * error. Once connected, connect_con, connect_bss and connect_shd (the share box) go on to the
 * next state.
 */
public final class ConnectValidateDialog extends ConnectDialogActivity.DialogStep implements NetworkListener {
    ScrollView scrollView;
    ViewGroup shareInfoView;
    private EditText passwordField;
    private CheckBox shareBox;
    private TextView statusText;
    private ProgressBar progressBar;

    private NetworkItem network;
    private NetworkTester tester;

    protected ConnectValidateDialog(final ConnectDialogActivity activity, final MaterialDialog dialog, final Bundle args) {
        super(activity, dialog, args);
    }

    @Override
    protected final View createView(final ViewGroup container) {
        final View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.dialog_connect_validate, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.connect_validate_scroll);
        shareInfoView = (ViewGroup) view.findViewById(R.id.connect_validate_share_info);
        passwordField = (EditText) view.findViewById(R.id.connect_validate_password);
        shareBox = (CheckBox) view.findViewById(R.id.connect_validate_share);
        statusText = (TextView) view.findViewById(R.id.connect_validate_status);
        progressBar = (ProgressBar) view.findViewById(R.id.connect_validate_progress);
        final TextView titleText = (TextView) view.findViewById(R.id.connect_validate_title);
        final TextView whyText = (TextView) view.findViewById(R.id.connect_validate_share_why);

        // The height of the previous step is kept, so the dialog doesn't jump between steps.
        if (args.containsKey("connect_prh")) {
            scrollView.setMinimumHeight(args.getInt("connect_prh"));
        }

        network = findNetwork();
        final String ssid = args.getString("connect_ssid");
        titleText.setText(activity.getString(R.string.connect_validate_title,
                ssid == null ? "" : NetworkUtils.stripQuotes(ssid)));

        // A saved or open network needs no password.
        final boolean needsPassword = network != null && !network.remembered
                && network.security.securityType != SecurityType.OPEN;
        passwordField.setVisibility(needsPassword ? View.VISIBLE : View.GONE);

        shareBox.setChecked(args.getBoolean("connect_sha", true));
        shareBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

        final SpannableString why = new SpannableString(activity.getString(R.string.connect_validate_share_why));
        why.setSpan(new ConnectValidateDialog$1(this), 0, why.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        whyText.setText(why);
        whyText.setMovementMethod(LinkMovementMethod.getInstance());

        if (network == null) {
            showStatus(R.string.connect_validate_error_not_found);
        }

        scrollView.post(new PrefHeightSaveTask(this));
        return view;
    }

    /**
     * The scanned network with the SSID and security type of the state, or null when it is not in
     * range.
     */
    private NetworkItem findNetwork() {
        final String ssid = args.getString("connect_ssid");
        if (ssid == null) {
            return null;
        }
        final SecurityType securityType = SecurityType.values()[args.getInt("connect_sec", 0)];
        final List<NetworkItem> networks = NetworkItem.buildList(activity,
                ConnectionManager.getInstance(activity).getScanResults(), true);
        for (NetworkItem item : networks) {
            if (ssid.equals(item.ssid) && item.security.securityType == securityType) {
                return item;
            }
        }
        return null;
    }

    final void setShareInfoVisible(final boolean visible) {
        if (visible) {
            shareInfoView.setVisibility(View.VISIBLE);
            if (shareInfoView.getChildCount() == 0) {
                activity.fillReasons(shareInfoView, R.layout.include_connect_validate_item, true);
            }
        } else {
            shareInfoView.setVisibility(View.GONE);
        }
    }

    private void showStatus(final int text) {
        progressBar.setVisibility(View.GONE);
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    final void connect() {
        if (network == null) {
            return;
        }
        if (passwordField.getVisibility() == View.VISIBLE) {
            final String password = passwordField.getText().toString();
            if (password.isEmpty()) {
                passwordField.setError(activity.getString(R.string.connect_validate_error_password_empty));
                return;
            }
            network.key = password;
        }
        activity.trackEvent(getName(), "connect", null);
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tester = new NetworkTester(activity);
        tester.test(network, this, true);
    }

    /**
     * The test may end on a timer thread, so the result is handled on the main thread.
     */
    @Override
    public final void onNetworkChanged(final NetworkItem item) {
        scrollView.post(() -> onResult(item));
    }

    private void onResult(final NetworkItem item) {
        tester = null;
        final NetworkStatus2 status = item.status;
        if (status == NetworkStatus2.ONLINE || status == NetworkStatus2.CAPTIVE_MANAGED
                || status == NetworkStatus2.CAPTIVE_UNMANAGED) {
            activity.trackEvent(getName(), "connected", null);
            args.putBoolean("connect_con", true);
            args.putString("connect_bss", item.bssid);
            args.putBoolean("connect_shd", shareBox.isChecked());
            activity.setState(args);
            return;
        }
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        if (status == NetworkStatus2.ERROR_WRONG_PASSWORD) {
            activity.trackEvent(getName(), "wrong_password", null);
            progressBar.setVisibility(View.GONE);
            passwordField.setVisibility(View.VISIBLE);
            passwordField.setError(activity.getString(R.string.connect_validate_error_password));
        } else if (status == NetworkStatus2.ERROR_CONNECT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && isConfigured(item.ssid)) {
            // From Android M a network saved by another app can't be changed here: the prompt
            // step shows how to remove it in the Wi-Fi settings.
            args.putBoolean("connect_rep", false);
            activity.setState(args);
        } else {
            showStatus(R.string.connect_validate_error_connect);
        }
    }

    private boolean isConfigured(final String ssid) {
        final List<WifiConfiguration> networks = ConnectionManager.getInstance(activity)
                .getWifiManager().getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration conf : networks) {
                if (ssid.equals(NetworkUtils.stripQuotes(conf.SSID))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected final String getName() {
        return "connect_validate";
    }

    @Override
    protected final ConnectDialogActivity.ButtonConfig getButtons() {
        return new DualButtonConfig() {
            @Override
            public int getPositiveText() {
                return R.string.connect_validate_button;
            }

            @Override
            void onPrimaryClick() {
                connect();
            }

            @Override
            public int getNegativeText() {
                return android.R.string.cancel;
            }

            @Override
            void onSecondaryClick() {
                activity.trackEvent(getName(), "cancel", null);
                dialog.dismiss();
            }
        };
    }

    @Override
    public final void onDetach() {
        if (tester != null) {
            tester.cancel();
            tester = null;
            // A cancelled test can be started again.
            progressBar.setVisibility(View.GONE);
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }
    }
}
