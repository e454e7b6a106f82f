package me.dorrera.androidApp.models

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import app.shared.common.utils.Dimens
import app.shared.core.util.FeedbackUtils

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd

import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.models.remote.AdStyleJson
import me.dorrera.androidApp.models.remote.RemoteConfig
import me.dorrera.androidApp.models.remote.RemoteConfigParam

import timber.log.Timber

/**
 * The ads SDK, started once consent has been settled.
 */
object Ads {

    /**
     * The native ad of each screen (by its key) once one has loaded; the ads SDK stand-in loads
     * none, so the templates stay hidden.
     */
    private val nativeAds = HashMap<String, MutableLiveData<NativeAd?>>()

    /**
     * The ads' colours for the light and dark themes, from remote config.
     */
    private var style: AdStyleJson? = null

    fun init(context: Context) {
        MobileAds.initialize(context)
    }

    /**
     * Asks the ads SDK for a native ad of the unit that remote config's ad_unit_ids gives this key;
     * a key without a unit asks nothing. A failed load leaves the screen's template hidden.
     */
    fun requestNativeAd(context: Context?, key: String) {
        val nativeAd = nativeAds.getOrPut(key) { MutableLiveData(null) }
        context ?: return
        RemoteConfig.INSTANCE.getAllFromRemote { values ->
            RemoteConfigParam.AdStyle.INSTANCE.fromMap(values)?.let { style = AdStyleJson.fromJson(it) }
            val unitId = RemoteConfigParam.AdUnitIds.INSTANCE.fromMap(values)?.optString(key)
            if (!unitId.isNullOrEmpty()) {
                AdLoader.Builder(context, unitId)
                    .forNativeAd { nativeAd.value?.destroy(); nativeAd.value = it }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            Timber.d("No native ad for $key (${error.code}: ${error.message})")
                            nativeAd.value?.destroy()
                            nativeAd.value = null
                        }
                    })
                    .build()
                    .loadAd(AdRequest.Builder().build())
            }
        }
    }

    fun observeNativeAd(key: String, owner: LifecycleOwner, adTemplate: AdTemplate) {
        nativeAds.getOrPut(key) { MutableLiveData(null) }.observe(owner) { ad ->
            adTemplate.visibility = if (ad == null) View.GONE else View.VISIBLE
            if (ad != null) {
                bind(adTemplate, ad, style?.run { if (FeedbackUtils.isDarkModeEnabled(adTemplate.context)) dark else light })
            }
        }
    }

    /**
     * Puts the ad's assets into the template's views, in the colours of the current theme's ad
     * style; a colour the style lacks keeps the template's own.
     */
    private fun bind(adTemplate: AdTemplate, ad: NativeAd, colors: AdStyleJson.Values?) = with(adTemplate) {
        colors?.card_background_color?.let {
            nativeAdView.background = roundedRect(it, Dimens.dpToPx(context, 8), Dimens.dpToPx(context, 1), colors.card_stroke_color ?: 0)
        }
        applyColorState(colors?.attribution_background_color) { adAttribution.backgroundTintList = it }
        applyColorState(colors?.attribution_text_color) { adAttribution.setTextColor(it) }
        if (layoutVariant == 0) {
            applyColorState(colors?.button_medium_text_color) { callToAction.setTextColor(it) }
        } else {
            applyColorState(colors?.button_big_background_color) { callToAction.backgroundTintList = it }
            applyColorState(colors?.button_big_stroke_color) { callToAction.strokeColor = it }
            applyColorState(colors?.button_big_text_color) { callToAction.setTextColor(it) }
        }
        setTextOrHide(ad.headline, headline) { nativeAdView.setHeadlineView(it) }
        setTextOrHide(ad.body, body) { nativeAdView.setBodyView(it) }
        setTextOrHide(ad.callToAction, callToAction) { nativeAdView.setCallToActionView(it) }
        setTextOrHide(ad.advertiser, advertiser) { nativeAdView.setAdvertiserView(it) }
        setTextOrHide(ad.store, store) { nativeAdView.setStoreView(it) }
        setTextOrHide(ad.price, price) { nativeAdView.setPriceView(it) }
        icon.setImageDrawable(ad.icon?.drawable)
        nativeAdView.setIconView(icon)
        ad.starRating?.let {
            rating.rating = it.toFloat()
            nativeAdView.setStarRatingView(rating)
        } ?: run { rating.visibility = View.GONE }
        nativeAdView.setNativeAd(ad)
    }
}
