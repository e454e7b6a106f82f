/*
 * Shows three account rows: change username, change country, and log out. setupRow gives each row
 * its text, icon, tint and a click listener that is the dialog itself. onClick dispatches by view
 * id: the first two navigate to other dialogs, and logout asks the system to clear all app data,
 * showing an error toast if that cannot start. Views are looked up through a per-dialog cache
 * cleared on view destruction.
 */
package me.dorrera.androidApp.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.shared.core.extensions.ResourceUtils;
import app.shared.core.fragment.BaseDialogFragment;

import java.util.HashMap;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.RowItem;

public final class EditAccountDialog extends BaseDialogFragment implements View.OnClickListener {

    public HashMap viewCache;

    /**
     * Starts transparent. onViewCreated replaces it before any row is set up, because setupRow
     * reads it.
     */
    public ColorStateList iconTint = ColorStateList.valueOf(Color.TRANSPARENT);

    /**
     * Returns null, uncached, while there is no view. Otherwise each id is looked up once and kept
     * until the cache is cleared.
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
            RowItem edit_account_username = (RowItem) findCachedView(R.id.edit_account_username);
            setupRow(edit_account_username, R.string.change_username, R.drawable.ic_twotone_edit_24);
        }
        {
            RowItem edit_account_country = (RowItem) findCachedView(R.id.edit_account_country);
            setupRow(edit_account_country, R.string.change_country, R.drawable.ic_twotone_language_24);
        }
        {
            RowItem edit_account_logout = (RowItem) findCachedView(R.id.edit_account_logout);
            setupRow(edit_account_logout, R.string.logout_and_exit, R.drawable.ic_twotone_exit_to_app_24);
        }
    }

    @Override public void clearViewCache() {
        HashMap map = viewCache;
        if (map != null) map.clear();
    }

    @Override public void onClick(View v) {
        // A null view gives a null id, which matches no branch and returns.
        Integer id = v == null ? null : Integer.valueOf(v.getId());
        if (id != null && id == R.id.edit_account_username) {
            NavController navController = NavHostFragment.findNavController(this);

            navController.navigate(R.id.action_editAccountDialog_to_usernameDialog, new Bundle(), null);
            return;

        } else if (id != null && id == R.id.edit_account_country) {
            NavController navController = NavHostFragment.findNavController(this);

            navController.navigate(R.id.action_editAccountDialog_to_countrySelectorDialog, new Bundle(), null);
            return;

        } else if (!(id != null && id == R.id.edit_account_logout)) return;

        // logging out clears all of the app's data
        ActivityManager manager = ContextCompat.getSystemService(v.getContext(), ActivityManager.class);
        // A true result means clearing has started, and the system then stops the app. A missing
        // manager or a false result falls through to the error toast.
        if (manager != null && manager.clearApplicationUserData()) return;

        Context context = v.getContext();
        ResourceUtils.toast(context, R.string.something_went_wrong);
    }

    public final void setupRow(RowItem rowItem, int textId, int iconId) {
        rowItem.getPrimaryTV().setText(textId);
        rowItem.getImageIV().setImageResource(iconId);
        ImageViewCompat.setImageTintList(rowItem.getImageIV(), iconTint);
        // All rows share this listener, so onClick must know each row's view id.
        rowItem.setOnClickListener(this);
    }

    public EditAccountDialog() {
        super(R.layout.dialog_edit_account);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Same clearing as clearViewCache, so stale views are not served after the view is
        // rebuilt.
        HashMap map = viewCache;
        if (map != null) map.clear();
    }
}
