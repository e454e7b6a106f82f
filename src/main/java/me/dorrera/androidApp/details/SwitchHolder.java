/*
 * Toggle row in which the whole row, not the switch, takes the click. The switch is made inert,
 * and a row click flips it and reports the new state to the ToggleCard section.
 */
package me.dorrera.androidApp.details;

import androidx.appcompat.widget.SwitchCompat;
import android.view.View;

import me.dorrera.androidApp.NetworkListAdapter;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.ToggleCard;

public final class SwitchHolder extends NetworkListAdapter.SectionHolder implements View.OnClickListener {

    public SwitchCompat switchView;

    public SwitchHolder(View view, NetworkListAdapter.Section item) {
        super(view, item);
        switchView = (SwitchCompat) view.findViewById(R.id.wifi_manager_switch);
        view.setOnClickListener(this);

        // It is not clickable
        switchView.setClickable(false);
        switchView.setFocusable(false);
        switchView.setOnTouchListener(null);
    }

    @Override
    public final void onClick(View v) {
        // Toggled before isChecked is read, so the card receives the state after the flip.
        switchView.toggle();
        ((ToggleCard) section).setChecked(switchView.isChecked());
    }
}
