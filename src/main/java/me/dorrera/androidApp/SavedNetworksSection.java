/*
 * Binds the card's saved-network rows, taking each row's data from the adapter's NetworkItem list
 * at the same position. refresh() sets the row count: all items when the card is expanded,
 * otherwise at most the span count. It reports the difference as inserts or removals plus a change
 * notification. bindViewHolder() either shows a connection-progress state, when the adapter's
 * query and filter match the item, or an icon, a status line and an optional not-shared hint. It
 * then picks a preference icon for the action button.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.dorrera.androidApp.details.WifiNetworkViewHolder;
import me.dorrera.androidApp.connect.CaptivePortalCheck.ProgressState;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.network.status.SecurityState;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.util.ContextUtils;

public final class SavedNetworksSection extends SectionAdapter.Section {

	/**
	 * Number of rows currently exposed; the rows are always the first savedCount adapter items, in
	 * order.
	 */
	private int savedCount;

	public SavedNetworksSection(WifiSectionCard section, int itemType) {
		super(section, itemType);
	}

	@Override
	public final void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final SectionAdapter adapter = owner.adapter;
		final NetworkItem p = adapter.items.get(position);
		final String query = adapter.getQuery();
		final SecurityType filter = adapter.getFilter();
		// Progress shows only for the item whose SSID equals the query and whose security type
		// equals the filter; a null query turns it off for every row.
		final boolean proProgress = query != null && query.equals(p.ssid) && filter == p.security.securityType;
		final ProgressState pro = proProgress ? adapter.getSorter() : null;
		// update network item
		final WifiNetworkViewHolder h = (WifiNetworkViewHolder)holder;
		h.itemView.setTag(p);
		h.nameView.setText(NetworkUtils.stripQuotes(p.ssid));
		final Context context = h.itemView.getContext();
		if (pro != null) {
			// connection progress
			final int progressText;
			// AUTHENTICATING and CHECK_CAPTIVE have their own texts; any other state shows the
			// generic in-progress text.
			switch (pro) {
				case AUTHENTICATING:
					progressText = R.string.manager_status_in_progress_authentication;
					break;
				case CHECK_CAPTIVE:
					progressText = R.string.manager_status_in_progress_connectivity_check;
					break;
				default:
					progressText = R.string.manager_status_in_progress;
					break;
			}
			h.infoView.setText(progressText);
			h.infoView.setTextColor(ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary));
			h.iconView.setVisibility(View.GONE);
			h.infoView.setVisibility(View.VISIBLE);
			h.additionalInfoView.setVisibility(View.GONE);
			h.unlockButton.setVisibility(View.GONE);
			h.progressBar.setVisibility(View.VISIBLE);
		}
		else {
			// update security icon
			if (p.remembered && !p.blocked) {
				h.iconView.setImageDrawable(h.keyIcon);
			}
			else {
				// signal icon chosen by security category and signal level
				final int level = h.getSignalLevel(p.level);
				final int categoryIx = h.getSecurityCategory(p.security.securityType, p.status);
				final int resId = h.wifiIconResIds[categoryIx][level];
				final Drawable d = ContextCompat.getDrawable(context, resId);
				assert d != null;
				// mutate() gives this drawable its own state, so the colour filter does not tint
				// other rows that load the same resource.
				d.mutate();
				d.setColorFilter(h.listener.textColor, PorterDuff.Mode.MULTIPLY);
				h.iconView.setImageDrawable(d);
			}
			h.iconView.setVisibility(View.VISIBLE);
			h.progressBar.setVisibility(View.GONE);
			// update status and additional info
			final int status;
			int info = 0;
			// A connected item gets the not-shared hint when it is blocked, or when it is neither
			// open nor remembered.
			if (p.current) {
				status = R.string.manager_status_connected;
				if ((p.getSecurityState() == SecurityState.OPEN || p.remembered) && !p.blocked)
					info = 0;
				else
					info = R.string.manager_status_connected_not_shared;
			}
			else {
				// A status of 0 hides the info line. This happens for unmanaged captive networks,
				// for blocked shared networks with a negative networkId, and for any unlisted
				// security state.
				if (p.status == NetworkStatus2.CAPTIVE_UNMANAGED) {
					status = 0;
				}
				else {
					switch (p.getSecurityState()) {
						case OPEN:
							status = R.string.manager_status_open;
							break;
						case CLOSED_SAVED:
							status = R.string.manager_status_saved;
							break;
						case CLOSED_SHARED:
							if (p.blocked) {
								status = p.networkId >= 0 ? R.string.manager_status_saved : 0;
							}
							else {
								status = R.string.manager_status_shared;
							}
							break;
						default:
							status = 0;
							break;
					}
				}
			}
			// update info
			if (status == 0) {
				h.infoView.setVisibility(View.GONE);
			}
			else {
				h.infoView.setText(status);
				if (p.current) {
					h.infoView.setTextColor(ContextCompat.getColor(context, R.color.dorrera_green));
				}
				else {
					ColorStateList cs = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
					h.infoView.setTextColor(cs);
				}
				h.infoView.setVisibility(View.VISIBLE);
			}
			// update additional info
			if (info == 0) {
				// The unlock button is shown exactly when the hint text is, so both follow info.
				h.additionalInfoView.setVisibility(View.GONE);
				h.unlockButton.setVisibility(View.GONE);
			}
			else {
				h.additionalInfoView.setText(info);
				h.additionalInfoView.setVisibility(View.VISIBLE);
				h.unlockButton.setVisibility(View.VISIBLE);
			}
		}
		// preference indicator: favorite, no autoconnect or no notifications
		int moreIconRes = 0;
		// Only one preference icon shows, checked in this order: favorite, then no autoconnect,
		// then no notifications. If none applies, the holder's default more icon is used.
		if (p.favorite) {
			moreIconRes = R.drawable.ic_stars;
		}
		else if (p.noAutoconnect) {
			moreIconRes = R.drawable.ic_do_not_disturb;
		}
		else if (p.noNotification) {
			moreIconRes = R.drawable.ic_notifications_off;
		}
		Drawable moreIcon = h.moreIcon;
		if (moreIconRes != 0) {
			moreIcon = ContextCompat.getDrawable(context, moreIconRes);
			assert moreIcon != null;
			moreIcon.mutate();
			moreIcon.setColorFilter(ContextCompat.getColor(context, R.color.dorrera_blue), PorterDuff.Mode.MULTIPLY);
		}
		h.actionButton.setImageDrawable(moreIcon);
	}

	@Override
	public final  RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		final SectionAdapter adapter = owner.adapter;
		final View view = adapter.inflater.inflate(viewType, parent, false);
		return new WifiNetworkViewHolder(view, owner);
	}

	@Override
	public final int getItemCount() {
		return savedCount;
	}

	@Override
	public final int getItemType() {
		return R.layout.list_wm_wifi_network;
	}

	@Override
	public final void refresh() {
		final List<NetworkItem> items = owner.adapter.getItems();
		final int previousCount = savedCount;
		// When collapsed, 10 items with a span count of 3 give 3 rows, and 2 items give 2 rows.
		final int newCount = owner.isExpanded() ? items.size() : Math.min(items.size(), owner.getSpanCount());
		savedCount = newCount;
		// notifyChanged receives the row count both states share. Growing from 3 to 10 rows passes
		// 3 and inserts 7 rows at position 3; shrinking passes the new count and removes the rest.
		if (newCount > previousCount) {
			notifyChanged(previousCount);
			notifyInserted(previousCount, newCount - previousCount);
		}
		else if (newCount < previousCount) {
			notifyChanged(newCount);
			notifyRemoved(newCount, previousCount - newCount);
		}
		else {
			notifyChanged(newCount);
		}
	}
}
