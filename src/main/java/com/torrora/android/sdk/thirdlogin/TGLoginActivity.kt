/*
 * Relays a sign-in for open type "32" through activity results. login starts this activity for a
 * result and it starts SignInStandInActivity. The result is copied back onto this activity before
 * it finishes. Whoever called login forwards its own onActivityResult to the companion's, which
 * passes only REQUEST results to deliverSignIn.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.login.LoginResultListener
import com.torrora.login.deliverSignIn
import com.torrora.stub.SignInStandInActivity

/** Telegram's sign-in page: it hands Telegram's answer back to the login page as its activity result. */
class TGLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated activity does not start a second sign-in.
        if (savedInstanceState == null) SignInStandInActivity.start(this, "Telegram", "32", REQUEST)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code and intent pass through unchanged, so the caller sees the sign-in's own
        // result.
        setResult(resultCode, data)
        finish()
    }

    companion object {
        private const val REQUEST = 1105

        fun login(activity: Activity) = activity.startActivityForResult(Intent(activity, TGLoginActivity::class.java), REQUEST)

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: LoginResultListener) {
            if (requestCode == REQUEST) deliverSignIn(listener, "32", resultCode, data)
        }
    }
}
