/*
 * Reads the reset page's inputs on demand: the code trimmed and the password as typed, each null
 * when its view is absent from the layout; start puts the cursor in the code field.
 */
package com.torrora.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R

/** The reset page's fields: the e-mail code and the new password. */
class CodeHelper(activity: Activity, root: View) {
    private val codeInput: EditText? = root.findViewById(R.id.et_code)
    private val passwordInput: EditText? = root.findViewById(R.id.et_password)

    val newPassword: String? get() = passwordInput?.text?.toString()
    val code: String? get() = codeInput?.text?.toString()?.trim()

    fun start() {
        codeInput?.requestFocus()
    }
}
