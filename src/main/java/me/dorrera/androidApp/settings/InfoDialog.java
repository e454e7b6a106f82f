/*
 * Shows an about screen: a version line and rows for privacy policy, terms, translation, beta
 * testing and open source. Each row gets its icon, a trailing forward arrow, both tinted, and the
 * dialog as its click listener. onClick maps the row's view id to a prebuilt static Intent and
 * starts it. Views are looked up through a per-dialog cache cleared when the view is destroyed.
 */
package me.dorrera.androidApp.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.shared.core.extensions.ResourceUtils;
import app.shared.core.fragment.BaseDialogFragment;
import app.shared.core.util.FeedbackUtils;

import java.util.HashMap;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.RowItem;

public final class InfoDialog extends BaseDialogFragment implements View.OnClickListener {
    public HashMap viewCache;
    /**
     * Transparent until onViewCreated loads the secondary color, which must happen before the rows
     * are set up.
     */
    public ColorStateList iconTint = ColorStateList.valueOf(Color.TRANSPARENT);

    /**
     * Returns null, uncached, when the dialog has no view. Found views stay cached by id until
     * cleared.
     */
    public View findCachedView(int id) {
        HashMap hashMap = viewCache;
        if (hashMap == null) {
            hashMap = new HashMap();
            viewCache = hashMap;
        }

        View view;
        if ((view = (View) hashMap.get(id)) == null) {
            view = getView();
            if (view == null) return null;

            view = view.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        iconTint = ResourceUtils.getColorStateList(context, R.color.color_secondary);

        {
            TextView info_version = (TextView) findCachedView(R.id.info_version);
            // Fills the version format string with the fixed version "4.0" and build "build_218".
            info_version.setText(getString(R.string.info_version, "4.0", "build_218"));
        }

        {
            RowItem info_privacy_policy = (RowItem) findCachedView(R.id.info_privacy_policy);
            setupRow(info_privacy_policy, R.drawable.ic_twotone_pan_tool_24, R.string.info_privacy_policy);
        }
        {
            RowItem info_terms_conditions = (RowItem) findCachedView(R.id.info_terms_conditions);
            setupRow(info_terms_conditions, R.drawable.ic_twotone_gavel_24, R.string.info_terms_conditions);
        }
        {
            RowItem info_translate = (RowItem) findCachedView(R.id.info_translate);
            setupRow(info_translate, R.drawable.ic_twotone_translate_24, R.string.info_translate_dorrera);
        }
        {
            RowItem info_beta_tester = (RowItem) findCachedView(R.id.info_beta_tester);
            setupRow(info_beta_tester, R.drawable.ic_twotone_android_24, R.string.info_beta_tester);
        }
        {
            RowItem info_open_source = (RowItem) findCachedView(R.id.info_open_source);
            setupRow(info_open_source, R.drawable.ic_twotone_info_24, R.string.info_open_source);
        }
    }

    @Override public void clearViewCache() {
        HashMap map = viewCache;
        if (map != null) map.clear();
    }

    /**
     * The parameter order here is icon then text, the reverse of EditAccountDialog.setupRow.
     */
    public final void setupRow(RowItem rowItem, int iconId, int textId) {
        rowItem.getImageIV().setImageResource(iconId);
        ImageViewCompat.setImageTintList(rowItem.getImageIV(), iconTint);
        rowItem.getIconIV().setImageResource(R.drawable.ic_twotone_arrow_forward_24);
        ImageViewCompat.setImageTintList(rowItem.getIconIV(), iconTint);
        rowItem.getPrimaryTV().setText(textId);
        rowItem.setOnClickListener(this);
    }

    public InfoDialog() {
        super(R.layout.dialog_info);
    }

    @Override public void onClick(View v) {
        // A null view gives a null id, so no intent is chosen and the method returns.
        Integer id = v == null ? null : v.getId();
        Intent intent;
        if (id != null && id == R.id.info_privacy_policy) {
            intent = FeedbackUtils.privacyPolicyIntent;
        } else if (id != null && id == R.id.info_terms_conditions) {
            intent = FeedbackUtils.termsIntent;
        } else if (id != null && id == R.id.info_translate) {
            intent = translateIntent;
        } else if (id != null && id == R.id.info_beta_tester) {
            intent = betaTesterIntent;
        } else {
            return;
        }
        // Launches the chosen prebuilt Intent through the fragment's host.
        startActivity(intent);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        HashMap map = viewCache;
        if (map != null) map.clear();
    }

    /**
     * Both intents are built once at class load and shared by all instances.
     */
    public static final Intent betaTesterIntent = FeedbackUtils.urlIntent("https://play.google.com/apps/testing/me.dorrera.androidApp");
    public static final Intent translateIntent = FeedbackUtils.urlIntent("https://poeditor.com/join/project?hash=YOUR_PROJECT_HASH");
}
