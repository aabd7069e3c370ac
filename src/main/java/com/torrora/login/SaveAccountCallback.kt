/*
 * Handles the email-bind result for AccountPresenter: it tracks success or failure and then tells
 * the presenter's view. On success it first saves the given account.
 */
package com.torrora.login

import android.text.TextUtils
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject

class SaveAccountCallback(
    private val accountToSave: String?,
    private val presenter: AccountPresenter
) : ResultCallback<JSONObject> {
    override fun onSuccess(result: JSONObject) {
        LoginTracker.trackBindSuccess()
        // A null or empty account skips the save, and the view is still told of success.
        if (!TextUtils.isEmpty(accountToSave)) {
            AgreementPrefs.saveAccount(SDKImpl.getInstance().context, accountToSave!!)
        }
        AccountPresenter.getView(presenter)?.onSuccess()
    }

    override fun onFailed(error: ApiError) {
        LoginTracker.trackBindFailed(error.errorMessage)
        AccountPresenter.getView(presenter)?.onFailure(error.errorMessage)
    }
}
