/*
 * Supplies the banner view's pages: each BannerItem becomes an ImageView fitted inside the page,
 * with its image fetched by URL through HeadImageCache; a missing URL is passed on as an empty
 * string.
 */
package com.torrora.login

import android.view.ViewGroup
import android.widget.ImageView
import com.torrora.android.sdk.http.bean.BannerItem
import com.zhpan.bannerview.BaseBannerAdapter

/** A banner page is its image, loaded through HeadImageCache. */
class BannerAdapter : BaseBannerAdapter<BannerItem>() {
    override fun createPage(parent: ViewGroup, data: BannerItem, position: Int) = ImageView(parent.context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        HeadImageCache.loadHead(parent.context, data.imageUrl ?: "", this)
    }
}
