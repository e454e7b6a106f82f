/*
 * Lets the user edit their public display name and save it. bindUser records the current name in
 * originalName and puts it in the input field. While the dialog is started, afterTextChanged
 * compares the text with originalName: it enables the save button and raises it only when the two
 * differ. A click on save passes a new UserPublic holding the typed text to saveUser. All view
 * lookups go through _$_findViewCache, which is emptied when the view is destroyed.
 */
package me.dorrera.androidApp.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import app.shared.core.dialog.BaseLayoutDialog;
import app.shared.common.utils.Dimens;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.firestore.UserPublic;

public final class UsernameDialog extends BaseLayoutDialog implements View.OnClickListener, TextWatcher {
    public HashMap _$_findViewCache;
    /**
     * Stays 0 until onViewCreated sets it, so before that the save button gets no elevation even
     * when enabled.
     */
    public float saveElevation;
    /**
     * Null until bindUser runs; a null Editable then counts as unchanged, because null equals
     * null.
     */
    public String originalName;

    @Override
    public void afterTextChanged(Editable s) {
        // For example, with originalName "Ann", typing "Anna" gives changed = true, so the button
        // is enabled and raised; deleting back to "Ann" disables it and drops its elevation to 0.
        boolean changed = !Intrinsics.areEqual(s != null ? s.toString() : null, this.originalName);

        MaterialButton username_save = (MaterialButton) _$_findCachedViewById(R.id.username_save);
        Intrinsics.checkNotNullExpressionValue(username_save, "username_save");
        username_save.setEnabled(changed);

        // View.setElevation exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MaterialButton username_save2 = (MaterialButton) _$_findCachedViewById(R.id.username_save);
            Intrinsics.checkNotNullExpressionValue(username_save2, "username_save");
            username_save2.setElevation(changed ? this.saveElevation : 0.0F);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View getContentView() {
        return (LinearLayout) this._$_findCachedViewById(R.id.username_layout);
    }

    @Override
    public View getProgressBar() {
        ProgressBar progressBar = (ProgressBar) this._$_findCachedViewById(R.id.username_progress);
        return progressBar;
    }

    @Override
    public void onClick(View view) {
        // A null view gives a null id, so nothing happens.
        Integer clickedId = view != null ? view.getId() : null;
        if (clickedId != null && clickedId.intValue() == R.id.username_save) {
            TextInputEditText input = (TextInputEditText) _$_findCachedViewById(R.id.username_input);
            Intrinsics.checkNotNullExpressionValue(input, "username_input");
            // Null text becomes a null display name in the UserPublic below.
            Editable text = input.getText();

            // Only the display name is passed; the other fields keep their defaults.
            saveUser(new UserPublic("", text != null ? text.toString() : null, null));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void bindUser(UserPublic userPublic) {
        Intrinsics.checkNotNullParameter(userPublic, "userPublic");
        // originalName is set before setText because setText fires afterTextChanged if the watcher
        // is attached, so the bound name compares as unchanged and the save button is disabled.
        this.originalName = userPublic.getDisplay_name();
        ((TextInputEditText) this._$_findCachedViewById(R.id.username_input)).setText(userPublic.getDisplay_name());
    }

    /**
     * Returns the view with this id from the current root and caches it by boxed id, so each id is
     * looked up only once per view lifetime.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        // A missing id stores null, which reads as a miss again, so later calls retry
        // findViewById.
        if (view == null) {
            View root = this.getView();
            // Before the view exists or after it is gone there is nothing to search, and null is
            // returned without caching.
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onStart() {
        // The watcher is added on every start and removed on every stop, so a restart never
        // attaches it twice.
        super.onStart();
        ((TextInputEditText) this._$_findCachedViewById(R.id.username_input)).addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((TextInputEditText) this._$_findCachedViewById(R.id.username_input)).removeTextChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Clicks on save reach onClick through this dialog as listener.
        MaterialButton saveButton = (MaterialButton) this._$_findCachedViewById(R.id.username_save);
        saveButton.setOnClickListener(this);
        Dimens dimens = Dimens.INSTANCE;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // The elevation used by afterTextChanged is the value Dimens.toPx returns for 6 in this
        // context.
        this.saveElevation = Dimens.toPx(context, 6);
    }

    public UsernameDialog() {
        // Passes the layout resource to the base dialog.
        super(R.layout.dialog_username);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view
        // can be created.
        this.clearViewCache();
    }
}
