/*
 * STAND-IN for AIHelp's customer-service SDK: the served version lacks
 * setOnAIHelpInitializedAsyncCallback and its init needs AIHelp's servers. init() keeps its
 * arguments and answers the registered callback: success when key, domain and app id are given.
 */
package net.aihelp.init

import android.content.Context

object AIHelpSupport {
    private var callback: ((Boolean, String?) -> Unit)? = null
    var appKey: String? = null
        private set
    var domain: String? = null
        private set
    var appId: String? = null
        private set

    fun setOnAIHelpInitializedAsyncCallback(callback: (Boolean, String?) -> Unit) {
        this.callback = callback
    }

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        this.appKey = appKey
        this.domain = domain
        this.appId = appId
        val ok = appKey.isNotEmpty() && domain.isNotEmpty() && appId.isNotEmpty()
        callback?.invoke(ok, if (ok) "initialized" else "missing app key, domain or app id")
    }
}
