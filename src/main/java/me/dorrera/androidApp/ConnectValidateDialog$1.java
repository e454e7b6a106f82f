/*
 * On click, hides shareInfoView if it is visible. Otherwise it records in default preferences that
 * the explanation was seen, fills the reasons once, shows the section and scrolls to it; each
 * branch sends a tracking event.
 */
package me.dorrera.androidApp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.style.ClickableSpan;
import android.view.View;

import me.dorrera.util.ContextUtils;

// Span that toggles the share info section
final class ConnectValidateDialog$1 extends ClickableSpan {
    final ConnectValidateDialog dialog;

    ConnectValidateDialog$1(ConnectValidateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        if (this.dialog.shareInfoView.getVisibility() == View.VISIBLE) {
            this.dialog.shareInfoView.setVisibility(View.GONE);
            this.dialog.activity.trackEvent("connect_validate", "share_info_hide", null);
        } else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.dialog.activity);
            preferences.edit().putBoolean("pref_conn_explain_seen", true).apply();
            // Reasons are inflated only while the container is empty, so repeated toggles never
            // duplicate them.
            if (this.dialog.shareInfoView.getChildCount() == 0) {
                this.dialog.activity.fillReasons(this.dialog.shareInfoView, R.layout.include_connect_validate_item, true);
            }
            this.dialog.activity.trackEvent("connect_validate", "share_info_show", null);
            this.dialog.shareInfoView.setVisibility(View.VISIBLE);
            // Posted so the section's new top is measured; the scroll stops 18 dp above it.
            this.dialog.shareInfoView.post(() -> this.dialog.scrollView.smoothScrollTo(0,
                    (int) (this.dialog.shareInfoView.getTop() - ContextUtils.dpToPx2(this.dialog.activity, 18))));
        }
    }
}
