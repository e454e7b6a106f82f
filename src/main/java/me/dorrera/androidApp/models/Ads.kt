package me.dorrera.androidApp.models

import android.content.Context

import com.google.android.gms.ads.MobileAds

/**
 * The ads SDK, started once consent has been settled.
 */
object Ads {

    fun init(context: Context) {
        MobileAds.initialize(context)
    }
}
