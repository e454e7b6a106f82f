/*
 * Shows the bind action only while the adapter has a rating item and the bound flag is set, and
 * switches its label between bind and edit text. setBindState stores both flags and relabels at
 * once, but visibility changes only on the next bind() call.
 */
package me.dorrera.androidApp.details;

import android.view.View;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ResultListAdapter;
import me.dorrera.androidApp.network.status.NetworkItem;

public final class BindResultHolder extends ActionCard {

    private ResultListAdapter network;

    private boolean bound;

    private boolean editMode;

    public BindResultHolder(View view, ResultListAdapter holder) {
        super(view,
                holder,
                6,
                5,
                0,
                R.drawable.result_bind);
        network = holder;
    }

    public final void setBindState(boolean bound, boolean editMode) {
        this.bound = bound;
        this.editMode = editMode;
        refreshLabel();
    }

    @Override
    public final void bind() {
        NetworkItem item = network.ratingCard;
        boolean show = item != null && bound;
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from setBindState; editMode false, its default, gives the plain bind label.
     */
    public final void refreshLabel() {
        int label = editMode ? R.string.result_button_bind_edit : R.string.result_button_bind;
        actionText.setText(label);
    }
}
