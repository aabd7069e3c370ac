/*
 * Sends an email verification code and reports the result to an EmailView, using the same request
 * and safe-call view lookup as AccountPresenter.sendEmailCode. The class is abstract, so a
 * subclass supplies the concrete presenter.
 */
package com.torrora.login

import org.json.JSONObject

/**
 * Presenter for sending email codes only.
 */
abstract class EmailPresenter(view: EmailView) : BasePresenter<EmailPresenter.EmailView>(view) {

    interface EmailView {
        fun onCodeSent(email: String, type: Int)
        fun onCodeError(email: String, type: Int, message: String)
    }

    fun sendEmailCode(email: String, type: Int) {
        // email and type are echoed back so the view can match the result to its request.
        AccountApi.sendEmailCode(email, type, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                getView(this@EmailPresenter)?.onCodeSent(email, type)
            }

            override fun onFailed(error: ApiError) {
                getView(this@EmailPresenter)?.onCodeError(email, type, error.errorMessage)
            }
        })
    }

    companion object {
        internal fun getView(presenter: EmailPresenter): EmailView? {
            return presenter.view
        }
    }
}
