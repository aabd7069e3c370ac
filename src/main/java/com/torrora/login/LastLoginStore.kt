/*
 * Reads and writes four values in its own prefs file through AgreementPrefs, using the SDK's
 * application-wide context rather than a caller's. With nothing saved, getLastLoginInfo returns
 * empty strings and false.
 */
package com.torrora.login

import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.innerbean.LastLoginInfo

/** The last successful login, kept in the prefs file qg_last_login for auto login and the last-login flag. */
object LastLoginStore {
    private const val FILE = "qg_last_login"

    fun getLastLoginInfo(): LastLoginInfo {
        val context = SDKImpl.getInstance().context
        return LastLoginInfo(
            AgreementPrefs[context, FILE, "userName", ""],
            AgreementPrefs[context, FILE, "authToken", ""],
            AgreementPrefs[context, FILE, "openType", ""],
            AgreementPrefs[context, FILE, "authLogin", false]
        )
    }

    /**
     * Each put opens its own editor and applies it separately.
     */
    fun save(userName: String, authToken: String, openType: String, authLogin: Boolean) {
        val context = SDKImpl.getInstance().context
        AgreementPrefs.put(context, FILE, "userName", userName)
        AgreementPrefs.put(context, FILE, "authToken", authToken)
        AgreementPrefs.put(context, FILE, "openType", openType)
        AgreementPrefs.put(context, FILE, "authLogin", authLogin)
    }
}
