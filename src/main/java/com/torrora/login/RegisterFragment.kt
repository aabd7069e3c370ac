/*
 * Lets a player create an e-mail account in two moves: the send button asks the host activity for
 * a code of type 1, and the submit button hands the four trimmed fields to the host's
 * registerAccount. A LoginEvent "send_code.success" then starts a 60-second countdown on the send
 * button. Back either pops to the login page or closes the activity, depending on setFromLogin.
 */
package com.torrora.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.torrora.android.sdk.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Registers an e-mail account: a code is sent to the e-mail, then the form creates the account. */
class RegisterFragment : BaseFragment() {
    private var fromLogin = false
    private var sendView: TextView? = null
    private var timer: CountDownTimer? = null

    fun setFromLogin(fromLogin: Boolean) {
        this.fromLogin = fromLogin
    }

    /**
     * Null when the activity is not a RegisterHost, in which case the taps do nothing.
     */
    private val host get() = activity as? RegisterHost

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_register, container, false)
        val email = view.findViewById<EditText>(R.id.et_email)
        val password = view.findViewById<EditText>(R.id.et_password)
        val confirm = view.findViewById<EditText>(R.id.et_password_confirm)
        val code = view.findViewById<EditText>(R.id.et_code)
        sendView = view.findViewById(R.id.tv_send_code)
        sendView?.setOnClickListener {
            val address = email.text.toString().trim()
            if (!TextUtils.isEmpty(address)) host?.sendEmailCode(address, 1)
        }
        view.findViewById<View>(R.id.bt_submit).setOnClickListener {
            val fields = listOf(email, password, confirm, code).map { it.text.toString().trim() }
            // Any empty field stops the submit with no message.
            if (fields.any { it.isEmpty() }) return@setOnClickListener
            // fields holds email, password, confirmation and code in that order; the two passwords
            // must match before the host is called.
            if (fields[1] != fields[2]) {
                AgreementDialog.show(activity, R.string.gs_register_msg_password_differ)
                return@setOnClickListener
            }
            host?.registerAccount(fields[0], fields[1], fields[2], fields[3])
        }
        view.findViewById<View>(R.id.ib_exit).setOnClickListener { onBackPressed() }
        return view
    }

    /** Back to the login page when it opened from there, else the login screen closes. */
    override fun onBackPressed(): Boolean {
        if (fromLogin) host?.popFragmentBackStack() else requireActivity().finish()
        // Always reports back as handled, so the activity does no default back of its own.
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        if ("send_code.success" == event.action) {
            AgreementDialog.show(activity, R.string.gs_common_msg_send_code_successful)
            sendView?.isEnabled = false
            // Ticks every second for 60 seconds; with 42300 ms left the button reads "42s", and it
            // stays disabled until onFinish restores it as a resend button.
            timer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    sendView?.text = "${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    sendView?.isEnabled = true
                    sendView?.setText(R.string.gs_common_btn_resend_code)
                }
            }.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer writes to the destroyed view.
        timer?.cancel()
    }

    companion object {
        fun newInstance() = RegisterFragment()
    }
}
