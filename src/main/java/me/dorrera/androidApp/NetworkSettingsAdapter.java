/*
 * Builds the rows of one network's settings list: up to three switches, then a divider and an
 * expandable details header, then read-only rows for IP, MAC, signal, channel and security. The
 * constructor decides which rows exist and packs their ids into rowTypes, placing the rows shown
 * before expansion first, and getItemCount exposes either that prefix or the whole array. Each row
 * id picks its layout through its low 16 bits, while binding and clicks switch on the full id.
 * onClick reads the row id from the clicked view's tag and asks NetworkSettingsCallbacks before
 * changing a switch, then notifies the RecyclerView.
 */
package me.dorrera.androidApp;

import androidx.core.widget.TextViewCompat;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import me.dorrera.androidApp.details.SwitchItemHolder;
import me.dorrera.androidApp.details.TitleHolder;
import me.dorrera.androidApp.details.TitleSummaryHolder;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.androidApp.network.status.WifiChannels;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.util.ContextUtils;

public final class NetworkSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    // row ids: the low 16 bits select the view kind (1 switch, 2 divider, 3 one-line row, 4 two-line row)
    public static final int ROW_FAVORITE_TOGGLE = 0x1_0001;
    /**
     * The upper bits only keep ids distinct within a kind, so 0x2_0001 and 0x3_0001 are both
     * switches; the order rows appear in comes from the constructor, not from these values.
     */
    public static final int ROW_AUTOCONNECT_TOGGLE = 0x2_0001;
    public static final int ROW_NOTIFICATION_TOGGLE = 0x3_0001;
    public static final int ROW_IP = 0x1_0004;
    public static final int ROW_MAC = 0x2_0004;
    public static final int ROW_SIGNAL_STRENGTH = 0x3_0004;
    public static final int ROW_SECURITY = 0x5_0004;
    public static final int ROW_CHANNEL = 0x4_0004;
    public static final int ROW_DETAILS_TOGGLE = 0x4_0003;
    /**
     * The divider has zero upper bits, so its id equals its kind value 2.
     */
    public static final int ROW_DIVIDER = 0x0_0002;


    private final Context context;
    private final NetworkItem network;
    private final NetworkSettingsCallbacks listener;

    /**
     * Row ids in display order: indices below visibleRowCount are the rows shown while details are
     * hidden, and the rest are details rows. The same values serve as item ids.
     */
    private final int [] rowTypes;
    /**
     * Length of the leading part of rowTypes shown before expansion; it is 0 when no switch row
     * qualifies.
     */
    private int visibleRowCount;
    /**
     * Display strings computed once in the constructor; each is set only when its row is added, so
     * binding reads them only for rows that exist.
     */
    private String ipAddressText, strengthText, channelText, securityText;
    /**
     * Local copies of the switch states, flipped in onClick only after the listener accepts the
     * change.
     */
    private boolean favoriteEnabled, autoConnectEnabled, notificationsEnabled;
    /**
     * When true, getItemCount() counts the details rows as well.
     */
    private boolean detailsCollapsed;

    public NetworkSettingsAdapter(Context context, NetworkItem network, NetworkSettingsCallbacks listener) {

        this.context = context;
        this.network = network;
        this.listener = listener;
        SecurityState securityState = network.getSecurityState();
        favoriteEnabled = network.favorite;
        // The network keeps these as negated flags, so the switches show the inverse of the stored
        // value.
        autoConnectEnabled = !network.noAutoconnect;
        notificationsEnabled = !network.noNotification;

        // rows shown before the details are expanded
        List<Integer> lazyLoadedRows = new ArrayList<>();

        ConnectionManager m = ConnectionManager.getInstance(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each preference counts as true when it has never been set.
        boolean allowAutoConnect = prefs.getBoolean("pref_connection_autoconnect", true);
        boolean allowNotification = prefs.getBoolean("pref_notification_connected", true);
        boolean allowRingtone = prefs.getBoolean("pref_notification_ringtone", true);

        {
            // The favorite switch is hidden for the two CLOSED states and shown for every other
            // state.
            if (securityState == SecurityState.CLOSED_NO_PASSWORD || securityState == SecurityState.CLOSED_NOT_HANDLED) {
                // do not display
            } else {
                lazyLoadedRows.add(ROW_FAVORITE_TOGGLE);
            }
            // Autoconnect needs both an accessible network and the global autoconnect preference.
            if (SecurityState.isAccessible(network) && allowAutoConnect) {
                lazyLoadedRows.add(ROW_AUTOCONNECT_TOGGLE);
            }
            // The notification switch needs the network to be accessible and both notification
            // preferences to be on.
            if (SecurityState.isAccessible(network) && allowNotification && allowRingtone) {
                lazyLoadedRows.add(ROW_NOTIFICATION_TOGGLE);
            }
            // With no switch rows there is nothing to collapse: no divider or header is added,
            // visibleRowCount becomes 0, and setting the flag here makes getItemCount return every
            // row from the start.
            if (lazyLoadedRows.isEmpty()) { detailsCollapsed = true; }
            else { lazyLoadedRows.add(ROW_DIVIDER); lazyLoadedRows.add(ROW_DETAILS_TOGGLE); }
        }
        // Taken before the details are appended, so whenever the header exists it sits at
        // visibleRowCount - 1.
        visibleRowCount = lazyLoadedRows.size();


        // layer on the details rows
        {
            WifiManager wm = ConnectionManager.getInstance(context).getWifiManager();
            // No IP row while the address is still 0.
            if (network.current && m.isConnected() && wm.getConnectionInfo().getIpAddress() != 0) {
                // The int holds the first octet in its lowest byte. For example, 0x0501A8C0 becomes
                // 192.168.1.5.
                int ip = wm.getConnectionInfo().getIpAddress();
                // InetAddress.getByAddress reads the array in network order, first octet at index
                // 0, which is why the bytes are taken lowest first.
                byte [] ipBytes = new byte[] {(byte) ip, (byte) (ip >>> 8), (byte) (ip >>> 16), (byte) (ip >>> 24)};
                // If the conversion throws, the IP row is left out and ipAddressText stays null.
                try {
                    String ipStr = InetAddress.getByAddress(ipBytes).getHostAddress();
                    ipAddressText = ipStr;
                    lazyLoadedRows.add(ROW_IP);
                } catch (UnknownHostException e) { }
            }
            // The MAC row is always added and shows network.bssid as it is.
            lazyLoadedRows.add(ROW_MAC);

            {

                String quality;
                // Thresholds on network.frequency are checked from the top with strict
                // comparisons: -70 fails > -60 but passes > -72 and gets the good label, while -82
                // itself falls through to poor.
                if (network.frequency > -60) { quality = context.getString(R.string.manager_network_settings_info_strength_excellent); }
                else if (network.frequency > -72) { quality = context.getString(R.string.manager_network_settings_info_strength_good); }
                else if (network.frequency > -82) { quality = context.getString(R.string.manager_network_settings_info_strength_fair); }
                else { quality = context.getString(R.string.manager_network_settings_info_strength_poor); }
                // Both the quality word and the raw value are formatted into the row text.
                strengthText = context.getString(R.string.manager_network_settings_info_strength_content, quality, network.frequency);
                lazyLoadedRows.add(ROW_SIGNAL_STRENGTH);
            }


            {
                // Channel and security come from the latest system scan, matched by BSSID; with no
                // scan list or no matching entry, neither row is added.
                List<ScanResult> scanResults = ConnectionManager.getInstance(context).getWifiManager().getScanResults();
                found: if (scanResults != null) {
                    ScanResult match = null;
                    for (ScanResult sr : scanResults) {
                        // network.bssid is converted with toColonBssid before the comparison, so a
                        // match needs that form to equal ScanResult.BSSID exactly.
                        if (NetworkUtils.toColonBssid(network.bssid).equals(sr.BSSID)) { match = sr; break; }
                    }
                    // Leaves the labeled block, skipping both the channel row and the security
                    // row.
                    if (match == null) { break found; }

                    // Only a positive channel number adds the row, and its text carries both the
                    // channel and the frequency.
                    int channel = WifiChannels.CHANNELS.get(match.frequency);
                    if (channel > 0) {
                        channelText = context.getString(R.string.manager_network_settings_info_channel_content, channel, match.frequency);
                        lazyLoadedRows.add(ROW_CHANNEL);
                    }

                    String security = match.capabilities;
                    String desc;
                    if (security != null) {
                        // Order matters: an enterprise string such as [WPA2-EAP-CCMP] contains
                        // both EAP and WPA2, and any WPA2 string also contains WPA, so the more
                        // specific tests come first. A string matching none of them is labelled as
                        // no security.
                        if (security.contains("WEP")) { desc = context.getString(R.string.manager_network_settings_info_security_wep); }
                        else if (security.contains("EAP")) { desc = context.getString(R.string.manager_network_settings_info_security_enterprise); }
                        else if (security.contains("WPA2")) { desc = context.getString(R.string.manager_network_settings_info_security_wpa2); }
                        else if (security.contains("WPA")) { desc = context.getString(R.string.manager_network_settings_info_security_wpa); }
                        else { desc = context.getString(R.string.manager_network_settings_info_security_no_security); }
                    } else {
                        // A null capabilities string still produces a security row, labelled as no
                        // security.
                        desc = context.getString(R.string.manager_network_settings_info_security_no_security);
                    }

                    securityText = desc;
                    lazyLoadedRows.add(ROW_SECURITY);
                }
            }
        }

        // pack row types
        rowTypes = new int[lazyLoadedRows.size()];
        // Copies the ids into a plain array once, so later lookups index it directly.
        for (int i = 0; i < lazyLoadedRows.size(); i++) { rowTypes[i] = lazyLoadedRows.get(i); }

    }


    /**
     * Returns the Integer tag set on a row view, or -1 when none can be read. A null tag fails on
     * unboxing and a tag of another type fails the cast; both exceptions are caught and logged
     * here.
     */
    private static int readItemTag(final View v) {
        int t;
        try {
            t = (Integer) v.getTag();
        } catch (Exception e) { Logger.e(e, "exception reading tag from item view"); t = -1; }
        return t;
    }


    @Override
    public final int getItemCount() {
        // Example: two switches, the divider and the header give visibleRowCount 4; with MAC and
        // signal rows added, rowTypes has 6 entries, so the count is 4 while detailsCollapsed is
        // false and 6 while it is true.
        return detailsCollapsed ? rowTypes.length : visibleRowCount;
    }

    @Override
    public final int getItemViewType(int position) {
        int layout;
        // Only the low 16 bits choose the layout, and the layout resource id itself is returned as
        // the view type; kind 4 and any unknown kind share the two-line layout.
        switch (rowTypes[position] & 0xFFFF) {
            case 1: layout = R.layout.list_wm_settings_switch; break;
            case 2: layout = R.layout.list_wm_settings_divider; break;
            case 3: layout = R.layout.list_wm_settings_1_row; break;
            default: layout = R.layout.list_wm_settings_2_rows;
        }
        return layout;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(viewType, parent, false);
        RecyclerView.ViewHolder vh;
        // The view types received here are the layout ids returned by getItemViewType(int).
        switch (viewType) {
            // The one-line holder and the switch holder are given this adapter, while the two-line
            // holder is not.
            case R.layout.list_wm_settings_1_row: vh = new TitleHolder(v, this); break;
            case R.layout.list_wm_settings_switch: vh = new SwitchItemHolder(v, this); break;
            case R.layout.list_wm_settings_2_rows: vh = new TitleSummaryHolder(v); break;
            // The divider binds nothing, so a bare anonymous holder is enough.
            case R.layout.list_wm_settings_divider: vh = new RecyclerView.ViewHolder(v) {}; break;
            // Reached only for a view type that getItemViewType never returns.
            default: throw new IllegalArgumentException("unexpected view type " + viewType);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Dispatches on the kind first to choose the holder cast, then on the full id to choose
        // the content.
        int rowType = rowTypes[position];
        switch (rowType & 0xFFFF) {

            case 1: {
                SwitchItemHolder holder = (SwitchItemHolder) viewHolder;
                switch (rowType) {
                    case ROW_FAVORITE_TOGGLE:
                        holder.bind(rowType, R.string.manager_network_settings_favorite_title, R.string.manager_network_settings_favorite_summary, favoriteEnabled, true);
                        break;
                    case ROW_AUTOCONNECT_TOGGLE:
                        // Unlike the other switches, the autoconnect switch passes
                        // !favoriteEnabled as its last argument, so its binding depends on the
                        // favorite state; onClick rebinds every row after a favorite change to
                        // keep them in step.
                        holder.bind(rowType, R.string.manager_network_settings_autoconnect_title, R.string.manager_network_settings_autoconnect_summary, autoConnectEnabled, !favoriteEnabled);
                        break;
                    case ROW_NOTIFICATION_TOGGLE:
                        holder.bind(rowType, R.string.manager_network_settings_notification_title, R.string.manager_network_settings_notification_summary, notificationsEnabled, true);
                        break;
                }
                break;
            }

            case 2: { break; }

            case 3: {
                TitleHolder holder = (TitleHolder) viewHolder;
                switch (rowType) {
                    case ROW_DETAILS_TOGGLE: {
                        // The arrow follows detailsCollapsed, which is true while the details rows
                        // are counted.
                        int arrowRes = detailsCollapsed ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down;
                        // This tag is what readItemTag reads in onClick; without it a click on the
                        // header would be ignored.
                        holder.itemView.setTag(rowType);
                        holder.titleView.setText(R.string.manager_network_settings_info);
                        Context holderContext = holder.itemView.getContext();
                        ColorStateList tint = ContextUtils.getThemeColorStateList(holderContext, android.R.attr.textColorSecondary);
                        Drawable arrow = ContextCompat.getDrawable(holderContext, arrowRes);
                        assert arrow != null && tint != null;
                        // mutate() gives this drawable its own state, so the color filter does not
                        // carry over to other drawables loaded from the same resource.
                        arrow.mutate().setColorFilter(tint.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
                        // Puts the arrow at the end side of the title, which follows the layout
                        // direction.
                        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.titleView, null, null, arrow, null);
                        break;
                    }
                }
                break;
            }

            case 4: {
                TitleSummaryHolder holder = (TitleSummaryHolder) viewHolder;
                switch (rowType) {
                    // Each detail row binds a title resource and the text prepared in the
                    // constructor; the MAC row shows the raw bssid.
                    case ROW_MAC: holder.bind(R.string.manager_network_settings_info_mac, network.bssid); break;
                    case ROW_IP: holder.bind(R.string.manager_network_settings_info_ip, ipAddressText); break;
                    case ROW_SECURITY: holder.bind(R.string.manager_network_settings_info_security, securityText); break;
                    case ROW_SIGNAL_STRENGTH: holder.bind(R.string.manager_network_settings_info_strength, strengthText); break;
                    case ROW_CHANNEL: holder.bind(R.string.manager_network_settings_info_channel, channelText); break;
                }
                break;
            }

        }
    }

    @Override
    public final long getItemId(int position) {
        // Each row id is added at most once in the constructor, so it is unique per position and
        // can double as the item id.
        return rowTypes[position];
    }

    @Override
    public final void onClick(View v) {

        // A negative value means no tag could be read, and the click is dropped.
        int rowType = readItemTag(v);
        if (rowType < 0) { return; }

        switch (rowType & 0xFFFF) {

            case 1: {
                switch (rowType) {
                    case ROW_FAVORITE_TOGGLE:
                        // The listener decides whether the change takes effect, and the local
                        // state flips only when it returns true. A favorite change also sets
                        // autoConnectEnabled to true, and notifyDataSetChanged rebinds every row
                        // so the autoconnect switch picks up the new favorite state.
                        if (listener.onSettingToggled(rowType, !favoriteEnabled)) { favoriteEnabled = !favoriteEnabled; autoConnectEnabled = true; notifyDataSetChanged(); }
                        break;
                    case ROW_AUTOCONNECT_TOGGLE:
                        if (listener.onSettingToggled(rowType, !autoConnectEnabled)) { autoConnectEnabled = !autoConnectEnabled; notifyDataSetChanged(); }
                        break;
                    case ROW_NOTIFICATION_TOGGLE:
                        if (listener.onSettingToggled(rowType, !notificationsEnabled)) { notificationsEnabled = !notificationsEnabled; notifyDataSetChanged(); }
                        break;
                }
                break;
            }

            case 2: { break; }

            case 3: {
                switch (rowType) {
                    case ROW_DETAILS_TOGGLE:
                        // The flag is flipped before notifying, so getItemCount already reports
                        // the new size when RecyclerView handles the insert or removal.
                        detailsCollapsed = !detailsCollapsed;
                        listener.onDetailsToggled(detailsCollapsed, v);
                        // Position visibleRowCount - 1 is the header itself, rebound so its arrow
                        // changes.
                        notifyItemChanged(visibleRowCount - 1);
                        if (detailsCollapsed) {
                            // Example: with visibleRowCount 5 and 8 row ids, 3 items are inserted
                            // or removed starting at position 5.
                            notifyItemRangeInserted(visibleRowCount, rowTypes.length - visibleRowCount);
                        } else {
                            notifyItemRangeRemoved(visibleRowCount, rowTypes.length - visibleRowCount);
                        }
                        break;
                }
                break;
            }

        }

    }


    public interface NetworkSettingsCallbacks {
        /**
         * @param rowType The id of the toggled row.
         * @return Whether the toggle succeeded and should be marked as done on the view.
         */
        boolean onSettingToggled(int rowType, boolean newValue);

        /**
         * Called after the flag has flipped, with the new detailsCollapsed value and the clicked
         * header view.
         */
        void onDetailsToggled(boolean collapsed, View holderItem);
    }

}
