/*
 * Lets the user pick a one to five star rating for the selected network by touching or dragging
 * across a row of stars, and shows the rating they gave before. When the user is logged in, bind
 * starts a RatingFetchThread that looks for that rating in the local rating store and otherwise
 * asks the server, then posts it into serverRating on the main thread. onTouch maps the finger
 * position to selectedRating, redraws through refresh and reports every change to the
 * RatingListener. The final value goes through notifyListener when the finger lifts. A value of -1
 * in either rating means none known or none picked yet.
 */
package me.dorrera.androidApp.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiWimapRatingCheck;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.androidApp.util.ProfilePictureLoader;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.ContextUtils;

public final class RatingEditHolder extends NetworkSectionView.SectionViewHolder implements View.OnTouchListener {
	private final Drawable emptyStar;
	private final Drawable filledStar;

	final ViewGroup starsContainer;
	private final ImageView[] starViews;

	private final Matrix starMatrix;

	/**
	 * Rating fetched for this user and network: -1 until a fetch posts, and 0 when none was found.
	 */
	public int serverRating;
	/**
	 * Rating being picked by touch, from 0 to 5, or -1 when nothing has been picked. While it is
	 * -1, refresh shows serverRating instead.
	 */
	public int selectedRating;

	private final ImageView userIcon;

	/**
	 * Stays set after its result is posted, so bind can compare its networkId to tell whether the
	 * shown network changed.
	 */
	public RatingFetchThread fetchThread;

	final RatingListener listener;

	public RatingEditHolder(View view, NetworkSectionView parent, RatingListener listener) {
		super(view, parent, 14, 8);

		sizeLimited = false;
		serverRating = -1;
		selectedRating = -1;

		Context context = view.getContext();

		int textSecondaryColor = ContextCompat.getColor(context, R.color.wm_text_black_primary_disabled);
		emptyStar = ContextCompat.getDrawable(context, R.drawable.details_rating_edit_star_off);
		emptyStar.mutate().setColorFilter(textSecondaryColor, PorterDuff.Mode.MULTIPLY);

		int filledStarColor = ContextCompat.getColor(context, R.color.dorrera_rating_orange);
		filledStar = ContextCompat.getDrawable(context, R.drawable.details_rating_edit_star_on);
		filledStar.mutate().setColorFilter(filledStarColor, PorterDuff.Mode.MULTIPLY);

		this.listener = listener;

		userIcon = (ImageView)view.findViewById(R.id.details_rating_edit_icon);
		loadUserIcon();

		starsContainer = (ViewGroup)view.findViewById(R.id.details_rating_edit_stars);
		starsContainer.setOnTouchListener(this);
		// matrix centers the star vertically
		float containerHeight = view.getResources().getDimension(R.dimen.height_list_1_row_large);
		float starHeight = emptyStar.getIntrinsicHeight();
		starMatrix = new Matrix();
		// Moves each star down by half the difference between row height and star height, e.g. a
		// 72 px row and a 24 px star move it down 24 px.
		starMatrix.postTranslate(0, containerHeight / 2 - starHeight / 2);

		starViews = new ImageView[starsContainer.getChildCount()];
		for (int i = 0; i < starViews.length; i++) {
			starViews[i] = (ImageView)starsContainer.getChildAt(i);
			// Scaling pivots at mid-row and half a star height from the left, so the pop in
			// onTouch grows each star around its drawn image rather than from its corner.
			starViews[i].setPivotX(starHeight / 2);
			starViews[i].setPivotY(containerHeight / 2);
			starViews[i].setImageMatrix(starMatrix);
			starViews[i].setImageDrawable(emptyStar);
		}
	}

	// size limiting
	boolean sizeLimited = false;

	@Override
	public void refresh() {
		final ViewGroup container = starsContainer;
		// Caps the width of the star row once. The check is posted so it reads getWidth later
		// rather than during this call, when the row may not be measured yet.
		if (!sizeLimited && container.getVisibility() == View.VISIBLE) {
			if (container.getParent() != null) {
				container.post(new Runnable() {
					@Override
					public void run() {
						final ViewGroup container = starsContainer;
						// limit size of stars
						int maxSize = (int)ContextUtils.dpToPx(container.getContext(), 320);
						if (container.getWidth() > maxSize) {
							ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
							layoutParams.width = maxSize;
							container.requestLayout();
						}
						// Set even when no cap was needed, so the row is checked only once per
						// holder. If the row has no parent, nothing is posted and the next refresh
						// tries again.
						sizeLimited = true;
					}
				});
			}
		}
		for (int i = 0; i < starViews.length; i++) {
			// Star i is filled when the rating is at least i + 1, e.g. a rating of 3 fills the
			// first three stars, while 0 or -1 fills none.
			if (selectedRating < 0) {
				starViews[i].setImageDrawable(serverRating < (i + 1) ? emptyStar : filledStar);
			} else {
				starViews[i].setImageDrawable(selectedRating < (i + 1) ? emptyStar : filledStar);
			}
		}
	}

	/**
	 * Drops the ratings and any fetch in progress, so the next bind fetches the server rating
	 * again.
	 */
	public void resetState() {
		if (fetchThread != null) {
			fetchThread.interrupt();
		}
		fetchThread = null;
		serverRating = -1;
		selectedRating = -1;
		refresh();
	}

	public void loadUserIcon() {
		Context context = view.getContext();
		int colorSecondary = ContextCompat.getColor(context, R.color.wm_text_black_primary_disabled);
		Drawable emptyIcon = ContextCompat.getDrawable(context, R.drawable.details_rating_edit_user);
		emptyIcon.mutate().setColorFilter(colorSecondary, PorterDuff.Mode.MULTIPLY);
		userIcon.setImageDrawable(emptyIcon);

		int iconSize = userIcon.getResources().getDimensionPixelSize(R.dimen.result_user_icon_size);
		// The tinted placeholder is shown first and also handed to the loader.
		new ProfilePictureLoader(context).loadProfilePicture(userIcon, iconSize, iconSize, emptyIcon);
	}

	@Override
	public void bind() {
		WimapNetwork item = sectionView.network;

		if (item == null) {
			if (fetchThread != null) {
				fetchThread.interrupt();
			}
			fetchThread = null;
		} else {
			if (fetchThread != null) {
				// Same network with a fetch already made: the ratings and the fetch are kept as
				// they are.
				if (fetchThread.networkId.equals(item.bssid)) {
					return;
				}
				// resets star rating
				serverRating = -1;
				// Both ratings are cleared only when switching away from a network that had a
				// fetch, so stars from the old network do not carry over to the new one.
				selectedRating = -1;
				// cancels old thread
				fetchThread.interrupt();
			}
			fetchThread = null;
			// starts new thread to fetch server rating
			if (serverRating == -1 && DorreraUser.isLoggedIn(sectionView.context)) {
				// Runs only while serverRating is still -1. With no logged-in user no fetch
				// starts, and the stars show only what is picked by touch.
				fetchThread = new RatingFetchThread(sectionView.context, DorreraUser.getCached(sectionView.context).cacheKey(), item.bssid);
				fetchThread.start();
			}
		}

		view.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		float containerWidth = view.getWidth();
		// Splits the row into five equal bands. For example, width 500 and x 260 give floor(2.6) =
		// 2, which is rating 3. A touch left of the row gives -1, rating 0, and one right of it is
		// clamped to 4, rating 5.
		int touchIndex = (int)Math.floor(motionEvent.getX() / containerWidth * 5);
		if (touchIndex < 0) {
			touchIndex = -1;
		} else {
			if (touchIndex > 4) touchIndex = 4;
		}
		// wasReleased is true for every action except ACTION_UP. The parent is kept from taking
		// the gesture while the finger is down and gets it back on lift.
		boolean wasReleased = motionEvent.getAction() != MotionEvent.ACTION_UP;
		starsContainer.getParent().requestDisallowInterceptTouchEvent(wasReleased);
		int newRating = touchIndex + 1;
		// Only the lift reports the rating through notifyListener, while the RatingListener hears
		// every change during a drag.
		boolean shouldFinalize = !wasReleased;
		if (newRating != selectedRating) {
			selectedRating = newRating;
			listener.onRatingChanged(serverRating, selectedRating);
			refresh();

			final int starIndex = selectedRating - 1;
			if (starIndex >= 0 && starIndex < starsContainer.getChildCount()) {
				final View childAt = starsContainer.getChildAt(starIndex);
				// Removing the old listener before cancel keeps its end handler from shrinking
				// this star after the new pop starts.
				childAt.animate().setListener(null).cancel();
				childAt.animate().setListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationStart(Animator animation) {
						// Stars after the newly picked one have their pop cancelled and their
						// scale reset, so dragging left does not leave a higher star enlarged.
						for (int i = starIndex + 1; i < starsContainer.getChildCount(); i++) {
							starsContainer.getChildAt(i).animate().setListener(null).cancel();
							starsContainer.getChildAt(i).setScaleX(1);
							starsContainer.getChildAt(i).setScaleY(1);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// A cancelled pop is not shrunk here, because the code that cancelled it
						// resets or replaces the scale.
						if (!cancelled) {
							childAt.animate().setListener(null).setDuration(100).scaleX(1).scaleY(1);
						}
					}
				}).setDuration(100).scaleX(1.2f).scaleY(1.2f);
			}
		}
		if (shouldFinalize) {
			notifyListener(0, newRating);
		}
		// Returns false, so the listener does not mark the event as consumed.
		return false;
	}

	public interface RatingListener {
		// first is current server rating, second is updated rating the user just picked (optimistic)
		void onRatingChanged(int serverRating, int optimistic);
	}

	/**
	 * Records the rating of the last entry passed in whose mac equals networkId. The rating stays
	 * -1 if no entry matches.
	 */
	private final class UserRatingFinder implements IndexedFilter {
		private final String networkId;
		int rating;

		public UserRatingFinder(String networkId) {
			this.networkId = networkId;
			rating = -1;
		}

		@Override
		public boolean accept(int index, Cacheable t) {
			WimapRating rating = (WimapRating)t;
			if (networkId.equals(rating.mac)) {
				this.rating = rating.rating;
			}
			// Once a rating above zero is recorded, accept returns true for each later entry too.
			// A matching rating of 0 leaves it false.
			return this.rating > 0;
		}
	}

	public final class RatingFetchThread extends Thread {
		private final Context context;
		public final String networkId, userToken;

		private RatingFetchThread(Context context, String userToken, String networkId) {
			this.context = context;
			this.userToken = userToken;
			this.networkId = networkId;
		}

		private void postRating(final int rating) {
			// A thread interrupted by bind or resetState posts nothing.
			if (!isInterrupted()) {
				view.post(new Runnable() {
					@Override
					public void run() {
						// A result from a thread that has since been replaced or cleared is
						// ignored.
						if (fetchThread != RatingFetchThread.this) {
							return;
						}
						serverRating = rating;
						refresh();
						listener.onRatingChanged(serverRating, selectedRating);
					}
				});
			}
		}

		@Override
		public void run() {
			// try and finish immediately, checking against local data
			Object[] args = {networkId, userToken};
			UserRatingFinder filter = new UserRatingFinder(networkId);
			CacheManager.getInstance(context).getStore(WimapRating.class).setIndexFilter(filter).removeLast();

			// A locally stored 0 counts as found, so the server is asked only when no matching
			// entry was seen.
			if (filter.rating >= 0) {
				Object[] fetchArgs = {filter.rating};
				postRating(filter.rating);
			} else {
				// nothing cached locally, fetch from server
				ApiWimapRatingCheck request = new ApiWimapRatingCheck(userToken, networkId);
				ApiResult result = RequestManager.getInstance().enqueue(request);
				Object[] fetchArgs = {result};
				// A failed request or an empty list falls through to posting 0, so serverRating
				// always leaves -1 unless the thread was interrupted.
				if (result.success) {
					List<WimapRating> items = (List<WimapRating>)result.getData();
					if (!items.isEmpty()) {
						Object[] submitArgs = {items.get(0).rating};
						// Only the first returned rating is used.
						postRating(items.get(0).rating);
						return;
					}
				}
				// nothing found, assume zero rating
				postRating(0);
			}
		}
	}
}
