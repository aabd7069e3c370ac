package com.torrora.login

import android.app.Activity
import androidx.fragment.app.FragmentActivity

object BackPressHelper {
    /** Gives back to the page on screen; true when the page handled it. */
    fun handleBack(activity: Activity): Boolean {
        val page = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.lastOrNull { it is PageFragment && it.isVisible } as PageFragment?
        return page?.onBackPressed() ?: false
    }
}
