/*
 * A dialog fragment that gets the saved user name and token through its arguments, and a Callback
 * set directly on the instance by newInstance. The positive button passes the token to
 * onTokenReceived and the negative one calls showLoginFragment. After the host finishes the login
 * it calls notifyLoginSuccess, which closes the dialog and then asks for the guest-bind check.
 */
package com.torrora.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.torrora.android.sdk.R

/**
 * Asks the player to log in with the saved token: confirming hands the token to the host; switching
 * account sends none and shows the login page.
 */
class AutoLoginDialog : DialogFragment() {
    interface Callback {
        fun onTokenReceived(token: String)
        fun postGuestBindCheck()
        fun showLoginFragment()
    }

    private var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The player must pick one of the two buttons; back and taps outside do not close it.
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setMessage(getString(R.string.gs_login_msg_auto_login, requireArguments().getString("userName")))
            .setPositiveButton(R.string.gs_login_btn_login) { _, _ -> callback?.onTokenReceived(requireArguments().getString("token")!!) }
            .setNegativeButton(R.string.gs_login_btn_switch_account) { _, _ -> callback?.showLoginFragment() }
            .create()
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
