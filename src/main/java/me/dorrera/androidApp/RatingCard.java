/*
 * Decides whether to show a rating prompt card from counters and timestamps kept in default shared
 * preferences, and forwards dismiss or postpone actions to the owning list adapter. onAttached
 * works out visibility each time it runs and sends a show analytics event once per instance.
 * dismissRating and postponeRating each notify the owner first and then hide the card.
 */
package me.dorrera.androidApp;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.details.CloseButtonHolder;
import me.dorrera.androidApp.system.AnalyticsTracker2;
import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public final class RatingCard
		extends NetworkListAdapter.Section
{
	/**
	 * Set on the first visible attach, so the analytics show event is sent at most once per
	 * instance.
	 */
	boolean shown;

	public RatingCard(NetworkListAdapter o)
	{
		super(o, 2);
	}

	@Override
	public final NetworkListAdapter.SectionHolder createViewHolder(ViewGroup parent)
	{
		final View v = owner.inflater.inflate(
				R.layout.list_wm_rating, parent, false);
		return new CloseButtonHolder(v, this);
	}

	@Override
	public final void bindViewHolder(NetworkListAdapter.SectionHolder holder)
	{
		// nothing to bind
	}

	@Override
	public final synchronized void onAttached()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(owner.context);
		final int networkCount = sp.getInt("rate_card_launch_count", 0);

		final boolean show;
		// Fewer than 3 counted launches always keeps the card hidden.
		if (networkCount < 3)
		{
			show = false;
		}
		else
		{
			final int lastEvent = sp.getInt("rate_card_last_e", 0);
			// Once the count is met, no recorded event (0) shows the card straight away.
			if (lastEvent == 0)
				show = true;
			else
			{
				final long lastTs = sp.getLong("rate_card_last_ts", 0);
				final long now = System.currentTimeMillis();
				final int versionCode = sp.getInt("rate_card_last_v", 0);
				final int currentVersionCode = AppInfo.current.versionCode;
				// Each recorded event sets its own wait: 18 days for 1 and 10 days for 2, both
				// also needing a newer version code than the stored one, and 6 days for 3 with no
				// version check. For example, event 2 stored at day 0 with version 40, checked at
				// day 11 with version 41, shows the card.
				switch (lastEvent)
				{
					case 1:
						show = now > lastTs + TimeUnit.DAYS.toMillis(18) && currentVersionCode > versionCode;
						break;
					case 2:
						show = now > lastTs + TimeUnit.DAYS.toMillis(10) && currentVersionCode > versionCode;
						break;
					case 3:
						show = now > lastTs + TimeUnit.DAYS.toMillis(6);
						break;
					default:
						show = false;
						Timber.e("unknown last event %d", lastEvent);
				}
			}
		}

		// The card also stays hidden while the owner's section at index 1 is visible, so the two
		// never show together.
		if (!show || owner.sections[1].visible)
			markHidden();
		else
		{
			// The event goes out only when both location permissions are granted, but shown is set
			// either way, so a first show without permission skips the event for this instance.
			if (!shown
					&& ContextCompat.checkSelfPermission(owner.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(owner.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				AnalyticsTracker2.getInstance(owner.context).sendEvent("wifi_manager", "rate_card", "show", null, 0L);
			}
			shown = true;
			markVisible();
		}
	}

	@Override
	public final boolean isInteractive()
	{
		return true;
	}

	@Override
	public final Rect getOffsets()
	{
		final float marginSpace = ContextUtils.dpToPx(owner.context, 8.0F);
		final float smallSpace = marginSpace / 2;
		final float cardPadding = owner.context.getResources().getDimension(R.dimen.card_padding);
		// Side inset is 8dp minus card padding, top pulls up by 4dp, and bottom is 4dp minus
		// padding. For example, with 8dp = 24px and 16px padding: side 8, top -12, bottom -4.
		final int side = (int) (marginSpace - cardPadding);
		final int top = -(int) smallSpace;
		final int bottom = (int) (smallSpace - cardPadding);
		return new Rect(side, top, side, bottom);
	}

	public final void dismissRating()
	{
		notifyOwner(0);
		markHidden();
	}

	public final void postponeRating()
	{
		notifyOwner(1);
		markHidden();
	}
}
