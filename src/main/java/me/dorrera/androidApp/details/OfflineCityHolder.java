/*
 * View holder for one offline city row in a RecyclerView list. The constructor finds the child
 * views, tints the info icon and registers the holder as the click listener for the overlay and
 * the update, remove and info buttons. onClick looks up the city at the holder's current adapter
 * position and forwards the click to the adapter's listener, choosing the callback by the clicked
 * view's id. Clicks do nothing until the owner sets the adapter field, or while the adapter's
 * listener is null.
 */
package me.dorrera.androidApp.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.OfflineCitiesAdapter;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.view.LinearProgress;
import me.dorrera.util.ContextUtils;

public class OfflineCityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final ImageView cityImage;
	public final View overlay;
	public final TextView nameText, countText, statusText;
	public final LinearProgress progress;
	public final ImageButton updateButton, removeButton, infoButton;

	/**
	 * Assigned from outside after construction; while it is null, onClick returns at once.
	 */
	public OfflineCitiesAdapter adapter;
	public boolean selected;

	public OfflineCityHolder(View itemView) {
		super(itemView);

		Context context = itemView.getContext();

		cityImage = (ImageView) itemView.findViewById(R.id.offline_city_image);
		overlay = itemView.findViewById(R.id.offline_city_overlay);
		nameText = (TextView) itemView.findViewById(R.id.offline_city_name);
		countText = (TextView) itemView.findViewById(R.id.offline_city_count);
		statusText = (TextView) itemView.findViewById(R.id.offline_city_status);
		progress = (LinearProgress) itemView.findViewById(R.id.offline_city_progress);
		updateButton = (ImageButton) itemView.findViewById(R.id.offline_city_button_update);
		removeButton = (ImageButton) itemView.findViewById(R.id.offline_city_button_remove);
		infoButton = (ImageButton) itemView.findViewById(R.id.offline_city_info_button);

		ColorStateList textColor = ContextUtils.getThemeColorStateList(context,
				android.R.attr.textColorPrimaryInverse);
		Drawable infoIcon = ContextCompat.getDrawable(context, R.drawable.wifi_manager_image_info);
		assert textColor != null && infoIcon != null;
		// mutate() gives this holder its own drawable state, so the color filter does not tint
		// other drawables loaded from the same resource. The color is the one for the not-enabled
		// state (the negated attribute), with white as the fallback.
		infoIcon.mutate().setColorFilter(
				textColor.getColorForState(new int[]{-android.R.attr.state_enabled}, Color.WHITE),
				PorterDuff.Mode.MULTIPLY
		);
		infoButton.setImageDrawable(infoIcon);

		overlay.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);

		// Shadow with a 4dp blur radius, offset 1dp right and 1dp down.
		nameText.setShadowLayer(ContextUtils.dpToPx(context, 4), ContextUtils.dpToPx(context, 1),
				ContextUtils.dpToPx(context, 1),
				ContextCompat.getColor(context, R.color.wm_text_black_secondary));
	}

	@Override
	public void onClick(View view) {
		if (adapter == null) {
			return;
		}

		final OfflineCitiesAdapter adapter = this.adapter;
		// The position is read at click time, so it follows any moves since the row was bound.
		final WimapStoredCity city = this.adapter.getCity(getAdapterPosition());

		if (view == null || adapter.listener == null) {
			return;
		}

		switch (view.getId()) {
			case R.id.offline_city_overlay:
				// open city page
				adapter.listener.onCityClick(city);
				break;
			case R.id.offline_city_info_button:
				// show image credits
				if (city.panoramioImage != null) {
					adapter.listener.showImageCredits(city.panoramioImage);
				} else if (city.image != null) {
					adapter.listener.showImageCredits(city.image);
				}
				break;
			case R.id.offline_city_button_update:
				// update city
				adapter.listener.onCityUpdate(city);
				break;
			case R.id.offline_city_button_remove:
				// delete city
				adapter.listener.onCityRemove(city);
				break;
		}
	}
}
