/*
 * Dialog row with a title, a summary and a switch, where a row click and a switch change both
 * reach the same View.OnClickListener. bind stores the action id as the row's tag so the listener
 * can tell rows apart. A switch change is forwarded by calling the row's click.
 */
package me.dorrera.androidApp.details;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import me.dorrera.androidApp.R;

public final class SwitchItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

    private final TextView titleView;

    private final TextView summaryView;

    private final SwitchCompat switchView;

    public SwitchItemHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.wifi_manager_dialog_title);
        summaryView = (TextView) itemView.findViewById(R.id.wifi_manager_dialog_summary);
        switchView = (SwitchCompat) itemView.findViewById(R.id.wifi_manager_dialog_switch);
        itemView.setOnClickListener(listener);
        switchView.setOnCheckedChangeListener(this);
    }

    public final void bind(int action, int title, int summary, boolean checked, boolean enabled) {
        itemView.setTag(action);
        titleView.setText(title);
        summaryView.setText(summary);
        // The listener is detached while the bound state is set, so rebinding does not fire the
        // row's click as if the user had toggled.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(this);
        // Disabled rows are dimmed to 0.3 alpha, and both the switch and the row are disabled so
        // neither reacts.
        titleView.setAlpha(enabled ? 1f : 0.3f);
        summaryView.setAlpha(enabled ? 1f : 0.3f);
        switchView.setEnabled(enabled);
        itemView.setEnabled(enabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Funnels switch changes into the row's click listener, which reads the action from the
        // tag set in bind.
        itemView.callOnClick();
    }

}
