/*
 * Builds and drives the sections of a network result screen from one fixed array of view holders:
 * ad carousels, action rows, dividers and spacing, and the rating editor and summary. The adapter
 * stores the two values the rating editor reports and serves them back to the summary holder. It
 * calls updateSections after each change. setNetwork hands the network to the parent, then updates
 * the bind action from it.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.details.ActionCard;
import me.dorrera.androidApp.details.AdminResultHolder;
import me.dorrera.androidApp.details.BindResultHolder;
import me.dorrera.androidApp.details.DashboardResultHolder;
import me.dorrera.androidApp.details.FacebookAdsCard;
import me.dorrera.androidApp.details.InstalAdsCard;
import me.dorrera.androidApp.details.RatingEditHolder;
import me.dorrera.androidApp.details.RatingSummaryHolder;
import me.dorrera.androidApp.details.ShareResultHolder;
import me.dorrera.androidApp.details.TextHolder;
import me.dorrera.androidApp.requests.data.WimapNetwork;

/**
 * Displays result details for network, actions and ratings.
 */
public final class ResultListAdapter extends NetworkSectionView implements RatingEditHolder.RatingListener, RatingSummaryHolder.RatingSummarySource {

	/**
	 * The user's saved rating and the pending pick. Both start at -1, meaning nothing is known or
	 * picked; resetRatingState puts them back to -1.
	 */
	int selectedRow = -1;
	int selectedColumn = -1;

	/**
	 * These holder fields are assigned inside createViewHolders and stay null before it runs;
	 * setNetwork dereferences speedTestAction.
	 */
	FacebookAdsCard adsCarouselFacebook;
	InstalAdsCard adsCarouselInstal;
	BindResultHolder speedTestAction;
	RatingEditHolder ratingEdit;
	public NetworkItem ratingCard;

	public ResultListAdapter(Context context, ViewGroup parent, SectionActionListener sectionListener) {
		super(context, parent, sectionListener);
	}

	@Override
	public final void onRatingChanged(int cells, int rows) {
		selectedRow = cells;
		this.selectedColumn = rows;
		updateSections();
	}

	@Override
	public final void setNetwork(WimapNetwork networkDetails) {
		// A null network still reaches the parent but skips the bind update. Otherwise the first
		// argument is true exactly when the network has no facebookPageId.
		super.setNetwork(networkDetails);

		if (networkDetails != null) {
			speedTestAction.setBindState(networkDetails.facebookPageId == null, false);
		}
	}

	@Override
	protected final SectionViewHolder[] createViewHolders(ViewGroup parent, LayoutInflater inflater) {
		// Each holder gets its own inflated layout with attachToRoot false. The rating editor and
		// the summary receive this adapter twice, once as parent and once as RatingListener or
		// RatingSummarySource, which it implements.
		return new SectionViewHolder[] {
				adsCarouselFacebook = new FacebookAdsCard(inflater.inflate(R.layout.list_details_ads_carousel_facebook, parent, false), this),

				adsCarouselInstal = new InstalAdsCard(inflater.inflate(R.layout.list_details_ads_carousel_instal, parent, false), this),

				new TextHolder(inflater.inflate(R.layout.list_details_section_title, parent, false), this, 2, R.string.result_section_actions),

				new DashboardResultHolder(inflater.inflate(R.layout.list_details_action, parent, false), this),

				new ShareResultHolder(inflater.inflate(R.layout.list_details_action, parent, false), this),

				new AdminResultHolder(inflater.inflate(R.layout.list_details_action, parent, false), this),

				speedTestAction = new BindResultHolder(inflater.inflate(R.layout.list_details_action, parent, false), this),

				new ActionCard(inflater.inflate(R.layout.list_details_action, parent, false), this, 7, 6, R.string.result_button_speedtest, R.drawable.result_speed),

				new SectionViewHolder(inflater.inflate(R.layout.list_details_divider, parent, false), this, 8),

				new ActionCard(inflater.inflate(R.layout.list_details_action, parent, false), this, 9, 7, R.string.result_button_browser, R.drawable.ic_public, R.drawable.ic_exit_to_app),

				new SectionViewHolder(inflater.inflate(R.layout.list_details_spacing, parent, false), this, 10),

				new SectionViewHolder(inflater.inflate(R.layout.list_details_shadow, parent, false), this, 11),

				new SectionViewHolder(inflater.inflate(R.layout.list_details_spacing, parent, false), this, 12),

				new TextHolder(inflater.inflate(R.layout.list_details_section_title, parent, false), this, 13, R.string.result_section_rate),

				ratingEdit = new RatingEditHolder(inflater.inflate(R.layout.list_details_rating_edit, parent, false), this, this),

				new RatingSummaryHolder(inflater.inflate(R.layout.list_details_rating_show, parent, false), this, this),

				new SectionViewHolder(inflater.inflate(R.layout.list_details_shadow, parent, false), this, 16)
		};
	}

	/**
	 * The edit holder is reset before onRatingChanged, so the section refresh that onRatingChanged
	 * triggers already sees the cleared rating. Needs createViewHolders to have run.
	 */
	public final void resetRatingState() {
		ratingEdit.resetState();
		onRatingChanged(-1, -1);
	}

	@Override
	public final int getUserRating() {
		// Returns the first value from the latest onRatingChanged, or -1 after a reset.
		return selectedRow;
	}

	@Override
	public final int getCurrentRating() {
		// Returns the second value from the latest onRatingChanged, or -1 after a reset.
		return selectedColumn;
	}

}
