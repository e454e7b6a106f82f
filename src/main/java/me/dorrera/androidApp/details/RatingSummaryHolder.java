package me.dorrera.androidApp.details;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Locale;

import me.dorrera.androidApp.NetworkSectionView;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.WimapNetwork;

/**
 * Shows the network's average and count, adjusted on the fly for the user's pending edit.
 */
public final class RatingSummaryHolder extends NetworkSectionView.SectionViewHolder {
	private final RatingSummarySource source;

	private final TextView averageLabel, countLabel;
	private final RatingBar ratingBar;

	public RatingSummaryHolder(View view, NetworkSectionView parent, RatingSummarySource source) {
		super(view, parent, 15);

		averageLabel = (TextView)view.findViewById(R.id.details_rating_show_average);
		countLabel = (TextView)view.findViewById(R.id.details_rating_show_count);
		ratingBar = (RatingBar)view.findViewById(R.id.details_rating_show_stars);

		currentRating = -1;

		this.source = source;
	}

	/**
	 * userRating above 0 means the user has a saved rating. currentRating is the pending pick: -1
	 * for none, 0 for removal.
	 */
	private int userRating, currentRating;

	@Override
	public void refresh() {
		WimapNetwork item = sectionView.network;

		// base values for if it isn't currently showing someone's edit
		double rating = 0;
		int count = 0;
		if (item != null) {
			rating = item.rating;
			count = item.ratingCount;
		}

		if (userRating > 0) {
			if (currentRating > 0) {
				if (count <= 1) {
					// one rating, previously by the user, now changed
					rating = currentRating;
					count = 1;
				} else {
					// multiple ratings
					// user edited
					rating = (rating * count + currentRating - userRating) / (double)count;
				}
			} else if (currentRating == 0) {
				// removing the previously user rating
				if (count <= 1) {
					// last rating, removing
					rating = 0;
					count = 0;
				} else {
					// multiple ratings
					// user's rating removed
					rating = (rating * count - userRating) / (double)(count - 1);
					count--;
				}
			} else {
				// no edit in progress, showing the user's previous rating
				//noinspection StatementWithEmptyBody
				if (count <= 1) {
					// one rating
					rating = userRating;
					count = 1;
				} else {
					// multiple ratings, displaying rating when user started (and abandoned) change
				}
			}
		} else {
			if (currentRating > 0) {
				// user is adding a rating
				rating = (rating * count + currentRating) / (double)(count + 1);
				count++;
			} else {
				// user is displaying and abandoned edit of the blank rating
			}
		}

		String ratingString = String.format(Locale.getDefault(), "%.1f", rating);
		String countString = String.format(Locale.getDefault(), "%,d", count);
		String suffix = view.getContext().getResources().getQuantityString(R.plurals.result_rating_count, count, countString);

		averageLabel.setText(ratingString);
		countLabel.setText(suffix);
		ratingBar.setRating((float)rating);
	}

	@Override
	public void bind() {
		// Both values are read only here. refresh() uses them as of the last bind.
		userRating = source.getUserRating();
		currentRating = source.getCurrentRating();
		Object[] args = {userRating, currentRating};
		view.setVisibility(View.VISIBLE);
	}

	public interface RatingSummarySource {
		int getUserRating();
		int getCurrentRating();
	}
}
