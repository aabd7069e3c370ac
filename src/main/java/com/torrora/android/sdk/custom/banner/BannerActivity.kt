/*
 * Shows a banner carousel that the user can suppress for the rest of the day. launch compares
 * today's yyyyMMdd string with the one stored under IS_NOT_SHOW_TODAY and skips the screen when
 * they match. onCreate shows loading, hides the root view and asks BannerPresenter for data. The
 * presenter answers with onLoadSuccess, which fills the pager and reveals the root, or with
 * onLoadFailed, which closes the screen. When the screen is destroyed with the checkbox ticked,
 * today's string is stored, so launch skips until the date changes.
 */
package com.torrora.android.sdk.custom.banner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity
import com.torrora.android.sdk.custom.banner.presenter.BannerPresenter
import com.torrora.android.sdk.http.bean.BannerItem
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.login.AgreementDialog
import com.torrora.login.AgreementPrefs
import com.torrora.login.BannerAdapter
import com.zhpan.bannerview.BannerViewPager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BannerActivity : MvpBaseActivity<BannerPresenter>(), BannerPresenter.BannerView {
  companion object {
    @JvmStatic
    fun launch(activity: Activity) {
      // Skip when the stored "not show today" date is today's date
      val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)
      // With nothing stored, the "" default never equals today's string, so the screen opens.
      val todayNotShow = AgreementPrefs.get(activity, "gs_common_prefs", "IS_NOT_SHOW_TODAY", "")
      if (today == todayNotShow) {
        Log.d("GSBannerActivity", "Today not show")
        return
      }

      activity.startActivity(Intent(activity, BannerActivity::class.java))
    }
  }

  private var rootView: View? = null
  private var bannerViewPager: BannerViewPager<BannerItem>? = null
  /**
   * Page positions passed to the click listener index this list. onLoadSuccess fills it before
   * refreshData, so the two stay aligned.
   */
  private val banners: ArrayList<BannerItem> = ArrayList()

  private fun loadBanners() {
    // INVISIBLE keeps the layout but hides the empty pager until onLoadSuccess makes it VISIBLE.
    // On failure it is never shown.
    rootView?.visibility = View.INVISIBLE

    presenter.loadBannerData()
  }

  override fun createPresenter(): BannerPresenter {
    return BannerPresenter(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.gs_activity_banner)

    showLoading()

    initViews()
    loadBanners()
  }

  override fun onDestroy() {
    super.onDestroy()

    val cbNotShowToday = findViewById<CheckBox>(R.id.cb_not_show_today)
    if (cbNotShowToday != null) {
      if (cbNotShowToday.isChecked) {
        // Uses the same pattern and Locale as launch, so the stored string compares equal to
        // today's string there.
        val notShowToday = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().time)
        Log.d("GSBannerActivity", "today not show: $notShowToday")

        AgreementPrefs.put(this, "gs_common_prefs", "IS_NOT_SHOW_TODAY", notShowToday)
      }
    }
  }

  private fun initViews() {
    rootView = findViewById(R.id.root_view)
    bannerViewPager = findViewById(R.id.banner_view)
    bannerViewPager?.setAdapter(BannerAdapter())
    bannerViewPager?.setLifecycleRegistry(lifecycle)
    bannerViewPager?.setOnPageClickListener { bannerView, position ->
      WebActivity.open(this, "", banners[position].linkUrl ?: "")
    }
    bannerViewPager?.create()

    val closeBtn = findViewById<View>(R.id.close_btn)
    closeBtn?.setOnClickListener {
      finish()
    }

    val closeBtn2 = findViewById<View>(R.id.close_btn)
    closeBtn2?.setOnClickListener {
      finish()
    }
  }

  override fun onLoadFailed(error: String) {
    dismissLoading()
    // An empty message, as sent when no usable banner came back, closes the screen without a
    // toast.
    if (error.isNotEmpty()) {
      AgreementDialog.toaster.show(this, error)
    }

    finish()
  }

  override fun onLoadSuccess(banners: List<BannerItem>) {
    dismissLoading()

    this.banners.clear()
    this.banners.addAll(banners)

    bannerViewPager?.refreshData(this.banners)
    rootView?.visibility = View.VISIBLE
  }
}
