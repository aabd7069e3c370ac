/*
 * Keeps one non-cancelable ProgressDialog per activity in a WeakHashMap: show reuses it with a new
 * message, and dismiss drops it, so the next show builds a fresh one.
 */
package com.torrora.login

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/** One loading dialog per activity. */
@Suppress("DEPRECATION")
object LoadingController {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    fun show(activity: Activity, message: String?) {
        if (activity.isFinishing) return
        val dialog = dialogs.getOrPut(activity) { ProgressDialog(activity).apply { setCancelable(false) } }
        dialog.setMessage(message)
        dialog.show()
    }

    fun dismiss(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
