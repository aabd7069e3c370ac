/*
 * Builds the email and password login screen: it inflates the layout, binds its widgets, hides the
 * email form when InitData.showEmailLogin is off and applies the terms-agreement state. Register,
 * forgot-password and login clicks first pass through checkAgreed, which shows a dialog and stops
 * them while the agreement box is unchecked. Otherwise they hand off to the fragment's callback.
 * The agreement choice is saved in AgreementPrefs, and the form helper is stopped in onStop.
 */
package com.torrora.login

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity

class EmailLoginFragment : BaseFragment() {
    private var logoView: ImageView? = null
    private var titleView: TextView? = null
    private var forgotView: TextView? = null
    private var registerView: TextView? = null
    private var loginButton: TextView? = null
    private var emailPasswordLayout: LinearLayout? = null
    private var forgotRegisterLayout: LinearLayout? = null
    private var clauseContent: TextView? = null
    private var agreeCheckBox: CheckBox? = null
    private var agreementLayout: LinearLayout? = null
    /**
     * The form helper that supplies the entered account and password; it is created in bindViews.
     */
    private var inputHelper: EmailLoginForm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("GSLoginFragment", "onCreateView")
        val view = inflater.inflate(R.layout.hw_fragment_email_login, container, false)
        // bindViews must run first, because setupListeners and setupAgreement read the fields it
        // fills.
        bindViews(view)
        setupListeners()
        setupAgreement()
        return view
    }

    private fun bindViews(view: View) {
        // 初始化 EmailLoginForm
        inputHelper = EmailLoginForm(requireActivity(), view)
        logoView = view.findViewById(R.id.iv_login_logo)
        titleView = view.findViewById(R.id.tv_title)
        forgotView = view.findViewById(R.id.tv_forgot)
        registerView = view.findViewById(R.id.tv_register)
        loginButton = view.findViewById(R.id.btn_login)
        emailPasswordLayout = view.findViewById(R.id.email_password_layout)
        forgotRegisterLayout = view.findViewById(R.id.ll_forgot_regist)
        clauseContent = view.findViewById(R.id.tv_clause_content)
        agreeCheckBox = view.findViewById(R.id.cb_agree)
        agreementLayout = view.findViewById(R.id.ll_agreement)
        view.findViewById<View?>(R.id.ib_exit)?.setOnClickListener { v: View? -> this.onExitClick(v) }
        // getIdentifier returns 0 when no drawable has this name, and the layout's own background
        // is then kept.
        val loginBackground = getResources().getIdentifier(
            "bg_login_hw",
            "drawable",
            requireActivity().getPackageName()
        )
        if (loginBackground != 0) {
            view.findViewById<FrameLayout?>(R.id.frame_login)?.setBackgroundResource(loginBackground)
        }
        // With email login off, only the agreement and exit controls stay visible.
        if (!InitData.showEmailLogin) {
            if (emailPasswordLayout != null) {
                emailPasswordLayout!!.visibility = View.GONE
            }
            if (forgotRegisterLayout != null) {
                forgotRegisterLayout!!.visibility = View.GONE
            }
            if (loginButton != null) {
                loginButton!!.visibility = View.GONE
            }
            val automaticBackground = getResources().getIdentifier(
                "bg_automatic_hw",
                "drawable",
                requireActivity().getPackageName()
            )
            // bg_automatic_hw, when present, replaces the bg_login_hw background set above.
            if (automaticBackground != 0) {
                view.findViewById<FrameLayout?>(R.id.frame_login)?.setBackgroundResource(automaticBackground)
            }
        }
        // The logo and the title are exclusive: useLogo shows exactly one of them.
        logoView?.setVisibility(if (ConfigManager.getInstance().useLogo) View.VISIBLE else View.GONE)
        titleView?.setVisibility(if (ConfigManager.getInstance().useLogo) View.GONE else View.VISIBLE)
    }

    private fun setupListeners() {
        if (forgotView != null) {
            forgotView!!.setOnClickListener { v: View? -> this.onForgotClick(v) }
        }
        if (registerView != null) {
            registerView!!.setOnClickListener { v: View? -> this.onRegisterClick(v) }
        }
        if (loginButton != null) {
            loginButton!!.setOnClickListener(ClickActionWrapper { v: View? ->
                this.onLoginClick(
                    v
                )
            })
        }

        val clickAlphaTouch = View.OnTouchListener { v: View, event: MotionEvent ->
            onTouchAlpha(v, event)
        }
    }

    private fun setupAgreement() {
        AccountApi.loadConfig()
        if (SDKImpl.getInstance().getSdkConfig().showLoginServicesAndPrivacyPolicy()) {
            if (agreementLayout != null) {
                agreementLayout!!.visibility = View.VISIBLE
            }
            ClauseTextHelper.setClauseText(requireActivity(), clauseContent)
            if (agreeCheckBox != null) {
                // The box is restored from the saved choice when the agreement is shown.
                agreeCheckBox!!.setChecked(AgreementPrefs.isAgreed(requireContext()))
            }
        } else {
            if (agreementLayout != null) {
                agreementLayout!!.visibility = View.GONE
            }
            if (agreeCheckBox != null) {
                // When the agreement is hidden, the box is forced on so checkAgreed never blocks
                // an action.
                agreeCheckBox!!.setChecked(true)
            }
        }
        if (agreeCheckBox != null) {
            // The listener is attached after the initial setChecked, so restoring the state does
            // not write it back to AgreementPrefs.
            agreeCheckBox!!.setOnCheckedChangeListener { compound: CompoundButton?, isChecked: Boolean ->
                this.onAgreeChanged(
                    compound,
                    isChecked
                )
            }
        }
    }

    /**
     * Returns true, and shows the agreement dialog, when the box exists and is unchecked; callers
     * treat true as "stop". A missing box counts as agreed.
     */
    private fun checkAgreed(): Boolean {
        if (agreeCheckBox != null && !agreeCheckBox!!.isChecked) {
            AgreementDialog.show(
                getActivity(),
                SDKImpl.getInstance().context.getString(R.string.sdk_agreement_content3)
            )
            return true
        }
        return false
    }

    private fun onRegisterClick(view: View?) {
        if (checkAgreed()) {
            return
        }
        callback?.showRegisterView()
    }

    private fun onForgotClick(view: View?) {
        if (checkAgreed()) {
            return
        }
        callback?.showResetFirstStep()
    }

    private fun onAgreeChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        AgreementPrefs.setAgreed(requireContext(), isChecked)
    }

    private fun onLoginClick(view: View?) {
        if (checkAgreed()) {
            return
        }
        val username = if (inputHelper != null) inputHelper!!.getAccount() else null
        val password = if (inputHelper != null) inputHelper!!.getPassword() else null
        // An empty account or password returns silently. Past this check the !! below cannot fail,
        // because isEmpty also covers null.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return
        }
        val callback = this.callback
        if (callback != null) {
            // The open type is recorded before the login call starts.
            HWLoginActivity.chosenOpenType = "13"
            callback.loginWithAccount(username!!, password!!)
        }
    }

    private fun onExitClick(view: View?) {
        onBackPressed()
    }

    /**
     * Dims the view to 0.6 alpha on press and restores it on release or cancel. It returns false
     * so the touch is not consumed and click handling still runs.
     */
    private fun onTouchAlpha(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.getAction()) {
            MotionEvent.ACTION_DOWN -> view.setAlpha(0.6f)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> view.setAlpha(1.0f)
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        if ("action.login_failed" == event.action) {
        }
    }

    override fun onStop() {
        Log.d("GSLoginFragment", "onStop")
        if (inputHelper != null) {
            // The form helper is stopped before the fragment's own onStop.
            inputHelper!!.onStop()
        }
        super.onStop()
    }

    override fun onBackPressed(): Boolean {
        // Pops this fragment off the back stack and always reports the back press as handled; the
        // exit button reuses it.
        if (fragmentManager != null) {
            fragmentManager?.popBackStack()
        }
        return true
    }

    companion object {
    }
}
