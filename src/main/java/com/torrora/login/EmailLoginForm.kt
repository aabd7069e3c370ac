package com.torrora.login

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.torrora.android.sdk.R

/** The account and password fields of a login page; the account saved at the last register is filled in. */
class EmailLoginForm(private val activity: Activity, view: View) {
    private val accountInput: EditText? = view.findViewById(R.id.et_account)
    private val passwordInput: EditText? = view.findViewById(R.id.et_password)

    init {
        accountInput?.setText(AgreementPrefs.getAccount(activity))
    }

    fun getAccount(): String? = accountInput?.text?.toString()?.trim()

    fun getPassword(): String? = passwordInput?.text?.toString()

    /** Hides the keyboard when the page stops. */
    fun onStop() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(passwordInput?.windowToken, 0)
    }
}
