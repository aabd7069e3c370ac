/*
 * Turns two AccountApi calls into callbacks on the view, each reporting either success or its
 * ApiError. Both go through the nullable view, so a result that arrives after detachView is
 * dropped.
 */
package com.torrora.login

import org.json.JSONObject

/** Sends the bind code and binds the e-mail to the logged-in player. */
class BindEmailPresenter(view: BindEmailView) : BasePresenter<BindEmailPresenter.BindEmailView>(view) {
    interface BindEmailView {
        fun onSendCodeSuccess()
        fun onSendCodeError(error: ApiError)
        fun onBindError(error: ApiError)
        fun onBindSuccess()
    }

    fun sendCode(email: String, type: Int) {
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onSendCodeSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onSendCodeError(error)
            }
        })
    }

    fun bindEmail(email: String, code: String, password: String) {
        // AccountApi.bindEmail takes the password before the code, the reverse of this method's
        // order.
        AccountApi.bindEmail(email, password, code, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view?.onBindSuccess()
            }

            override fun onFailed(error: ApiError) {
                view?.onBindError(error)
            }
        })
    }
}
