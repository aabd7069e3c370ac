package com.torrora.android.sdk.custom.banner.presenter

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.torrora.android.sdk.http.bean.BannerItem
import com.torrora.login.ApiError
import com.torrora.login.BasePresenter
import com.torrora.login.HttpClient
import com.torrora.login.ResultCallback
import org.json.JSONObject

/**
 * Fetches banners and reports either a non-empty result or a failure to BannerView.
 */
class BannerPresenter(view: BannerView) : BasePresenter<BannerPresenter.BannerView>(view) {
  interface BannerView {
    fun onLoadFailed(error: String)
    fun onLoadSuccess(banners: List<BannerItem>)
  }

  fun loadBannerData() {
    val data = HashMap<String, Any?>()

    // Sends no parameters. The list is read from the "data" field as a JSON array string.
    HttpClient.post("/v1/system/getGameBanner", data, object : ResultCallback<JSONObject> {
      override fun onSuccess(result: JSONObject) {
        val dataString = result.optString("data")

        val type = object : TypeToken<List<BannerItem?>?>() {}.type
        // Missing data (Gson gives null) or data that is not a banner list counts as no banners.
        val banners = try {
          Gson().fromJson<List<BannerItem>>(dataString, type)
        } catch (e: JsonParseException) {
          null
        }

        // No list, an empty one, or one whose banners all lack an image, is reported as a failure
        // with "" so the view closes without a message.
        if (banners.isNullOrEmpty()) {
          view?.onLoadFailed("")
        } else {
          // Skipped when no view is attached.
          view?.let {
            val bannerTmp = ArrayList<BannerItem>()
            for (banner in banners) {
              // Keeps only items with a non-empty imageUrl. A null imageUrl counts as length 0.
              if ((banner.imageUrl?.length ?: 0) > 0) {
                bannerTmp.add(banner)
              }
            }
            if (bannerTmp.isEmpty()) {
              it.onLoadFailed("")
            } else {
              it.onLoadSuccess(bannerTmp)
            }
          }
        }
      }

      override fun onFailed(error: ApiError) {
        view?.onLoadFailed(error.errorMessage)
      }
    })
  }
}
