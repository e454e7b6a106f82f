/*
 * Shows three counters for the section's network: connections, users and speed. Each counter has a
 * number and a plural-aware label. bind() only shows or hides the row, depending on whether a
 * network is set. refresh() recolors the background from the ColorProvider and rewrites all six
 * texts, using zeros when there is no network. The item view must be a ViewGroup whose first three
 * children each contain the counter number and name views.
 */
package me.dorrera.androidApp.details;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.WimapNetwork;

public final class CountersCard extends NetworkSectionView.SectionViewHolder {
    private final ColorProvider colorSource;

    private final TextView connectionsNumber;
    private final TextView connectionsName;
    private final TextView usersNumber;
    private final TextView usersName;
    private final TextView speedNumber;
    private final TextView speedName;

    public CountersCard(View itemView, NetworkSectionView networkSectionView, ColorProvider colorSource) {
        super(itemView, networkSectionView, 1);

        final ViewGroup layout = (ViewGroup) itemView;

        this.colorSource = colorSource;

        // Child order is fixed: index 0 is connections, 1 is users and 2 is speed, so reordering
        // the layout swaps the counters.
        View counter_1 = layout.getChildAt(0);

        connectionsNumber = (TextView) counter_1.findViewById(R.id.details_counter_number);
        connectionsName = (TextView) counter_1.findViewById(R.id.details_counter_name);

        View counter_2 = layout.getChildAt(1);

        usersNumber = (TextView) counter_2.findViewById(R.id.details_counter_number);
        usersName = (TextView) counter_2.findViewById(R.id.details_counter_name);

        View counter_3 = layout.getChildAt(2);

        speedNumber = (TextView) counter_3.findViewById(R.id.details_counter_number);
        speedName = (TextView) counter_3.findViewById(R.id.details_counter_name);
    }

    @Override
    public final void bind() {
        // The row is GONE while the section has no network, so refresh() fills in zeros that no
        // one sees.
        view.setVisibility(sectionView.network == null ? View.GONE: View.VISIBLE);
    }

    @Override
    public final void refresh() {
        // The color is read on every refresh, so a provider that changes its color is picked up on
        // the next refresh.
        view.setBackgroundColor(colorSource.getCountersBackgroundColor());

        WimapNetwork network = sectionView.network;

        int connections = 0;
        int users = 0;
        int speed = 0;

        if (network != null) {
            connections = network.connections;
            users = network.users;
            speed = network.speed;
        }

        // "%,d" groups digits by the default locale, so 12345 shows as "12,345" in an English
        // locale.
        String strConnections = String.format(Locale.getDefault(), "%,d", connections);
        String strUsers = String.format(Locale.getDefault(), "%,d", users);
        // Speed is divided by 1024 and shown with one decimal. For example, 2048 gives "2.0",
        // while 102 gives 0.0996, which is under 0.1, so "0" is shown instead of "0.0".
        float speedInKB = speed / 1024.0f;
        String strSpeed = speedInKB < 0.1f ? "0" : String.format(Locale.getDefault(), "%,.1f", speedInKB);

        Resources r = view.getResources();

        connectionsNumber.setText(strConnections);
        // The plural form is chosen from the raw count, so a count of 1 and a count of 5 can get
        // different words.
        connectionsName.setText(r.getQuantityText(R.plurals.networks_details_connections, connections));
        usersNumber.setText(strUsers);
        usersName.setText(r.getQuantityText(R.plurals.networks_details_users, users));
        speedNumber.setText(strSpeed);
        speedName.setText(r.getString(R.string.networks_details_speed_unit));
    }

    /**
     * Supplies the counters' background color on each refresh() call.
     */
    public interface ColorProvider {
        int getCountersBackgroundColor();
    }
}
