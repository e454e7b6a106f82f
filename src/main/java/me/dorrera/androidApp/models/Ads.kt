package me.dorrera.androidApp.models

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.ads.MobileAds

import me.dorrera.androidApp.components.AdTemplate

/**
 * The ads SDK, started once consent has been settled.
 */
object Ads {

    /**
     * The native ad of each screen (by its key) once one has loaded; the ads SDK stand-in loads
     * none, so the templates stay hidden.
     */
    private val nativeAds = HashMap<String, MutableLiveData<Any?>>()

    fun init(context: Context) {
        MobileAds.initialize(context)
    }

    fun requestNativeAd(context: Context?, key: String) {
        nativeAds.getOrPut(key) { MutableLiveData(null) }
    }

    fun observeNativeAd(key: String, owner: LifecycleOwner, adTemplate: AdTemplate) {
        nativeAds.getOrPut(key) { MutableLiveData(null) }.observe(owner) { ad ->
            adTemplate.visibility = if (ad == null) View.GONE else View.VISIBLE
        }
    }
}
