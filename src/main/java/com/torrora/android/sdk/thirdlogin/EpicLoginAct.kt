/*
 * Opens SignInStandInActivity for open type "33" on first creation. When its result returns, this
 * activity posts it on the default EventBus as a LoginMessageEvent carrying the id, token and
 * error extras, then finishes.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torrora.login.LoginMessageEvent
import com.torrora.stub.SignInStandInActivity
import org.greenrobot.eventbus.EventBus

/** Epic's sign-in page: its answer reaches HWLoginActivity as a LoginMessageEvent. */
class EpicLoginAct : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated activity does not start a second sign-in.
        if (savedInstanceState == null) SignInStandInActivity.start(this, "Epic", "33", 1106)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault().post(LoginMessageEvent("33", resultCode, data?.getStringExtra("id"),
            data?.getStringExtra("token"), data?.getStringExtra("error")))
        finish()
    }

    companion object {
        fun login(activity: Activity) = activity.startActivity(Intent(activity, EpicLoginAct::class.java))
    }
}
