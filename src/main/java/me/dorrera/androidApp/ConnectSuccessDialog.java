/*
 * Shows the connect success screen. createView inflates it hidden, and its title gets 150 when
 * args carry a non-empty connect_vid, otherwise 100. onAttach reveals the view, through
 * CircularRevealTask on Lollipop and later. It also subscribes throttled OK clicks to
 * OpenNetworksCallback, which calls openMyNetworks to set connect_all and hand args to setState.
 * onDetach unsubscribes, and a saved state dismisses the dialog.
 */
package me.dorrera.androidApp;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Dialog step that shows the connect success screen.
 */
public final class ConnectSuccessDialog extends ConnectDialogActivity.DialogStep {
    /**
     * Read by CircularRevealTask for the reveal's center and its starting radius.
     */
    View imageLayout;
    View imageCircle;

    View dialogView;
    private Button okButton;
    private Subscription subscription;

    protected ConnectSuccessDialog(ConnectDialogActivity activity, MaterialDialog dialog, Bundle args) {
        super(activity, dialog, args);
    }

    @Override
    protected final View createView(ViewGroup parent) {
        dialogView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_connect_success, parent, false);

        // Get data bindings
        final TextView titleText = (TextView) dialogView.findViewById(R.id.connect_success_title);
        imageLayout = dialogView.findViewById(R.id.connect_success_image_layout);
        imageCircle = dialogView.findViewById(R.id.connect_success_image_circle);
        okButton = (Button) dialogView.findViewById(R.id.connect_success_button);

        final String voucherId = args.getString("connect_vid");
        final boolean voucher = !TextUtils.isEmpty(voucherId);
        final int bvcnti = voucher ? 150 : 100;

        titleText.setText(activity.getString(R.string.connect_success_title, String.valueOf(bvcnti)));

        // Kept hidden until onAttach shows it, through CircularRevealTask where the reveal is available.
        dialogView.setVisibility(View.INVISIBLE);

        return dialogView;
    }

    @Override
    protected final ConnectDialogActivity.ButtonConfig getButtons() {
        return new ConnectDialogActivity.ButtonConfig() {
            // Uses the default buttons
        };
    }

    @Override
    protected final String getName() {
        return "connect_success";
    }

    @Override
    public final void onAttach() {
        // Animate from the middle of the image layout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posted so the task reads measured sizes; older versions have no circular reveal and
            // just show the view.
            dialogView.post(new CircularRevealTask(this));
        } else {
            dialogView.setVisibility(View.VISIBLE);
        }

        // Throttle button clicks and make the dialog cancelable
        subscription = RxView.clicks(okButton)
                .throttleFirst(375L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    // Runs once when the subscription starts. The throttleFirst above passes the
                    // first OK click and drops further clicks for 375 ms, so a double tap calls
                    // openMyNetworks once.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                })
                .subscribe(new OpenNetworksCallback(this));
    }

    @Override
    public final void onDetach() {
        // subscription is only assigned in onAttach, so this expects onAttach to have run first.
        subscription.unsubscribe();
    }

    @Override
    protected final void onStateSaved() {
        dialog.dismiss();
    }

    /**
     * Puts connect_all into the shared args before handing the same bundle to setState.
     */
    final void openMyNetworks() {
        args.putBoolean("connect_all", true);
        activity.trackEvent("connect_success", "open_my_networks", null);
        activity.setState(args);
    }
}
