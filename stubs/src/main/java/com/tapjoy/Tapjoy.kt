/*
 * STAND-IN for the Tapjoy SDK (an ad service, not served by the registry). connect() keeps what it
 * was given and answers the listener at once: success with an SDK key, failure without one.
 */
package com.tapjoy

import android.content.Context
import java.util.Hashtable

object Tapjoy {
    var sdkKey: String? = null
        private set
    var connectFlags: Hashtable<String, String>? = null
        private set

    fun connect(context: Context, sdkKey: String?, connectFlags: Hashtable<String, String>, listener: TJConnectListener): Boolean {
        this.sdkKey = sdkKey
        this.connectFlags = connectFlags
        if (sdkKey.isNullOrEmpty()) listener.onConnectFailure(-1, "no sdk key") else listener.onConnectSuccess()
        return true
    }
}

open class TJConnectListener {
    open fun onConnectSuccess() {}
    open fun onConnectFailure(code: Int, message: String?) {}
}
