package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import com.torrora.stub.SignInStandInActivity

/** VK's sign-in answers LoginFragment with request code 1211 and the extras uid (Long) and token. */
object VKLoginHelper {
    fun login(activity: Activity) = SignInStandInActivity.start(activity, "VK", "14", 1211)
}
