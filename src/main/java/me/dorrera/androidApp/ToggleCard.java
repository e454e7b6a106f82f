/*
 * Switch card in the owner's list that shows itself only when a computed state differs from the
 * default, which is true. Subclasses supply computeState. onAttached stores the result, sets
 * visibility and rebinds while visible. A user flip is passed to the owner and not stored here.
 * LocationToggleCard derives the state from the location setting and a prompt timestamp in default
 * preferences.
 */
package me.dorrera.androidApp;

import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.details.SwitchHolder;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.util.ContextUtils;

public abstract class ToggleCard
		extends NetworkListAdapter.Section
{
	/**
	 * Holds the last computeState result; only onAttached changes it.
	 */
	private boolean checked = true;
	public final boolean defaultState;

	public ToggleCard(NetworkListAdapter o)
	{
		super(o, 1);
		defaultState = true;
	}

	@Override
	public final NetworkListAdapter.SectionHolder createViewHolder(ViewGroup parent)
	{
		final View v = owner.inflater.inflate(
				R.layout.list_wm_switch, parent, false);
		return new SwitchHolder(v, this);
	}

	protected abstract boolean computeState();

	@Override
	public final synchronized void onAttached()
	{
		final boolean state = computeState();
		checked = state;
		if (checked == defaultState)
			markHidden();
		else
			markVisible();

		// Rebinds only while visible, so the switch shows the newly computed state.
		if (visible)
			refresh(); // update binding
	}

	@Override
	public final void bindViewHolder(NetworkListAdapter.SectionHolder holder)
	{
		((SwitchHolder) holder).switchView.setChecked(checked);
	}

	public final void setChecked(boolean checked)
	{
		// Forwards the default and the requested value to the owner; checked keeps its value until
		// the next onAttached.
		notifyOwner(0, defaultState, checked);
	}

	@Override
	public boolean isInteractive()
	{
		return checked != defaultState;
	}

	@Override
	public final Rect getOffsets()
	{
		final float marginSpace = ContextUtils.dpToPx(owner.context, 8.0F);
		final float smallSpace = marginSpace / 2;
		final float cardPadding = owner.context.getResources().getDimension(R.dimen.card_padding);
		final int side = (int) (marginSpace - cardPadding);
		final int top = -(int) smallSpace;
		final int bottom = (int) (smallSpace - cardPadding);
		return new Rect(side, top, side, bottom);
	}

	public static final class LocationToggleCard
			extends ToggleCard
	{
		/**
		 * 8 days plus 12 hours between prompts.
		 */
		private static final long PROMPT_INTERVAL_MS = TimeUnit.DAYS.toMillis(8) + TimeUnit.HOURS.toMillis(12);

		public LocationToggleCard(NetworkListAdapter o)
		{
			super(o);
		}

		@Override
		protected final boolean computeState()
		{
			// From Android M on the state is always true, so the card never shows there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				return true;
			final boolean locationEnabled = LocationTracker.isLocationEnabled();
			// With location on, the stored prompt time is cleared, so a later off state shows the
			// card at once.
			if (locationEnabled)
				PreferenceManager.getDefaultSharedPreferences(owner.context).edit().remove("wm_c_location_st").apply();
			else
			{
				final long now = System.currentTimeMillis();
				final long lastSettingsTs = PreferenceManager.getDefaultSharedPreferences(owner.context).getLong("wm_c_location_st", 0);
				// With location off, the card shows when no prompt was recorded or the last one
				// was at least 8.5 days ago. For example, a prompt recorded at day 0 allows the
				// card again from day 8, hour 12.
				if (now >= lastSettingsTs + PROMPT_INTERVAL_MS)
					return false;
			}
			return true;
		}

		/**
		 * Stores the time that computeState measures the prompt interval from.
		 */
		public final void recordPrompt()
		{
			PreferenceManager.getDefaultSharedPreferences(owner.context).edit().putLong("wm_c_location_st", System.currentTimeMillis()).apply();
		}

		@Override
		public final boolean isInteractive()
		{
			// Interactive only before Android M and only while the state differs from the default.
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && super.isInteractive();
		}
	}
}
