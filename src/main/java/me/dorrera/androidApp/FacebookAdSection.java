/*
 * Supplies a list section that holds one native ad and is gated by the remote config boolean
 * wifi_manager_ad_show. Both onAttached() and the ad SDK's onAdLoaded callback call
 * loadOrSkipAd(), so the same rule decides visibility whichever event triggers it. The holder gets
 * the ad when bound, and its action button is registered for interaction when the view attaches.
 * When the view detaches, the ad is passed to NativeAdHolder.destroyNativeAd.
 */
package me.dorrera.androidApp;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import me.dorrera.androidApp.details.NativeAdHolder;
import me.dorrera.util.ContextUtils;
import timber.log.Timber;

public final class FacebookAdSection extends NetworkListAdapter.Section implements NativeAdListener {

	/**
	 * Created lazily by the first loadOrSkipAd() call that the config allows; null means no
	 * request has been made yet.
	 */
	private NativeAd ad;
	private String placementId;
	private FirebaseRemoteConfig remoteConfig;

	public FacebookAdSection(NetworkListAdapter adapter, int itemType, FirebaseRemoteConfig remoteConfig, String placementId) {
		super(adapter, itemType);
		this.placementId = placementId;
		this.remoteConfig = remoteConfig;
	}

	/**
	 * The first allowed call creates and starts the ad and keeps the section hidden. A later call,
	 * on attach or from the load callback, shows it once ad.isAdLoaded() returns true.
	 */
	private void loadOrSkipAd() {
		// A false config value hides the section on every call, even after an ad has finished
		// loading.
		if (!remoteConfig.getBoolean("wifi_manager_ad_show")) {
			markHidden();
		}
		else if (ad == null) {
			ad = new NativeAd(owner.context, placementId);
			ad.setAdListener(this);
			ad.loadAd();
			markHidden();
		}
		else if (ad.isAdLoaded()) {
			markVisible();
		}
	}

	@Override
	public final NetworkListAdapter.SectionHolder createViewHolder(ViewGroup parent) {
		final LayoutInflater inflater = this.owner.inflater;
		View adView = inflater.inflate(R.layout.list_wm_facebook_ad, parent, false);
		return new NativeAdHolder(adView, this);
	}

	@Override
	public final synchronized void onAttached() {
		loadOrSkipAd();
	}

	// Facebook ad SDK callbacks

	@Override
	public final void onAdLoaded(Ad ad_) {
		loadOrSkipAd();
	}

	@Override
	public final void onError(Ad ad_, AdError error) {
		// A failed request is only logged, and the section keeps the hidden state it was given
		// when the request started.
		Timber.e("facebook ad request failed (%d): %s", Integer.valueOf(error.getErrorCode()), error.getErrorMessage());
	}

	@Override
	public final void onAdClicked(Ad ad_) {
	}

	@Override
	public final void onLoggingImpression(Ad ad_) {
	}

	@Override
	public final void onMediaDownloaded(Ad ad_) {
	}

	// end Facebook ad listener callbacks

	@Override
	public final void bindViewHolder(NetworkListAdapter.SectionHolder holder) {
		if (ad != null)
			((NativeAdHolder)holder).bindAd(ad);
	}

	@Override
	public final void onViewAttached(NetworkListAdapter.SectionHolder holder) {
		super.onViewAttached(holder);
		NativeAdHolder h = (NativeAdHolder)holder;
		final NativeAd ad = this.ad;
		if (ad != null)
			ad.registerViewForInteraction(h.actionButton, (MediaView) null);
	}

	@Override
	public final void onViewDetached(NetworkListAdapter.SectionHolder holder) {
		super.onViewDetached(holder);
		NativeAdHolder.destroyNativeAd(ad);
	}

	@Override
	public final Rect getOffsets() {
		// Derives offsets from an 8dp spacing and the card padding. With 8dp equal to 16px and a
		// card padding of 12px, left and right are 4, top is -8 and bottom is -4.
		final float spacing = ContextUtils.dpToPx(owner.context, 8);
		final float half = spacing / 2.0f;
		final float cardPadding = owner.context.getResources().getDimension(R.dimen.card_padding);
		final int horizontal = (int)(spacing - cardPadding);
		return new Rect(horizontal, -(int)half, horizontal, (int)(half - cardPadding));
	}
}
