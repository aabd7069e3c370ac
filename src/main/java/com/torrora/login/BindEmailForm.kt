/*
 * Wraps the bind page's views, each looked up by id and allowed to be missing; the getters read
 * the trimmed e-mail and code and the untrimmed password each time they are called. startCountdown
 * disables the send button and shows the seconds left until the timer ends or reset is called;
 * reset cancels the timer and restores the button.
 */
package com.torrora.login

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.R

/** The bind page's fields and its send-code button, which counts down after a code was sent. */
class BindEmailForm(activity: Activity, root: View) {
    private val emailInput: EditText? = root.findViewById(R.id.et_email)
    private val codeInput: EditText? = root.findViewById(R.id.et_code)
    private val passwordInput: EditText? = root.findViewById(R.id.et_password)
    private val sendButton: TextView? = root.findViewById(R.id.tv_send_code)
    private val submitButton: View? = root.findViewById(R.id.bt_submit)
    private var timer: CountDownTimer? = null

    val email: String? get() = emailInput?.text?.toString()?.trim()
    val code: String? get() = codeInput?.text?.toString()?.trim()
    val password: String? get() = passwordInput?.text?.toString()

    fun setSubmitListener(listener: View.OnClickListener) {
        submitButton?.setOnClickListener(listener)
    }

    fun setSendListener(listener: View.OnClickListener) {
        sendButton?.setOnClickListener(listener)
    }

    fun startCountdown(seconds: Int) {
        sendButton?.isEnabled = false
        // For 60 seconds the timer runs 60000 ms and ticks every 1000 ms; whole seconds are
        // truncated, so the first tick shows "60s" or "59s".
        timer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                sendButton?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() = reset()
        }.start()
    }

    fun reset() {
        timer?.cancel()
        sendButton?.isEnabled = true
        sendButton?.setText(R.string.gs_common_btn_send_code)
    }
}
