/*
 * Shows the password reset screen, where the user enters a verification code and a new password
 * for the account given by setAccount. Submit and resend requests go to the hosting activity
 * through a weak ResetPasswordHost reference captured in onAttach. The resend button is locked by
 * a 60-second countdown that starts when the view is built and again on every resend. onStop,
 * onDestroy and back navigation cancel the countdown, and onStop also restores the button to its
 * clickable state.
 */
package com.torrora.login

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import java.lang.ref.WeakReference

/**
 * 重置密码
 */
class ResetPasswordFragment : BaseFragment() {
    /**
     * Must be set through setAccount before the view is used. Otherwise the empty string is passed
     * to the host.
     */
    private var account = ""
    /**
     * Created in bindViews. onStart calls start on it, so it exists only after the view has been
     * created.
     */
    private var codeHelper: CodeHelper? = null
    private var resendView: TextView? = null
    /**
     * Points to the most recently started countdown, and every cancel call acts on that one.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * Set only when the host implements ResetPasswordHost. Without one, submit and resend do nothing.
     */
    private var listener: WeakReference<ResetPasswordHost>? = null

    fun setAccount(account: String) {
        this.account = account
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ResetPasswordHost leaves listener null.
        if (context is ResetPasswordHost) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.hw_fragment_resetpassword_reset, container, false)
        bindViews(root)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (resendTimer != null) {
            resendTimer!!.cancel()
        }
    }

    override fun onStart() {
        super.onStart()
        codeHelper?.start()
    }

    override fun onStop() {
        super.onStop()
        if (resendTimer != null) {
            resendTimer!!.cancel()
        }
        // After onStop the resend button is usable right away. onStart does not restart the
        // countdown.
        resendView?.text =
            SDKImpl.getInstance().context.getString(R.string.gs_common_btn_resend_code)
        resendView?.isClickable = true
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
    }

    private fun bindViews(root: View) {
        val submitView = root.findViewById<TextView>(R.id.tv_submit)
        resendView = root.findViewById(R.id.tv_code_resend)
        codeHelper = CodeHelper(requireActivity(), root)
        val exitView = root.findViewById<View>(R.id.ib_exit)

        exitView?.setOnClickListener { onBackPressed() }
        submitView?.setOnClickListener {
            val newPassword = codeHelper?.newPassword ?: ""
            val code =
                codeHelper?.code ?: ""
            // The reset request is sent only when both fields are non-empty. If either is blank,
            // the tap does nothing.
            if ("" != newPassword && "" != code) {
                listener?.get()?.resetPassword(account, newPassword, code)
            }
        }
        resendView?.setOnClickListener {
            // The code request goes out before the countdown restarts.
            listener?.get()?.sendEmailCode(account, 4)
            startCountdown()
        }
        // The countdown starts as soon as the view is built, so the resend button first appears
        // locked.
        startCountdown()
        val logoView = root.findViewById<View>(R.id.iv_login_logo)
        val titleView = root.findViewById<View>(R.id.tv_title)
        // Exactly one of the logo and the title is visible, depending on useLogo.
        logoView?.visibility = if (ConfigManager.getInstance().useLogo) View.VISIBLE else View.GONE
        titleView?.visibility = if (!ConfigManager.getInstance().useLogo) View.VISIBLE else View.GONE
    }

    private fun startCountdown() {
        resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_unclickable)
        // Runs for 60000 ms with a tick every 1000 ms. For example, 42500 ms remaining shows "42s"
        // because the division is integer.
        resendTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                resendView?.text = SDKImpl.getInstance()
                    .context.getString(R.string.gs_common_btn_resend_code)
                resendView?.isClickable = true
                resendView?.setBackgroundResource(R.drawable.hw_button_send_bg_selector)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Clickability is turned off on each tick, while the locked background is set once
                // in startCountdown.
                resendView?.isClickable = false
                resendView?.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }
        resendTimer!!.start()
    }

    /**
     * Asks the host to pop its back stack, cancels the countdown, and returns true to mark the
     * back press as handled.
     */
    override fun onBackPressed(): Boolean {
        listener?.get()?.popFragmentBackStack()
        if (resendTimer != null) {
            resendTimer!!.cancel()
        }
        return true
    }
}
