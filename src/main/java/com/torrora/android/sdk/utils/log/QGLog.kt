/*
 * Passes the SDK's debug messages unchanged to Android's logcat under the caller's tag.
 */
package com.torrora.android.sdk.utils.log

import android.util.Log

object QGLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
