/*
 * Handles a third-party login result: it tracks the outcome under its openType, then calls
 * onSuccess or onFailure on the presenter's view.
 */
package com.torrora.login

import org.json.JSONObject

class ThirdPartyLoginCallback(
    private val openType: String,
    private val presenter: AccountPresenter
) : ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        LoginTracker.trackThirdPartySuccess(openType)
        AccountPresenter.getView(presenter)?.onSuccess()
    }

    override fun onFailed(error: ApiError) {
        LoginTracker.trackThirdPartyFailed(openType, error.errorMessage)
        AccountPresenter.getView(presenter)?.onFailure(error.errorMessage)
    }
}
