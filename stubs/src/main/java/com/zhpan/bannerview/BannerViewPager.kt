/*
 * STAND-IN for com.zhpan.bannerview (BannerViewPager, not served by the registry): a small pager
 * that shows one of the adapter's pages at a time, moves on by itself every few seconds while its
 * lifecycle is resumed, and reports clicks on a page.
 */
package com.zhpan.bannerview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class BaseBannerAdapter<T> {
    abstract fun createPage(parent: ViewGroup, data: T, position: Int): View
}

/**
 * Pages switch only by toggling View visibility inside a FrameLayout, with no swiping, unlike the
 * library's BannerViewPager, which pages through a ViewPager2.
 */
class BannerViewPager<T>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adapter: BaseBannerAdapter<T>? = null
    private var clickListener: ((View, Int) -> Unit)? = null
    private val pages = ArrayList<View>()
    private val handler = Handler(Looper.getMainLooper())
    private val next = object : Runnable {
        override fun run() {
            if (pages.isNotEmpty()) setCurrentItem((currentItem + 1) % pages.size)
            handler.postDelayed(this, 3000)
        }
    }
    var currentItem = 0
        private set

    fun setAdapter(adapter: BaseBannerAdapter<T>) = apply { this.adapter = adapter }

    fun setOnPageClickListener(listener: (View, Int) -> Unit) = apply { clickListener = listener }

    fun setLifecycleRegistry(lifecycle: Lifecycle) = apply {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                handler.postDelayed(next, 3000)
            }

            override fun onPause(owner: LifecycleOwner) = handler.removeCallbacks(next)
        })
    }

    fun create() = apply { refreshData(emptyList()) }

    fun refreshData(list: List<T>) {
        removeAllViews()
        pages.clear()
        list.forEachIndexed { position, item ->
            val page = adapter!!.createPage(this, item, position)
            page.setOnClickListener { clickListener?.invoke(it, position) }
            pages.add(page)
            addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        setCurrentItem(0)
    }

    fun setCurrentItem(item: Int) {
        currentItem = item
        pages.forEachIndexed { index, page -> page.visibility = if (index == item) View.VISIBLE else View.GONE }
    }
}
