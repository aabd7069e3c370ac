package com.torrora.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.torrora.stub.SignInStandInActivity

/*
 * The sign-in providers' helpers. Each starts the provider's sign-in (here the stand-in in stubs/)
 * and hands its answer to the login page's LoginResultListener: the provider's user id, and its
 * token in the accessToken slot, which the server checks.
 */

internal fun deliverSignIn(listener: LoginResultListener?, openType: String, resultCode: Int, data: Intent?) {
    when (resultCode) {
        Activity.RESULT_OK -> listener?.onLoginSuccess(data?.getStringExtra("id"), "", data?.getStringExtra("token"), "", openType)
        Activity.RESULT_CANCELED -> listener?.onLoginCancel(openType)
        else -> listener?.onLoginError(openType, data?.getStringExtra("error") ?: "")
    }
}

/** For providers whose SDK answers with a callback rather than an activity result. */
internal fun signInWithCallback(context: Context, provider: String, openType: String, listener: LoginResultListener?) =
    SignInStandInActivity.start(context, provider, openType) { resultCode, data ->
        deliverSignIn(listener, openType, resultCode, data)
    }

/** For providers that answer through onActivityResult with their own request code. */
open class ActivityResultLogin(private val provider: String, private val openType: String, private val requestCode: Int) {
    var listener: LoginResultListener? = null

    fun login(activity: Activity?) {
        activity?.let { SignInStandInActivity.start(it, provider, openType, requestCode) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) deliverSignIn(listener, openType, resultCode, data)
    }
}

class FacebookLoginHelper : ActivityResultLogin("Facebook", "6", 1101) {
    fun init(listener: LoginResultListener) {
        this.listener = listener
    }
}

class XLoginHelper : ActivityResultLogin("X", "10", 1103) {
    fun init(activity: Activity, listener: LoginResultListener) {
        this.listener = listener
    }
}

class LineLoginHelper : ActivityResultLogin("LINE", "11", 1104) {
    fun init(activity: Activity, listener: LoginResultListener) {
        this.listener = listener
    }
}

class NaverLoginHelper {
    private var listener: LoginResultListener? = null

    fun init(activity: Activity, listener: LoginResultListener) {
        this.listener = listener
    }

    fun login(activity: Activity?) {
        activity?.let { signInWithCallback(it, "Naver", "9", listener) }
    }
}

class TaptapLoginHelper {
    fun login(activity: Activity, listener: LoginResultListener) = signInWithCallback(activity, "TapTap", "21", listener)
}

object GoogleLoginHelper {
    private val google = ActivityResultLogin("Google", "8", 1102)

    fun login(activity: Activity, listener: LoginResultListener) {
        google.listener = listener
        google.login(activity)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        google.onActivityResult(requestCode, resultCode, data)
}

object PlayGameLoginHelper {
    fun login(activity: Activity, listener: LoginResultListener) = signInWithCallback(activity, "Play Games", "17", listener)
}

object QooLoginHelper {
    fun login(activity: Activity, listener: LoginResultListener) = signInWithCallback(activity, "QooApp", "24", listener)
}

object KakaoLoginHelper {
    fun login(context: Context, listener: LoginResultListener) = signInWithCallback(context, "Kakao", "31", listener)
}

object AppleLoginHelper {
    fun login(activity: FragmentActivity, listener: LoginResultListener) = signInWithCallback(activity, "Apple", "16", listener)
}

/** TikTok answers with request code 1024 and the extras Access_Token and Code_Verifier, read by LoginFragment. */
object TiktokLoginHelper {
    fun login(activity: Activity) = SignInStandInActivity.start(activity, "TikTok", "27", 1024)
}
