/*
 * Binds an e-mail address to the current account through a form of e-mail, verification code and
 * password, with a presenter doing the network work and answering through the view callbacks. A
 * send tap goes through sendCode to presenter.sendCode, which answers with onSendCodeSuccess or
 * onSendCodeError. A submit tap goes to presenter.bindEmail, which answers with onBindSuccess or
 * onBindError. Each outcome records a status in LoginTypeManager: 1 on success, -1 on a bind error
 * and 0 on exit. The activity then closes through finishWithOK or finishWithFail.
 */
package com.torrora.android.sdk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.login.AgreementDialog
import com.torrora.login.ApiError
import com.torrora.login.BindEmailForm
import com.torrora.login.BindEmailPresenter
import com.torrora.login.ClickActionWrapper
import com.torrora.login.CommonDialog
import com.torrora.login.LoginTypeManager
import com.torrora.login.MessageDialog
import com.torrora.login.SdkCallbackRegistry

class BindEmailActivity : MvpBaseActivity<BindEmailPresenter>(), BindEmailPresenter.BindEmailView {
    /**
     * Built in initViews over the window's decor view and null before that, so every use goes
     * through ?.
     */
    private var form: BindEmailForm? = null

    override fun createPresenter(): BindEmailPresenter {
        return BindEmailPresenter(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_bind_email)
        initViews()
    }

    private fun initViews() {
        val rootView = window.decorView
        form = BindEmailForm(this, rootView)
        val codeLayout = findViewById<View>(R.id.ll_code)
        // With e-mail verification turned off in the product config, the code row is hidden and
        // focus moves from the e-mail field straight to the password field.
        if (LoginTypeManager.getInitData().productConfig.closeBdMailVerify) {
            codeLayout.visibility = View.GONE
            findViewById<View>(R.id.et_email).nextFocusForwardId = R.id.et_password
        }
        form?.setSubmitListener(ClickActionWrapper(View.OnClickListener{
            onSubmitClick(this, it)
        }))
        form?.setSendListener(ClickActionWrapper(View.OnClickListener{
            onSendClick(this, it)
        }))
        findViewById<View>(R.id.ib_exit).setOnClickListener {
            onExitClick(this, it)
        }
    }

    private fun sendCode() {
        val email = form?.email
        // An empty or null e-mail ends here with no request and no loading indicator.
        if (TextUtils.isEmpty(email)) return

        showLoading("")
        presenter.sendCode(email!!, 2)
    }

    override fun onSendCodeSuccess() {
        dismissLoading()

        // The form's countdown is started with 60 only after a successful send, not when the
        // button is tapped.
        form?.startCountdown(60)

        MessageDialog.newInstance().show(supportFragmentManager, getString(R.string.gs_common_msg_send_code_successful))
    }

    override fun onSendCodeError(error: ApiError) {
        dismissLoading()
        try {
            AgreementDialog.show(this, error.errorMessage)
            // This sits inside the try, so if the dialog throws, the reset is skipped and the
            // error is only printed.
            form?.reset()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindError(error: ApiError) {
        dismissLoading()
        try {
            // The status is set before the bind-failed listener runs, so a listener that reads it
            // sees -1.
            LoginTypeManager.setStatus(-1)
            SdkCallbackRegistry.getBindFailedListener()?.onFailed(error.code, error.errorMessage)
            // Code 40045 gets a fixed warning dialog built from string resources, and every other
            // code shows the server's errorMessage.
            if (error.code == 40045){
                CommonDialog.show(this, getString(R.string.gs_common_title_warning), getString(R.string.hw_accountCenter_email_band), null)
            } else {
                AgreementDialog.show(this, error.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBindSuccess() {
        dismissLoading()
        // finishWithOK is in finally, so the activity closes with an OK result even if setStatus
        // throws.
        AgreementDialog.show(this, getString(R.string.sdk_bind_success))
        try {
            LoginTypeManager.setStatus(1)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            finishWithOK()
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, BindEmailActivity::class.java)
            // The caller gets the outcome in onActivityResult under request code 507.
            activity.startActivityForResult(intent, 507)
        }

        private fun onSubmitClick(activity: BindEmailActivity, view: View) {
            val email = activity.form?.email
            // Each field is checked in turn. An empty one returns silently, with no loading
            // indicator and no request; the code only where the code row is shown.
            if (TextUtils.isEmpty(email)) return
            val code = activity.form?.code
            // The code is required only while verification is on, that is, while the code row is
            // visible.
            if (TextUtils.isEmpty(code) && !LoginTypeManager.getInitData().productConfig.closeBdMailVerify) return
            val pwd = activity.form?.password
            if (TextUtils.isEmpty(pwd)) return

            activity.showLoading(activity.getString(R.string.qg_msg_committing))
            activity.presenter.bindEmail(email!!, code!!, pwd!!)
        }

        private fun onSendClick(activity: BindEmailActivity, v: View) {
            activity.sendCode()
        }

        private fun onExitClick(activity: BindEmailActivity, view: View) {
            // Exit records status 0, unlike the 1 or -1 set by the bind callbacks, and closes with
            // a fail result.
            LoginTypeManager.setStatus(0)
            activity.finishWithFail()
        }
    }
}
