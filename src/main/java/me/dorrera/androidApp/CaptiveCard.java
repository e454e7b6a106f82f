/*
 * Shows a collapsible card of saved networks whose status is CAPTIVE_UNMANAGED, gated by the
 * boolean preference "pref_wm_sc", which defaults to false. onAttached re-reads the preference and
 * changes visibility only when the value has changed. setItems hides the card whenever the
 * preference is off, overriding the row-count visibility set by the base class.
 */
package me.dorrera.androidApp;

import android.preference.PreferenceManager;

import java.util.List;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;

public final class CaptiveCard
		extends WifiSectionCard
{
	/**
	 * Starts false, so while the preference is still off the first onAttached changes nothing.
	 */
	private boolean captiveEnabled;

	public CaptiveCard(NetworkListAdapter o)
	{
		super(o, 5,
				"captive",
				R.color.dorrera_purple,
				R.string.manager_section_captive,
				R.string.manager_section_captive_description);
	}

	@Override
	public final void onAttached()
	{
		super.onAttached();

		final boolean dorreraCaptiveEnabled = PreferenceManager.getDefaultSharedPreferences(owner.context).getBoolean("pref_wm_sc", false);
		if (dorreraCaptiveEnabled != captiveEnabled)
		{
			captiveEnabled = dorreraCaptiveEnabled;
			if (captiveEnabled)
			{
				// Turning the preference on shows the card only if the nested adapter already has
				// rows; an empty card waits for setItems.
				if (adapter.getItemCount() > 0)
					markVisible();
			}
			else
				markHidden();
		}
	}

	@Override
	protected final void setItems(List<NetworkItem> items)
	{
		super.setItems(items);
		if (captiveEnabled == false)
			markHidden();
	}

	@Override
	protected final boolean accepts(NetworkItem n)
	{
		return n.status == NetworkStatus2.CAPTIVE_UNMANAGED;
	}

	@Override
	protected final SectionAdapter.Section[] createSections()
	{
		return new SectionAdapter.Section[] {
				new SavedNetworksSection(this, 0),
				new SpacingSection(this, 1),
				new ExpandCollapseSection(this),
		};
	}
}
