package com.torrora.login

import android.os.SystemClock
import android.view.View

/** Passes a click on, but not a second one within half a second. */
class ClickActionWrapper(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClick = -1000L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < 500) return
        lastClick = now
        listener.onClick(v)
    }
}
