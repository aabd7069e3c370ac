/*
 * Asks the host activity to mail a type 4 code to the trimmed address, ignoring an empty field.
 * Back, from the system or the exit button, pops the host's back stack and is always reported as
 * handled, even when the activity is not a ResetPasswordHost.
 */
package com.torrora.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.torrora.android.sdk.R

/** First step of a forgotten password: the e-mail gets a reset code (type 4). */
class ResetPasswordStartFragment : PageFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_resetpassword_start, container, false)
        val email = view.findViewById<EditText>(R.id.et_email)
        view.findViewById<View>(R.id.tv_submit).setOnClickListener {
            val address = email.text.toString().trim()
            if (!TextUtils.isEmpty(address)) (activity as? ResetPasswordHost)?.sendEmailCode(address, 4)
        }
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
        return view
    }

    override fun onBackPressed(): Boolean {
        (activity as? ResetPasswordHost)?.popFragmentBackStack()
        return true
    }
}
