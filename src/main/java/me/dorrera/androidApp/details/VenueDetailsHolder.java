package me.dorrera.androidApp.details;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.ResultListAdapter;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPageInfo;
import me.dorrera.androidApp.requests.ApiFoursquareVenues;
import me.dorrera.androidApp.requests.ApiWimapFoursquareCheck;
import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.ContextUtils;

/**
 * Shows the Foursquare or Facebook venue linked to the section's network. Data is fetched on a
 * DetailsLoader thread and applied on the UI thread through DetailsResultRunnable.
 */
public class VenueDetailsHolder extends NetworkSectionView.SectionViewHolder implements View.OnClickListener {
	DetailsListener listener;
	DetailsLoader loader;
	FacebookPageInfo facebookInfo;
	FoursquareVenue venue;

	private final TextView bindText, nameText;
	private final ImageView image, phoneButton, socialButton;
	private final View overlay;
	private final ColorSource colors;

	public VenueDetailsHolder(View view, NetworkSectionView section, ColorSource colors) {
		super(view, section, 0, 0);

		Context context = view.getContext();

		this.colors = colors;
		listener = null;

		bindText = (TextView) view.findViewById(R.id.details_venue_bind_text);
		image = (ImageView) view.findViewById(R.id.details_venue_image);
		nameText = (TextView) view.findViewById(R.id.details_venue_name);
		phoneButton = (ImageView) view.findViewById(R.id.details_venue_phone);
		socialButton = (ImageView) view.findViewById(R.id.details_venue_social);
		overlay = view.findViewById(R.id.details_venue_overlay);

		Drawable drawable = ContextCompat.getDrawable(context, R.drawable.details_venue_bind);
		ColorStateList filter = ContextUtils.getThemeColorStateList(bindText.getContext(), android.R.attr.textColorSecondary);
		assert drawable != null && filter != null;
		// mutate() gives this drawable its own state, so the tint doesn't spread to other views
		// that share the same resource.
		drawable.mutate().setColorFilter(filter.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
		bindText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

		phoneButton.setVisibility(View.VISIBLE);

		overlay.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		socialButton.setOnClickListener(this);

		nameText.setShadowLayer(ContextUtils.dpToPx(context, 4), ContextUtils.dpToPx(context, 1),
				ContextUtils.dpToPx(context, 1), ContextCompat.getColor(context, R.color.wm_text_black_secondary));
	}

	/**
	 * A null name means nothing has loaded yet. The bind hint is shown and the buttons are hidden.
	 * A null image clears the picture, so a previous venue's photo doesn't remain.
	 */
	private void bindVenue(String name, String image, boolean hasPhone, boolean isFacebook) {
		Context context = view.getContext();

		// load picture
		if (image == null) {
			Picasso.with(context).cancelRequest(this.image);
			this.image.setImageDrawable(null);
		} else {
			Picasso.with(context).load(image).into(this.image, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}
			});
		}

		// load info
		if (name == null) {
			// clear info and buttons
			bindText.setVisibility(View.VISIBLE);
			nameText.setText(null);
			// INVISIBLE rather than GONE keeps the buttons' space, so the layout doesn't jump once
			// data arrives.
			phoneButton.setVisibility(View.INVISIBLE);
			socialButton.setVisibility(View.INVISIBLE);
		} else {
			// set name
			Context c = view.getContext();
			bindText.setVisibility(View.GONE);
			nameText.setText(name);

			// set info buttons
			phoneButton.setVisibility(View.VISIBLE);
			socialButton.setVisibility(View.VISIBLE);

			// enable phone button if venue has a phone number
			if (hasPhone) {
				phoneButton.setEnabled(true);
				phoneButton.setColorFilter(null);
			} else {
				phoneButton.setEnabled(false);
				// A disabled phone button is dimmed with a multiply filter. Passing null in the
				// enabled branch removes the dimming again.
				phoneButton.setColorFilter(
						ContextCompat.getColor(c, R.color.wm_text_white_primary_disabled),
						PorterDuff.Mode.MULTIPLY
				);
			}

			// show correct social icon
			if (isFacebook) {
				socialButton.setImageResource(R.drawable.details_venue_facebook);
				socialButton.setContentDescription(c.getText(R.string.networks_details_venue_facebook));
			} else {
				socialButton.setImageResource(R.drawable.details_venue_foursquare);
				socialButton.setContentDescription(c.getText(R.string.networks_details_venue_foursquare));
			}
		}

		// When the name is null, isFacebook is false, so the overlay stays clickable even in the
		// cleared state.
		overlay.setClickable(!isFacebook); // overlay callback only needed for foursquare venues
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.details_venue_overlay: {
				// cancel loader
				if (loader != null) {
					// Interrupting stops postResult from posting results this loader has not
					// posted yet. Clearing the field lets a later bind start a fresh load.
					loader.interrupt();
					loader = null;
				}

				// open (foursquare) venue details
				notifyListener(
						0,
						venue != null
				);

				break;
			}
			case R.id.details_venue_phone: {
				// phone number
				if (venue != null) {
					notifyListener(
							1,
							venue.contact.phone
					);
				}

				break;
			}
			case R.id.details_venue_social: {
				// The Facebook page takes precedence over the Foursquare venue, matching the order
				// in refresh.
				if (facebookInfo != null) {
					// open facebook page
					notifyListener(
							3,
							facebookInfo.id
					);
				} else if (venue != null) {
					// open foursquare venue
					notifyListener(
							2,
							venue.id
					);
				}

				break;
			}
		}
	}

	@Override
	public final void bind() {
		WimapNetwork network = sectionView.network;

		// With no network, the previous load is cancelled and its results are dropped. Inside a
		// ResultListAdapter the view stays visible; anywhere else it is hidden.
		if (network == null) {
			// clear up previous loads
			if (loader != null) {
				loader.interrupt();
			}
			loader = null;
			venue = null;
			facebookInfo = null;

			if (!(sectionView instanceof ResultListAdapter)) {
				// hide view when there is no data
				view.setVisibility(View.GONE);
			}
		} else {
			// keep the running loader if it is already loading this network
			if (loader != null) {
				// The loader is keyed by the network's bssid. A finished loader sets the field
				// back to null, so calling bind again after a result starts a fresh load.
				if (loader.venueId.equals(network.bssid)) {
					return;
				}
				loader.interrupt();
			}

			// clear up previous loads
			loader = null;
			venue = null;
			facebookInfo = null;

			// get foursquare id from foursquare bind
			final String foursquareId = network.hasFoursquareBind() ?
					network.foursquareBind.id : null;

			loader = new DetailsLoader(sectionView.context, network.bssid, network.facebookPageId,
					foursquareId);
			loader.start();

			// show view while loading data
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void refresh() {
		// Priority is Facebook info, then the Foursquare venue, then the cleared state. The phone
		// button uses the Foursquare contact even when the Facebook page is shown.
		view.setBackgroundColor(colors.getBackgroundColor());

		if (facebookInfo != null) {
			// loaded facebook info => match
			bindVenue(
					facebookInfo.name,
					facebookInfo.coverSource,
					venue != null && !TextUtils.isEmpty(venue.contact.phone), // venue could not have been loaded
					true
			);
		} else if (venue != null) {
			// get image url
			Context context = view.getContext();
			DisplayMetrics display = ContextUtils.getDisplayMetrics(context);
			ConstraintLayout.LayoutParams imageLayeoutParams =
					(ConstraintLayout.LayoutParams) image.getLayoutParams();
			int imageWidth = (int) (display.widthPixels * imageLayeoutParams.matchConstraintPercentWidth);
			String imageUrl;
			List<FoursquareVenue.FoursquarePhoto> photos;
			if (venue == null || (photos = venue.photos) == null || photos.isEmpty()) {
				imageUrl = null;
			} else {
				// Only the first photo is used. With no photos the picture is cleared.
				imageUrl = photos.get(0).buildUrl(display.widthPixels, imageWidth);
			}

			// bind venue info
			bindVenue(
					venue.name,
					imageUrl,
					!TextUtils.isEmpty(venue.contact.phone),
					false
			);
		} else {
			// (re)set info (while refreshing)
			bindVenue(null, null, false, false);
		}
	}

	public interface DetailsListener {
	}

	public interface ColorSource {
		int getBackgroundColor();
	}

	/**
	 * Runs the blocking requests off the UI thread. It passes results to the owning holder only
	 * through view.post.
	 */
	final class DetailsLoader extends Thread {
		public final String venueId;
		// owning holder, receives the loaded results
		final VenueDetailsHolder outer = VenueDetailsHolder.this;
		private final Context context;
		private final String pageId;
		private final String foursquareId;

		private DetailsLoader(Context context, String venueId, String pageId, String foursquareId) {
			this.context = context;
			this.venueId = venueId;
			this.pageId = pageId;
			this.foursquareId = foursquareId;
		}

		private void loadFromFoursquareId() {
			if (foursquareId == null) {
				postResult(null, null);
			} else {
				fetchFoursquareVenue(foursquareId);
			}
		}

		private void fetchFoursquareVenue(String foursquareId) {
			ApiFoursquareVenues request = new ApiFoursquareVenues(foursquareId);
			ApiResult result = RequestManager.getInstance().enqueue(request);
			// A failed request still posts null results, so the holder releases the loader and
			// refreshes to the cleared state.
			if (result.success) {
				postResult((FoursquareVenue) result.getData(), null);
			} else {
				postResult(null, null);
			}
		}

		private void postResult(FoursquareVenue venue, FacebookPageInfo info) {
			if (!isInterrupted()) {
				view.post(new DetailsResultRunnable(this, venue, info));
			}
		}

		public final void run() {
			// Order of sources: the Facebook page id, then a server-side bind for logged-in users,
			// then the network's own Foursquare bind.
			if (pageId != null) {
				// direct request facebook info from facebook page id
				String facebookPageId = pageId;
				ApiFacebookPageInfo request = new ApiFacebookPageInfo(facebookPageId);
				ApiResult result = RequestManager.getInstance().enqueue(request);

				postResult(
						null,
						result.success ? (FacebookPageInfo) result.getData() : null
				);
			} else {
				// check if user is logged in
				if (DorreraUser.isLoggedIn(context)) {
					// check for server side foursquare bind
					DorreraUser user = DorreraUser.getCached(context);

					// no user data, use alternative
					if (user == null) {
						loadFromFoursquareId();
					} else {
						ApiWimapFoursquareCheck request = new ApiWimapFoursquareCheck(user, venueId);
						// The check's result is not read. It is issued before the cache lookup
						// below, which reads the stored venue binds.
						RequestManager.getInstance().enqueue(request);

						// retrieve server side bind
						VenueBindFinder finder = new VenueBindFinder(venueId);
						CacheManager.getInstance(context).getStore(WimapVenueBind.class)
								.setIndexFilter(finder).removeLast();

						// no foursquare bind, use local
						if (finder.bind == null) {
							loadFromFoursquareId();
						} else {
							// use server side bind
							fetchFoursquareVenue(finder.bind.foursquareId);
						}
					}
				} else {
					loadFromFoursquareId();
				}
			}
		}
	}

	/**
	 * Matches stored binds by mac against the network's bssid. accept returns true for the
	 * matching entry and for every entry after it. A later match replaces bind.
	 */
	private final class VenueBindFinder implements IndexedFilter {
		private final String venueId;
		WimapVenueBind bind;

		public VenueBindFinder(String venueId) {
			this.venueId = venueId;
		}

		@Override
		public final boolean accept(int index, Cacheable cacheable) {
			WimapVenueBind bind = (WimapVenueBind) cacheable;
			if (venueId.equals(bind.mac)) {
				this.bind = bind;
			}
			return this.bind != null;
		}
	}
}
