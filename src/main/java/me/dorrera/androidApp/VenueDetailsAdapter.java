/*
 * Section view for one venue that builds a fixed stack of nine section holders and gives them
 * background colors through its two color interfaces. setVenue stores the item and binds its
 * network to the sections; a null venue binds null. The colors come from setBackgroundColors and
 * stay at 0 until it is called.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import me.dorrera.androidApp.details.CountersCard;
import me.dorrera.androidApp.details.CountersCard.ColorProvider;
import me.dorrera.androidApp.details.CitymapperHolder;
import me.dorrera.androidApp.details.DirectionsHolder;
import me.dorrera.androidApp.details.TextHolder;
import me.dorrera.androidApp.details.UberHolder;
import me.dorrera.androidApp.details.VenueDetailsHolder;
import me.dorrera.androidApp.details.VenueDetailsHolder.ColorSource;

public final class VenueDetailsAdapter extends NetworkSectionView implements ColorProvider, ColorSource {
	private int backgroundColor;
	private int countersBackgroundColor;
	/**
	 * The last item passed to setVenue; it may be null.
	 */
	public MapActivity.NetworkItem venue;

	public VenueDetailsAdapter(Context context, ViewGroup parent, NetworkSectionView.SectionActionListener listener) {
		super(context, parent, listener);
	}

	/**
	 * Stores the two background colors read by both color interfaces.
	 */
	public final void setBackgroundColors(int color, int countersColor) {
		backgroundColor = color;
		countersBackgroundColor = countersColor;
	}

	final void setVenue(MapActivity.NetworkItem newVenue) {
		venue = newVenue;
		bindNetwork(newVenue != null ? newVenue.network : null);
	}

	@Override
	public final int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public final int getCountersBackgroundColor() {
		return countersBackgroundColor;
	}

	/**
	 * The array order fixes the section order: venue header, counters, spacer, directions title,
	 * three transportation rows, spacer and shadow. The number passed to the plain and text
	 * holders equals their array slot, so moving a section means changing both.
	 */
	@Override
	protected final NetworkSectionView.SectionViewHolder[] createViewHolders(ViewGroup parent, LayoutInflater inflater) {
		NetworkSectionView.SectionViewHolder[] holders = new NetworkSectionView.SectionViewHolder[9];
		// The venue and counters cards receive this adapter twice, once as their section view and
		// once as their color source.
		holders[0] = new VenueDetailsHolder(inflater.inflate(R.layout.list_details_venue, parent, false), this, this);
		holders[1] = new CountersCard(inflater.inflate(R.layout.list_details_counters, parent, false), this, this);
		holders[2] = new NetworkSectionView.SectionViewHolder(inflater.inflate(R.layout.list_details_spacing, parent, false), this, 2);
		holders[3] = new TextHolder(inflater.inflate(R.layout.list_details_section_title, parent, false), this, 3, R.string.networks_details_directions_title);
		// The three transportation rows share one layout and differ only in their holder class.
		holders[4] = new CitymapperHolder(inflater.inflate(R.layout.list_details_transportation, parent, false), this);
		holders[5] = new UberHolder(inflater.inflate(R.layout.list_details_transportation, parent, false), this);
		holders[6] = new DirectionsHolder(inflater.inflate(R.layout.list_details_transportation, parent, false), this);
		holders[7] = new NetworkSectionView.SectionViewHolder(inflater.inflate(R.layout.list_details_spacing, parent, false), this, 7);
		holders[8] = new NetworkSectionView.SectionViewHolder(inflater.inflate(R.layout.list_details_shadow, parent, false), this, 8);
		return holders;
	}
}
