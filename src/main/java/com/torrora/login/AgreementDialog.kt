package com.torrora.login

import android.app.Activity
import android.content.Context
import android.widget.Toast

/** Shows the SDK's short messages as toasts; a new message replaces the one on screen. */
object AgreementDialog {
    val toaster = Toaster()

    class Toaster {
        private var current: Toast? = null

        /** An empty message only takes the current one away. */
        fun show(context: Context, message: String?) {
            current?.cancel()
            current = null
            if (!message.isNullOrEmpty()) {
                current = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).also { it.show() }
            }
        }
    }

    fun show(activity: Activity?, message: String?) {
        if (activity != null) toaster.show(activity, message)
    }

    fun show(activity: Activity?, resId: Int) {
        if (activity != null) toaster.show(activity, activity.getString(resId))
    }
}
