/*
 * Shows the connect explanation step inside the activity's dialog. It inflates the explanation
 * layout, has the activity fill the reason list, and posts a runnable that records the list's
 * height as connect_prh. Each button logs an event, then either passes the shared args to the
 * activity's setState or dismisses the dialog. Attaching the step stores pref_conn_explain_seen as
 * true in the default shared preferences.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

public final class ConnectExplainDialog extends ConnectDialogActivity.DialogStep {
	protected ConnectExplainDialog(final ConnectDialogActivity activity, final MaterialDialog dialog, final Bundle args) {
		super(activity, dialog, args);
		// The step writes into the args bundle it was given, and that same bundle is later passed
		// to setState.
		args.putBoolean("connect_explain", false);
	}

	@Override
	protected String getName() {
		return "connect_explain";
	}

	@Override
	protected View createView(final ViewGroup container) {
		final LayoutInflater inflater = LayoutInflater.from(container.getContext());
		final View view = inflater.inflate(R.layout.dialog_connect_explain, container, false);
		final ViewGroup group = (ViewGroup) view.findViewById(R.id.explain_box);
		// The presence of a connect_ssid entry, not its value, selects the loggedIn variant of the
		// reasons.
		final boolean loggedIn = this.args.containsKey("connect_ssid");
		this.activity.fillReasons(group, R.layout.include_connect_explain_item, loggedIn);

		// The group's height is only known after layout, so storing it is posted to run later.
		group.post(new ConnectExplainHeightRunnable(this, group));
		return view;
	}

	@Override
	protected ConnectDialogActivity.ButtonConfig getButtons() {
		return new ConnectDialogActivity.ButtonConfig() {
			@Override
			public int getPositiveText() {
				return R.string.connect_explain_button;
			}

			@Override
			public View.OnClickListener getPositiveListener() {
				return view -> this.onProceed();
			}

			void onProceed() {
				ConnectExplainDialog.this.activity.trackEvent(ConnectExplainDialog.this.getName(), "proceed",
						null);

				// connect_exr is added only when updateProfileTip returns true; setState is called
				// in both cases.
				if (ConnectExplainDialog.this.activity.updateProfileTip()) {
					ConnectExplainDialog.this.args.putBoolean("connect_exr", true);
				}

				ConnectExplainDialog.this.activity.setState(ConnectExplainDialog.this.args);
			}

			@Override
			public int getNegativeText() {
				return R.string.connect_explain_button_negative;
			}

			@Override
			public View.OnClickListener getNegativeListener() {
				return view -> this.onNotNow();
			}

			void onNotNow() {
				ConnectExplainDialog.this.activity.trackEvent(ConnectExplainDialog.this.getName(),
						"not_now", null);

				// When updateProfileTip returns true, declining still advances the state with
				// connect_exr set to false; otherwise the dialog just closes.
				if (ConnectExplainDialog.this.activity.updateProfileTip()) {
					ConnectExplainDialog.this.args.putBoolean("connect_exr", false);
					ConnectExplainDialog.this.activity.setState(ConnectExplainDialog.this.args);
				} else {
					ConnectExplainDialog.this.dialog.dismiss();
				}
			}
		};
	}

	@Override
	public void onAttach() {
		PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("pref_conn_explain_seen",
				true).apply();
	}
}
