/*
 * Changes the user's password from an old-password and a new-password field, both checked locally
 * before the presenter is called. Each field gets the PasswordFilters filter and a 20-character
 * cap, and each has an eye icon that switches its text between shown and masked. Submit hands both
 * strings to presenter.changePassword, which answers through onChangePasswordSuccess or onError.
 * The click handlers are companion functions that take the activity and read the view fields set
 * in initViews, so initViews must run before any click can arrive.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.login.AgreementDialog
import com.torrora.login.MessageDialog
import com.torrora.login.PasswordFilters
import com.torrora.login.PasswordPresenter
import com.torrora.login.PasswordValidator

class ChangePwdActivity : MvpBaseActivity<PasswordPresenter>(), PasswordPresenter.PasswordView {
    /**
     * These are filled in initViews after setContentView and stay nullable, so every access goes
     * through ?.
     */
    private var newPwdInput: EditText? = null
    private var oldPwdInput: EditText? = null
    private var submitButton: TextView? = null
    private var newPwdEyeIcon: ImageView? = null
    private var oldPwdEyeIcon: ImageView? = null

    override fun createPresenter(): PasswordPresenter {
        return PasswordPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    fun initViews() {
        newPwdInput = findViewById(R.id.et_new_pw)
        oldPwdInput = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newPwdEyeIcon = findViewById(R.id.iv_password_eye_new)
        oldPwdEyeIcon = findViewById(R.id.iv_password_eye_old)

        newPwdEyeIcon?.setOnClickListener {
            toggleNewPwdVisibility(this, it)
        }

        oldPwdEyeIcon?.setOnClickListener {
            toggleOldPwdVisibility(this, it)
        }

        submitButton?.isClickable = false
        submitButton?.setOnClickListener {
            onSubmitClick(this, it)
        }


        // Input filters run in array order, so the PasswordFilters filter sees each edit first and
        // the length filter then caps the field at 20 characters.
        newPwdInput?.filters = arrayOf(PasswordFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        oldPwdInput?.filters = arrayOf(PasswordFilters.noChineseFilter(), InputFilter.LengthFilter(20))

        findViewById<View>(R.id.ib_exit)?.setOnClickListener {
            onBackClick(this, it)
        }
    }

    override fun onChangePasswordSuccess() {
        dismissLoading()

        // The activity finishes only when the user confirms the dialog. The login flow is then
        // opened with this activity as the context.
        MessageDialog.newInstance().showWithCallback(supportFragmentManager, getString(R.string.gs_common_msg_success), object : MessageDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
                SDKImpl.getInstance().openLogin(this@ChangePwdActivity)
            }
        })
    }

    override fun onError(msg: String) {
        dismissLoading()
        // Clears the loading indicator first, then shows the presenter's message unchanged.
        AgreementDialog.show(this, msg)
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, ChangePwdActivity::class.java)
            // Started with plain startActivity, so the caller gets no result back.
            activity.startActivity(intent)
        }

        private fun toggleNewPwdVisibility(activity: ChangePwdActivity, view: View) {
            // The check compares against the shared singleton by identity. Any other method,
            // including null, counts as masked, so a tap in that state reveals the text.
            if (activity.newPwdInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                activity.newPwdInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Setting a transformation method reapplies the text, so the cursor is put back at
                // the end: the text length, or 0 when there is no field.
                activity.newPwdInput?.setSelection(activity.newPwdInput?.text?.length ?: 0)
                activity.newPwdEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                activity.newPwdInput?.transformationMethod = PasswordTransformationMethod.getInstance()
                activity.newPwdInput?.setSelection(activity.newPwdInput?.text?.length ?: 0)
                activity.newPwdEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        private fun toggleOldPwdVisibility(activity: ChangePwdActivity, view: View) {
            // Mirrors the new-password toggle, using the old-password field and its own icon.
            if (activity.oldPwdInput?.transformationMethod !== HideReturnsTransformationMethod.getInstance()) {
                activity.oldPwdInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                activity.oldPwdInput?.setSelection(activity.oldPwdInput?.text?.length ?: 0)
                activity.oldPwdEyeIcon?.setImageResource(R.drawable.hw_eye_open)
            } else {
                activity.oldPwdInput?.transformationMethod = PasswordTransformationMethod.getInstance()
                activity.oldPwdInput?.setSelection(activity.oldPwdInput?.text?.length ?: 0)
                activity.oldPwdEyeIcon?.setImageResource(R.drawable.hw_eye_close)
            }
        }

        private fun onBackClick(activity: ChangePwdActivity, view: View) {
            activity.finish()
        }

        private fun onSubmitClick(activity: ChangePwdActivity, view: View) {
            val newPwd = activity.newPwdInput?.text.toString()
            val oldPwd = activity.oldPwdInput?.text.toString()

            // Both strings must pass PasswordValidator. If either fails, one shared
            // invalid-password message appears and nothing is sent.
            if (!PasswordValidator.isValid(oldPwd) || !PasswordValidator.isValid(newPwd)) {
                AgreementDialog.show(activity, R.string.gs_common_error_password_invalid)
                return
            }
            // Identical passwords, for example "abc123" in both fields, are rejected here before
            // any request is made.
            if (newPwd == oldPwd) {
                AgreementDialog.show(activity, R.string.hw_changePassword_can_not_equal)
                return
            }

            // The loading indicator has empty text and is dismissed by whichever presenter
            // callback arrives.
            activity.showLoading("")
            activity.presenter.changePassword(oldPwd, newPwd)
        }
    }
}
