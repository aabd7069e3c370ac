/*
 * Decides which bind screen to open for a login open type. bindCheck reads the current binding
 * state for that type and then passes it to openBindPage, which sends email ("13") to the email
 * change or bind screens and every other type to LoginRouter.
 */
package com.torrora.login

import android.app.Activity
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

object BindChecker {

    fun bindCheck(loginOpenType: String) {
        val bindInfo = LoginTypeManager.bindInfo()
        // An open type outside this table returns at once and opens no page.
        val isBind = when (loginOpenType) {
            "17" -> bindInfo.isBindPlay
            "16" -> bindInfo.isBindApple
            "11" -> bindInfo.isBindLine
            "10" -> bindInfo.isBindTwitter
            "9" -> bindInfo.isBindNaver
            "8" -> bindInfo.isBindGoogle
            "6" -> bindInfo.isBindFacebook
            "14" -> bindInfo.isBindVk
            "13" -> bindInfo.isBindEmail
            "31" -> bindInfo.isBindKaKao
            "27" -> bindInfo.isBindTikTok
            "21" -> bindInfo.isBindTapTap
            else -> return
        }
        // The page is opened on whatever activity the SDK reports as topmost, not on a
        // caller-supplied one.
        openBindPage(SDKImpl.getInstance().topActivity(), isBind, loginOpenType)
    }

    // 邮箱类型单独处理，其余类型交给 LoginRouter
    fun openBindPage(activity: Activity, isBind: Boolean, loginOpenType: String) {
        if ("13" == loginOpenType) {
            // Already bound goes to the first step of changing the email; not bound starts the
            // bind screen.
            if (isBind) {
                SDKImpl.getInstance().openEmailChange(EmailBindChangeActivity.STEP_ONE)
            } else {
                BindEmailActivity.start(activity)
            }
        } else {
            LoginRouter.route(activity, isBind, loginOpenType)
        }
    }
}
