/*
 * Two ways to show an OK dialog: MessageDialog, a fragment that keeps its message in its
 * arguments, and CommonDialog, a plain AlertDialog with a title that is shown at once.
 */
package com.torrora.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torrora.android.sdk.R

/** A message with an OK button; OK calls the listener, if one was given. */
class MessageDialog : DialogFragment() {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    /**
     * The message is read from the arguments that show fills in, so show must run before the
     * dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.gs_common_btn_ok) { _, _ -> listener?.onConfirm() }
            .create()

    /** The second argument is the message to show. */
    override fun show(manager: FragmentManager, tag: String?) {
        arguments = Bundle().apply { putString("message", tag) }
        // The fragment's real tag is always "MessageDialog", whatever text came in.
        super.show(manager, "MessageDialog")
    }

    fun showWithCallback(manager: FragmentManager, message: String, listener: OnConfirmListener) {
        // Set before show so that the OK button finds it.
        this.listener = listener
        show(manager, message)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessageDialog()
    }
}

object CommonDialog {
    fun show(activity: android.app.Activity, title: String, message: String, onConfirm: android.content.DialogInterface.OnClickListener?) {
        // A null onConfirm still gives an OK button, which just closes the dialog.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.gs_common_btn_ok, onConfirm).show()
    }
}
