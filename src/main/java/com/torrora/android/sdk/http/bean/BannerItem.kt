package com.torrora.android.sdk.http.bean

/** One banner of /v1/system/getGameBanner. */
class BannerItem {
    var imageUrl: String? = null
    var linkUrl: String? = null
}
