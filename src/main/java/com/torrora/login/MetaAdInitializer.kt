/*
 * Initializes the Audience Network SDK with the application context, but only when its rewarded
 * video ad class can be loaded at runtime.
 */
package com.torrora.login

import android.app.Activity
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

object MetaAdInitializer {
    fun initAdSdk(activity: Activity) {
        var hasMetaAd = false
        try {
            // If the class is missing, the lookup only logs and initialization is skipped.
            Class.forName("com.facebook.ads.RewardedVideoAd")
            hasMetaAd = true
        } catch (e: ClassNotFoundException) {
            Log.d("GSMetaAdImpl", "no meta ad")
        }
        if (hasMetaAd) {
            AudienceNetworkAds.initialize(activity.applicationContext)
        }
    }
}
