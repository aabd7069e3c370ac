/*
 * Maps a login type code to its provider, runs that provider's sign-in through
 * SignInStandInActivity and passes the returned token to AccountApi.bindOpen; every outcome except
 * a cancel ends in a message on the activity.
 */
package com.torrora.login

import android.app.Activity
import com.torrora.android.sdk.R
import com.torrora.stub.SignInStandInActivity
import org.json.JSONObject

object LoginRouter {
    /**
     * Login type codes to the provider name the sign-in screen shows; a code missing here, such as
     * "99", is passed on as the name itself.
     */
    private val providers = mapOf("6" to "Facebook", "8" to "Google", "9" to "Naver", "10" to "X", "11" to "LINE",
        "14" to "VK", "16" to "Apple", "17" to "Play Games", "21" to "TapTap", "27" to "TikTok", "31" to "Kakao")

    fun createLoginFragment(): BaseFragment = LoginFragment()

    fun createAlternateLoginFragment(): BaseFragment = LoginFragment()

    /**
     * Binds a provider's account to the logged-in player: a bound type is only reported; otherwise
     * the player signs in with the provider and the server binds that account.
     */
    fun route(activity: Activity, isBind: Boolean, loginOpenType: String) {
        if (isBind) {
            AgreementDialog.show(activity, R.string.sdk_already_bound)
            return
        }
        SignInStandInActivity.start(activity, providers[loginOpenType] ?: loginOpenType, loginOpenType) { resultCode, data ->
            if (resultCode == Activity.RESULT_CANCELED) return@start
            // A cancel has already returned silently; any other non-OK code shows the error extra,
            // or an empty message when that extra is missing.
            if (resultCode != Activity.RESULT_OK) return@start AgreementDialog.show(activity, data?.getStringExtra("error") ?: "")
            AccountApi.bindOpen(loginOpenType, data?.getStringExtra("token") ?: "", object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) = AgreementDialog.show(activity, R.string.sdk_bind_success)

                override fun onFailed(error: ApiError) = AgreementDialog.show(activity, error.errorMessage)
            })
        }
    }
}
