/*
 * onCreateView inflates the subclass's layout without attaching it, hands the root to bindViews,
 * then calls onReady. So onReady runs after every view is bound, and each subclass must also
 * handle back.
 */
package com.torrora.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A page built from getLayoutId: bindViews, then onReady. */
abstract class BaseSdkFragment : PageFragment() {
    abstract fun getLayoutId(): Int

    abstract fun bindViews(rootView: View)

    abstract fun onReady()

    abstract override fun onBackPressed(): Boolean

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container, false)
        bindViews(view)
        onReady()
        return view
    }
}
