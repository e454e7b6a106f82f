/*
 * Feeds a list view with two lists joined end to end: venues first, then shared networks. A
 * position below the venue count indexes the venues, and any later position indexes the shared
 * networks after subtracting that count. The constructor tints four icons once from theme colors.
 * getView reuses rows through a holder stored in each row's tag and picks the icon, info text and
 * action visibility by item type. Both lists are package-visible fields assigned outside this
 * class, and a null list counts as empty.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.util.ContextUtils;

public class MyNetworksAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Venues take positions 0 to venues.size()-1; getCount and getItem treat null as an empty
	 * list.
	 */
	List<MyVenue> venues;
	/**
	 * Comes after the venues: with 2 venues, position 2 maps to sharedNetworks index 0.
	 */
	List<SharedNetworkSimple> sharedNetworks;

	private Drawable wifiIcon;
	private Drawable ownerIcon;
	private Drawable statsIcon;
	private Drawable routerIcon;

	public MyNetworksAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);

		ColorStateList titleColors, subtitleColors;

		titleColors = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
		subtitleColors = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);

		// Assertions run only when enabled; otherwise a null theme list fails at getDefaultColor
		// just below.
		assert titleColors != null && subtitleColors != null;

		ColorStateList tintStateList = subtitleColors;
		int activeColor = tintStateList.getDefaultColor();

		// A negated attribute means "not enabled", so this reads the primary text color for the
		// disabled state; -1 is the fallback when no state matches.
		int[] disabledState = {-android.R.attr.state_enabled};
		int inactiveColor = titleColors.getColorForState(disabledState, -1);

		int unlockGreen = ContextCompat.getColor(context, R.color.dorrera_green);

		this.wifiIcon = ContextCompat.getDrawable(context, R.drawable.wifi_icon_high);
		this.ownerIcon = ContextCompat.getDrawable(context, R.drawable.my_networks_owner);
		this.statsIcon = ContextCompat.getDrawable(context, R.drawable.my_networks_stats);
		this.routerIcon = ContextCompat.getDrawable(context, R.drawable.my_networks_router);

		// mutate() gives each drawable its own state, so the color filter does not tint other
		// drawables loaded from the same resource.
		wifiIcon.mutate().setColorFilter(activeColor, PorterDuff.Mode.MULTIPLY);
		ownerIcon.mutate().setColorFilter(unlockGreen, PorterDuff.Mode.MULTIPLY);
		statsIcon.mutate().setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
		routerIcon.mutate().setColorFilter(activeColor, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public int getCount() {
		int count = 0;

		if (venues != null) {
			count += venues.size();
		}

		if (sharedNetworks != null) {
			count += sharedNetworks.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when both lists are null, or when the position is past the venues and
		// sharedNetworks is null; a position past the end of a list throws from List.get.
		Object object = null;

		if (venues != null) {
			if (position < venues.size()) {
				object = venues.get(position);
			} else if (sharedNetworks != null) {
				object = sharedNetworks.get(position - venues.size());
			}
		} else if (sharedNetworks != null) {
			object = sharedNetworks.get(position);
		}

		return object;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the lists change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkViewHolder holder;

		if (convertView == null) {
			holder = new NetworkViewHolder();
			convertView = this.inflater.inflate(R.layout.list_item_2_rows_with_icon_and_action, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
			holder.info = (TextView) convertView.findViewById(R.id.list_item_info);
			holder.action = (ImageView) convertView.findViewById(R.id.list_item_action);

			convertView.setTag(holder);

			// The action icon is the same on every row, so it is set only when a row is inflated;
			// later binds change only its visibility.
			holder.action.setImageDrawable(this.statsIcon);
		} else {
			holder = (NetworkViewHolder) convertView.getTag();
		}

		Object item = getItem(position);

		if (item instanceof MyVenue) {
			MyVenue venue = (MyVenue) item;

			holder.title.setText(venue.name);
			holder.icon.setImageDrawable(this.routerIcon);
			holder.action.setVisibility(View.VISIBLE);
			holder.info.setText(R.string.unlock_current_stats);
		} else {
			// Anything that is not a MyVenue is cast to SharedNetworkSimple.
			SharedNetworkSimple sharedNetwork = (SharedNetworkSimple) item;

			holder.title.setText(sharedNetwork.ssid);

			// Verified networks show stats like venues do; other networks hide the action and show
			// the admin hint.
			if (sharedNetwork.verified) {
				holder.icon.setImageDrawable(this.ownerIcon);
				holder.action.setVisibility(View.VISIBLE);
				holder.info.setText(R.string.unlock_current_stats);
			} else {
				holder.icon.setImageDrawable(this.wifiIcon);
				holder.action.setVisibility(View.GONE);
				holder.info.setText(R.string.unlock_current_admin);
			}
		}

		return convertView;
	}

	/**
	 * Caches a row's subviews so findViewById runs only when that row is first inflated.
	 */
	private final class NetworkViewHolder {

		public ImageView icon;
		public TextView title;
		public TextView info;
		public ImageView action;

	}

	/**
	 * Orders venues by the case-sensitive natural order of their names, so it fits a Comparator
	 * method reference; a null name throws.
	 */
	static final int compareByName(MyVenue venue1, MyVenue venue2) {
		return venue1.name.compareTo(venue2.name);
	}
	
}
