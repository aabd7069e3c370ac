package com.torrora.login

import android.app.Activity
import android.view.Window

object ActivityHelper {
    /** The SDK's screens have no title bar. */
    fun setup(activity: Activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
