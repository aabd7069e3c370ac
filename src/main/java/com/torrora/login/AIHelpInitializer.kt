/*
 * Starts the AIHelp support SDK only when its class can be loaded at runtime. It registers the
 * completion callback before init, and that callback logs the result and stores it in initialized.
 */
package com.torrora.login

import android.content.Context
import android.util.Log
import net.aihelp.init.AIHelpSupport

object AIHelpInitializer {
    private var initialized = false

    fun init(context: Context, appKey: String, domain: String, appId: String) {
        try {
            // Any exception here, such as the class being absent, turns init into a no-op.
            Class.forName("net.aihelp.init.AIHelpSupport")
        } catch (e: Exception) {
            Log.d("GSAIHelpHelper", "not found AIHelpSupport")
            return
        }

        AIHelpSupport.setOnAIHelpInitializedAsyncCallback(::onInitCallback)
        AIHelpSupport.init(context, appKey, domain, appId)
    }

    private fun onInitCallback(success: Boolean, message: String?) {
        Log.d("GSAIHelpHelper", "$success $message")
        initialized = success
    }
}
