/*
 * Base for list cards that each wrap a nested SectionAdapter of network rows, with a coloured
 * title, an optional expandable description, and visibility driven by the nested row count.
 * Subclasses supply the nested sections and the accepts filter. createSections is called from this
 * constructor, before subclass field initializers run. User actions such as expand, accept, reject
 * and archive go to the owner tagged with this card's section name.
 */
package me.dorrera.androidApp;

import androidx.core.content.ContextCompat;
import me.dorrera.androidApp.connect.CaptivePortalCheck;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.dorrera.androidApp.details.DescriptionHolder;
import me.dorrera.androidApp.connect.NetworkTester;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.util.ContextUtils;

public abstract class WifiSectionCard
		extends NetworkListAdapter.Section
{
	public final String sectionName;
	public final int iconRes;
	public final int textColor;
	public final int titleRes;
	public final int descriptionRes;

	/**
	 * Nested adapter that is also handed to the DescriptionHolder; every query, item and expand
	 * change goes through it.
	 */
	protected SectionAdapter adapter;
	protected boolean expanded;
	private boolean infoShown;

	public WifiSectionCard(NetworkListAdapter o, int sectionIndex, String sectionName, int textColorRes, int titleRes, int descriptionRes)
	{
		super(o, sectionIndex);
		final Context context = o.context;
		final Handler handler = o.handler;
		final LayoutInflater inflater = o.inflater;

		this.sectionName = sectionName;
		this.textColor = ContextCompat.getColor(context, textColorRes);
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
		adapter = new SectionAdapter(context, handler, inflater, createSections());

		// Whether the description info was already shown is kept per section index in a private
		// preferences file.
		infoShown = owner.context.getSharedPreferences("wifi_info_shown", Context.MODE_PRIVATE).getBoolean("pref_shown_" + sectionIndex, false);
		iconRes = R.drawable.ic_help;
	}

	protected abstract SectionAdapter.Section[] createSections();

	@Override
	public final NetworkListAdapter.SectionHolder createViewHolder(ViewGroup parent)
	{
		final View v = owner.inflater.inflate(
				R.layout.list_wm_wifi_container, parent, false);

		return new DescriptionHolder(v, this, adapter, infoShown);
	}

	protected final void refreshItem(int id)
	{
		adapter.selectItem(id);
	}

	protected final void setQuery(String query, SecurityType securityFilter, CaptivePortalCheck.ProgressState sorter)
	{
		adapter.setQuery(query, securityFilter, sorter);
	}

	/**
	 * After the nested sections refresh, the card hides when they have no rows and shows when they
	 * gain some; otherwise visibility stays as it is.
	 */
	protected void setItems(List<NetworkItem> items)
	{
		adapter.setItems(items);

		final int count = adapter.getItemCount();
		if (visible && count <= 0)
			markHidden();
		else if (!visible && count > 0)
			markVisible();
	}

	@Override
	public final void bindViewHolder(NetworkListAdapter.SectionHolder holder)
	{
		final DescriptionHolder dh = (DescriptionHolder) holder;
		final int color = textColor;
		final int title = titleRes;
		final int description = descriptionRes;

		dh.titleView.setTextColor(color);
		dh.titleView.setText(title);
		dh.descriptionTextRes = description;
		// A description res of 0 means there is no description, so the toggle button is removed.
		// Otherwise the text is set only if its view already exists, and expanded holders inflate
		// it.
		if (description == 0)
			dh.toggleButton.setVisibility(View.GONE);
		else
		{
			if (dh.descriptionText != null)
				dh.descriptionText.setText(description);
			dh.setToggleColor(color);
			dh.toggleButton.setVisibility(View.VISIBLE);
			if (dh.expanded)
				dh.inflateDescription();
		}
	}

	public final boolean isExpanded()
	{
		return expanded;
	}

	public final void setExpanded(final boolean expand)
	{
		// The info flag is written once, on the first expand request, before the request goes to
		// the owner.
		if (infoShown == false)
		{
			infoShown = true;
			owner.context.getSharedPreferences("wifi_info_shown", Context.MODE_PRIVATE).edit()
					.putBoolean("pref_shown_" + viewType, true)
					.apply();
		}
		notifyOwner(0, expand);
	}

	protected abstract boolean accepts(NetworkItem item);

	public void toggleExpanded()
	{
		// The flip and the nested refresh run later on the handler, so the owner is notified with
		// the value of expanded from before the flip.
		owner.handler.post(() -> {
			expanded = !expanded;
			adapter.refreshSections();
		});
		notifyOwner(4, sectionName, expanded, adapter.getItems().size());
	}

	public final void accept(NetworkItem item)
	{
		notifyOwner(1, sectionName, item);
	}

	public final void reject(NetworkItem item)
	{
		notifyOwner(2, sectionName, item);
	}

	public final void archive(NetworkItem item)
	{
		notifyOwner(3, sectionName, item);
	}

	/**
	 * Grid span count of 3 unless a subclass overrides it.
	 */
	public int getSpanCount()
	{
		return 3;
	}

	@Override
	public final Rect getOffsets()
	{
		// Side inset is 8dp minus card padding, top pulls up by 4dp, and bottom is 4dp minus
		// padding.
		final float marginSpace = ContextUtils.dpToPx(owner.context, 8.0F);
		final float smallSpace = marginSpace / 2;
		final float cardPadding = owner.context.getResources().getDimension(R.dimen.card_padding);
		final int side = (int) (marginSpace - cardPadding);
		final int top = -(int) smallSpace;
		final int bottom = (int) (smallSpace - cardPadding);
		return new Rect(side, top, side, bottom);
	}
}
