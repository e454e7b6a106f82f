/*
 * Drives a RecyclerView of offline city cards from four lists, read in the order ready, failed,
 * waiting, downloading. A position walks through the lists by subtracting each list's size, and
 * getCity and onBindViewHolder walk them the same way. onBindViewHolder picks each card's status
 * text, progress bar, update and remove buttons and image by the list that holds the city. When
 * OfflineCityManager has a current request, position 0 shows that download's progress instead. The
 * holder's selected flag is set on recycle and cleared after each bind, and it decides whether the
 * progress bar jumps or animates.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.details.OfflineCityHolder;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.offline.OfflineTileManager;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.androidApp.view.LinearProgress;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;
import me.dorrera.transform.DesaturateTransformation;
import androidx.core.content.ContextCompat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class OfflineCitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	Context context;
	private LayoutInflater inflater;
	public OfflineCityClickCallback listener;
	Handler handler;

	private final Drawable deleteIcon;
	private final Drawable closeIcon;

	private final int secondaryColor;
	private final int disabledColor;

	/**
	 * The four lists are package-visible and filled outside this class; their order here is the
	 * display order.
	 */
	final List<WimapStoredCity> readyCities;
	final List<WimapStoredCity> failedCities;
	final List<WimapStoredCity> waitingCities;
	final List<WimapStoredCity> downloadingCities;

	public OfflineCitiesAdapter(RecyclerView recyclerView) {
		// The context, inflater and handler all come from the view, so a null view is rejected at
		// once.
		if (recyclerView == null) {
			throw new NullPointerException();
		}

		context = recyclerView.getContext();
		inflater = LayoutInflater.from(context);

		handler = new Handler(context.getMainLooper());

		ColorStateList titleColors, subtitleColors;

		titleColors = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
		subtitleColors = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);

		assert titleColors != null && subtitleColors != null;

		deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
		closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close);

		assert deleteIcon != null && closeIcon != null;

		secondaryColor = subtitleColors.getDefaultColor();

		int[] disabledState = new int[] {-android.R.attr.state_enabled};
		// Used to grey out the update button when a downloading-list city is fresh.
		disabledColor = titleColors.getColorForState(disabledState, -1);

		deleteIcon.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);
		closeIcon.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);

		readyCities = new ArrayList<>();
		failedCities = new ArrayList<>();
		waitingCities = new ArrayList<>();
		downloadingCities = new ArrayList<>();
	}

	@Override
	public final int getItemCount() {
		return readyCities.size() + failedCities.size() + waitingCities.size() + downloadingCities.size();
	}

	@Override
	public final long getItemId(int position) {
		// The id follows the city object's hashCode rather than its position.
		return getCity(position).hashCode();
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		((OfflineCityHolder) holder).selected = true;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new OfflineCityHolder(inflater.inflate(R.layout.card_offline_city, parent, false));
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OfflineCityHolder cityHolder = (OfflineCityHolder) holder;
		cityHolder.adapter = this;

		Resources resources = holder.itemView.getResources();

		WimapStoredCity city;
		// ends true for the current-download card and for ready, failed and waiting cards, and
		// false only for downloading-list cards; it controls overlay clicks, the update button's
		// color and desaturation of the image.
		boolean ready = false;
		boolean selected = cityHolder.selected;
		// 0 means no status string, so the time-since-update text is built instead.
		int statusMessage = 0;
		int statusValue = 0;
		int statusTotal = 0;

		OfflineCityManager cityManager = OfflineCityManager.getInstance(this.context);
		OfflineCityManager.DownloadRequest downloadRequest = cityManager.current;

		if (position == 0 && downloadRequest != null) {
			// The city comes from getCity(0), the first entry in list order, so with any ready
			// city present it is the first ready one.
			city = getCity(0);

			ready = true;

			OfflineTileManager.TileDownloader tileDownloader = downloadRequest.task;

			// While the image task runs, the card shows the networks stage as 0 of 1, so the bar
			// is empty; when neither task is set, both values stay 0.
			if (downloadRequest.imageTask != null) {
				statusMessage = R.string.offline_card_status_download_networks;
				statusValue = 0;
				statusTotal = 1;
			} else if (tileDownloader != null) {
				statusMessage = R.string.offline_card_status_download_maps;
				statusValue = tileDownloader.downloaded;
				statusTotal = tileDownloader.total;
			}

			// Equal values, such as 0 of 0 or 250 of 250 tiles, switch the text to please-wait and
			// later hide the progress bar.
			if (statusValue == statusTotal) {
				statusMessage = R.string.offline_card_status_please_wait;
			}

			cityHolder.updateButton.setVisibility(View.GONE);
			cityHolder.removeButton.setImageDrawable(this.closeIcon);
		} else {
			// Example with 2 ready, 1 failed and 3 waiting cities: position 4 becomes 2 after the
			// ready list, then 1 after the failed list, which selects waitingCities index 1.
			int readyKey = this.readyCities.size();

			if (position < readyKey) {
				city = this.readyCities.get(position);

				ready = true;

				statusMessage = R.string.offline_card_status_please_wait;
				statusValue = 0;
				statusTotal = 0;

				cityHolder.updateButton.setVisibility(View.GONE);
				cityHolder.removeButton.setImageDrawable(this.closeIcon);
			} else {
				int failedKey = this.failedCities.size();
				position -= readyKey;

				if (position < failedKey) {
					city = this.failedCities.get(position);

					ready = true;

					statusMessage = R.string.offline_card_status_failed;
					statusValue = 0;
					statusTotal = 0;

					cityHolder.updateButton.setImageResource(R.drawable.ic_refresh);
					cityHolder.updateButton.setVisibility(View.VISIBLE);
					cityHolder.removeButton.setImageDrawable(this.closeIcon);
				} else {
					int waitingKey = this.waitingCities.size();
					position -= failedKey;

					if (position < waitingKey) {
						city = this.waitingCities.get(position);

						ready = true;

						statusMessage = R.string.offline_card_status_waiting_wifi;
						statusValue = 0;
						statusTotal = 0;

						cityHolder.updateButton.setVisibility(View.GONE);
						cityHolder.removeButton.setImageDrawable(this.closeIcon);
					} else {
						// Any position past the first three lists lands here; an index past the
						// end of downloadingCities throws.
						city = this.downloadingCities.get(position - waitingKey);

						cityHolder.updateButton.setImageResource(R.drawable.ic_refresh);
						cityHolder.updateButton.setVisibility(View.VISIBLE);
						cityHolder.removeButton.setImageDrawable(this.deleteIcon);
					}
				}
			}
		}

		// Only downloading-list cards with a non-negative timestamp get a clickable overlay; a
		// negative timestamp shows the not-downloaded text below.
		cityHolder.overlay.setClickable(!ready  && city.timestamp >= 0f);

		cityHolder.nameText.setText(city.name);
		cityHolder.countText.setText(OfflineCitiesActivity.formatCardCount(cityHolder.countText.getResources(), city.tilesDone));

		if (statusValue == statusTotal) {
			cityHolder.progress.setVisibility(View.GONE);
		} else {
			LinearProgress progress = cityHolder.progress;
			// For example, 30 of 120 tiles gives 0.25.
			float value = (float) statusValue / (float) statusTotal;
			boolean animate = !selected;

			// Jump when progress goes back or animation is off, else animate from the current value
			if (value < progress.progress || !animate) {
				progress.progress = value;
				progress.animStartProgress = value;
			} else {
				progress.animStartProgress = progress.progress;
			}

			if (value != 1.0F) {
				progress.alpha = 1.0F;
			}

			// Restarts the animation: a new target, elapsed time reset and a fresh frame
			// timestamp, then invalidate() asks for a redraw.
			progress.targetProgress = value;
			progress.elapsedTime = 0L;
			progress.lastFrameTime = System.currentTimeMillis();
			progress.invalidate();

			cityHolder.progress.setVisibility(View.VISIBLE);
		}

		// Cleared so that later binds of the same holder animate instead of jumping.
		cityHolder.selected = false;

		// Applies only to downloading-list cards: a fresh city gets a disabled, greyed update
		// button; otherwise the button is enabled and shows the cloud icon if the city was never
		// downloaded, or keeps the refresh icon set above.
		if (!ready) {
			boolean fresh = OfflineCityManager.isFresh(city);

			if (fresh) {
				cityHolder.updateButton.setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
				cityHolder.updateButton.setEnabled(false);
			} else {
				if (city.timestamp < 0) {
					cityHolder.updateButton.setImageResource(R.drawable.ic_cloud_download);
				}

				cityHolder.updateButton.setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);
				cityHolder.updateButton.setEnabled(true);
			}
		} else if (city.failed) {
			cityHolder.updateButton.setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);
			cityHolder.updateButton.setEnabled(true);
		}

		String sizeString = StringUtils.formatBytes((double) city.sizeBytes);
		String separator = this.context.getString(R.string.offline_card_status_separator);
		String timeString;

		if (statusMessage != 0) {
			timeString = resources.getString(statusMessage);
		} else {
			// Buckets the age by its size: under a minute, minutes, hours, days below the first
			// constant, a date without the year below the second, then a full date. For example,
			// 90 minutes (5,400,000 ms) falls in the hour bucket, giving a value of 1.
			if (city.timestamp < 0) {
				timeString = this.context.getString(R.string.offline_card_not_downloaded);
			} else {
				long now = new Date().getTime();

				Locale locale = Locale.getDefault();

				long diff = now - city.timestamp;

				int value;

				if (diff < DateUtils.MINUTE_IN_MILLIS) {
					timeString = resources.getString(R.string.offline_card_updated_less);
				} else if (diff < DateUtils.HOUR_IN_MILLIS) {
					value = (int) (diff / DateUtils.MINUTE_IN_MILLIS);

					timeString = resources.getQuantityString(R.plurals.offline_card_updated_minute, value, value);
				} else if (diff < DateUtils.DAY_IN_MILLIS) {
					value = (int) (diff / DateUtils.HOUR_IN_MILLIS);

					timeString = resources.getQuantityString(R.plurals.offline_card_updated_hour, value, value);
				} else if (diff < 432000000L) {
					value = (int) (diff / DateUtils.DAY_IN_MILLIS);

					timeString = resources.getQuantityString(R.plurals.offline_card_updated_day, value, value);
				} else if (diff < 31536000000L) {
					// Before JELLY_BEAN_MR2 a fixed day-and-full-month pattern is used; later
					// versions take the locale's best pattern for those fields.
					String pattern = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "d MMMM" : DateFormat.getBestDateTimePattern(locale, "dMMMM");

					timeString = new SimpleDateFormat(pattern, locale).format(city.timestamp);
				} else {
					String pattern = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? "d MMMM yyyy" : DateFormat.getBestDateTimePattern(locale, "dMMMMyyyy");

					timeString = new SimpleDateFormat(pattern, locale).format(city.timestamp);
				}
			}
		}

		// Joins the size, the separator and the time text with single spaces.
		cityHolder.statusText.setText(String.format(Locale.getDefault(), "%s %s %s", sizeString, separator, timeString));

		if (city.panoramioImage == null && city.image == null) {
			// The image is cleared so a reused holder does not keep the previous city's picture.
			cityHolder.infoButton.setVisibility(View.GONE);
			cityHolder.cityImage.setImageDrawable(null);
		} else {
			cityHolder.infoButton.setVisibility(View.VISIBLE);

			File imageFile;
			// The panoramio image wins when both are set.
			if (city.panoramioImage != null) {
				imageFile = OfflineCityManager.getInstance(this.context).getPanoramioFile(city.panoramioImage);
			} else {
				imageFile = OfflineCityManager.getInstance(this.context).getImageFile(city.image);
			}

			Object[] args = new Object[3];
			args[0] = city.name;
			args[1] = imageFile.getAbsolutePath();
			args[2] = imageFile.length() / 1024L;

			RequestCreator request = Picasso.with(this.context).load(imageFile);

			// Every card except downloading-list cards is shown desaturated.
			if (ready) {
				request.transform(new DesaturateTransformation());
			}

			request.into(cityHolder.cityImage, null);
		}
	}

	/**
	 * Uses the same list walk as onBindViewHolder but without the current-download case; a
	 * position at or past getItemCount() throws.
	 */
	public final WimapStoredCity getCity(int position) {
		WimapStoredCity city;

		int readyKey = this.readyCities.size();

		if (position < readyKey) {
			city = this.readyCities.get(position);
		} else {
			int failedKey = this.failedCities.size();
			position -= readyKey;

			if (position < failedKey) {
				city = this.failedCities.get(position);
			} else {
				int waitingKey = this.waitingCities.size();
				position -= failedKey;

				if (position < waitingKey) {
					city = this.waitingCities.get(position);
				} else {
					city = this.downloadingCities.get(position - waitingKey);
				}
			}
		}

		return city;
	}

	public interface OfflineCityClickCallback {

		void onCityClick(WimapStoredCity city);

		void showImageCredits(Image500px image500px);

		void showImageCredits(PanoramioImage panoramioImage);

		void onCityUpdate(WimapStoredCity city);

		void onCityRemove(WimapStoredCity city);

	}

}
