/*
 * Shows a welcome message built from the userName argument and dismisses itself 1.5 seconds after
 * it starts; the pending dismiss is dropped on any dismissal, and only then is the caller's
 * listener told.
 */
package com.torrora.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/** "Welcome, <user>": it closes by itself after a moment, and the dismiss listener hears it. */
class LoginSuccessDialog : DialogFragment() {
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        onDismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.gs_login_msg_welcome, requireArguments().getString("userName")))
            .create()

    override fun onStart() {
        super.onStart()
        // Posted on every start; dismissAllowingStateLoss lets it fire even after the activity has
        // saved its state.
        handler.postDelayed({ dismissAllowingStateLoss() }, 1500)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the timer so that a dismissal by the user does not leave a second dismiss queued.
        handler.removeCallbacksAndMessages(null)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        @JvmStatic
        fun newInstance(userName: String) = LoginSuccessDialog().apply {
            arguments = Bundle().apply { putString("userName", userName) }
        }
    }
}
