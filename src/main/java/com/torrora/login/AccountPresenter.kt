/*
 * Runs the account flows (auth token, session, password, third-party, email code, email binding,
 * invite code and password reset), each by calling AccountApi or HttpClient with a callback that
 * reports to the AccountView. The auth-token, session, password, third-party and bind flows also
 * log start, success and failure through LoginTracker. Third-party and bind results are handled by
 * ThirdPartyLoginCallback and SaveAccountCallback, which reach the view through the companion
 * getView. Because every view call is a safe call, a result that arrives after the view is gone is
 * dropped.
 */
package com.torrora.login

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 统一的登录认证 Presenter，包含 password / 第三方 / 邮箱绑定 / 邀请码激活 / 忘记密码 等操作。
 */
class AccountPresenter(view: AccountView) : BasePresenter<AccountPresenter.AccountView>(view) {

    /**
     * The presenter reports into these callbacks. onAuthError is used only by the auth-token flow
     * and the code callbacks only by sendEmailCode. onFailure serves the other failing flows
     * except invite-code activation.
     */
    interface AccountView {
        fun onSuccess()
        fun onFailure(message: String)
        fun onCodeSent(email: String, type: Int)
        fun onCodeError(email: String, type: Int, message: String)
        fun onAuthError(message: String)
    }

    /**
     * 使用 authToken 进行登录认证。
     */
    fun loginWithAuthToken(authToken: String) {
        // The start is tracked before the request, so each success or failure event that follows
        // has a matching start.
        LoginTracker.trackAuthStart()
        AccountApi.authLogin(authToken, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginTracker.trackAuthSuccess()
                getView(this@AccountPresenter)?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.trackAuthFailed(error.errorMessage)
                // Auth-token failures go to onAuthError, not onFailure, so the view can treat them
                // apart from other login errors.
                getView(this@AccountPresenter)?.onAuthError(error.errorMessage)
            }
        })
    }

    fun loginWithSession() {
        LoginTracker.trackSessionStart()
        AccountApi.sessionLogin(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginTracker.trackSessionSuccess()
                getView(this@AccountPresenter)?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.trackSessionFailed(error.errorMessage)
                getView(this@AccountPresenter)?.onFailure(error.errorMessage)
            }
        })
    }

    fun loginWithOpenId(
        openType: String,
        userOpenId: String,
        token: String?,
        accessToken: String,
        appToken: String
    ) {
        // Only the start is tracked here; ThirdPartyLoginCallback tracks the outcome under the
        // same openType. The nullable token is passed through unchanged.
        LoginTracker.trackOpenLoginStart(openType)
        AccountApi.openLogin(openType, userOpenId, token, accessToken, appToken,
            ThirdPartyLoginCallback(openType, this))
    }

    fun activateInviteCode(code: String) {
        val map = HashMap<String, String>()
        map["activeCode"] = code
        // With no current user, uid is sent as an empty string; the request still goes out.
        map["uid"] = LoginTypeManager.getUser()?.uid ?: ""
        HttpClient.post("/v1/auth/activePlayer", map, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView(this@AccountPresenter)?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                // Activation failure never reaches the view; it goes out as a LoginEvent with this
                // action key, so only EventBus subscribers see it.
                EventBus.getDefault().post(LoginEvent("action.active_invite_code", error.errorMessage))
            }
        })
    }

    fun loginWithPassword(account: String, password: String) {
        LoginTracker.trackPasswordStart()
        AccountApi.passwordLogin(account, password, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                LoginTracker.trackPasswordSuccess()
                getView(this@AccountPresenter)?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                LoginTracker.trackPasswordFailed(error.errorMessage)
                getView(this@AccountPresenter)?.onFailure(error.errorMessage)
            }
        })
    }

    fun sendEmailCode(email: String, type: Int) {
        // email and type are captured and echoed back, so the view can tell which request a result
        // belongs to.
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView(this@AccountPresenter)?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                getView(this@AccountPresenter)?.onCodeError(email, type, error.errorMessage)
            }
        })
    }

    fun bindEmailAccount(email: String, password: String, emailCode: String?, accountToSave: String?) {
        LoginTracker.trackBindStart()
        // SaveAccountCallback stores accountToSave only after a successful bind.
        AccountApi.bindEmail(email, password, emailCode, SaveAccountCallback(accountToSave, this))
    }

    fun resetPassword(email: String, verifyNumber: String, newPassword: String) {
        // Unlike the login flows, the reset is not tracked.
        AccountApi.resetPassword(email, verifyNumber, newPassword, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView(this@AccountPresenter)?.onSuccess()
            }

            override fun onFailed(error: ApiError) {
                getView(this@AccountPresenter)?.onFailure(error.errorMessage)
            }
        })
    }

    companion object {
        /** The view, or null once its activity is gone. */
        internal fun getView(presenter: AccountPresenter): AccountView? {
            return presenter.view
        }
    }
}
