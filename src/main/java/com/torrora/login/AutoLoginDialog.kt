package com.torrora.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * Shown while the saved token logs in: it hands the token to the host at once and offers to switch
 * account instead.
 */
class AutoLoginDialog : DialogFragment() {
    interface Callback {
        fun onTokenReceived(token: String)
        fun postGuestBindCheck()
        fun showLoginFragment()
    }

    private var callback: Callback? = null
    private var tokenSent = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.gs_login_msg_auto_login, requireArguments().getString("userName")))
            .setNegativeButton(R.string.gs_login_btn_switch_account) { _, _ -> callback?.showLoginFragment() }
            .create()
    }

    override fun onStart() {
        super.onStart()
        if (!tokenSent) {
            tokenSent = true
            callback?.onTokenReceived(requireArguments().getString("token")!!)
        }
    }

    fun notifyLoginSuccess() {
        dismissAllowingStateLoss()
        callback?.postGuestBindCheck()
    }

    companion object {
        @JvmStatic
        fun newInstance(userName: String, token: String, callback: Callback) = AutoLoginDialog().apply {
            arguments = Bundle().apply {
                putString("userName", userName)
                putString("token", token)
            }
            this.callback = callback
        }
    }
}
