package com.torrora

import android.app.Activity
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.stub.SignInStandInActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignInTest : LoginPages() {
    /** Ways a result comes back: "result" (onActivityResult), "callback", "event" (Epic's relay). */
    private val ways = listOf(R.id.ll_google_login to "result", R.id.bottom_login_vk to "result",
        R.id.bottom_login_tiktok to "result", R.id.bottom_login_naver to "callback", R.id.bottom_login_epic to "event")

    /** Taps the provider's button, then signs in on the stand-in as [account] (null: cancels) and hands the answer back. */
    private fun signIn(a: HWLoginActivity, button: Int, way: String, account: String?) {
        click(a, button)
        val starter: Activity = if (way == "event") next<EpicLoginAct>(a) else a
        val standIn = next<SignInStandInActivity>(starter)
        if (account == null) standIn.cancelButton.performClick() else {
            standIn.accountInput.setText(account)
            standIn.signInButton.performClick()
        }
        if (way != "callback") shadowOf(starter).receiveResult(standIn.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
    }

    /** Each way signs in and records the provider's open type. */
    private fun logsIn(vararg types: String, way: (HWLoginActivity, String) -> Unit) {
        server.loginTypes = types.toList()
        init("NoAutoLogin" to "true")
        types.forEachIndexed { i, type ->
            val a = openLogin()
            way(a, type)
            until { a.isFinishing }
            assertEquals("login 1 player1000${i + 1}", calls[i + 1])
            assertEquals(type, last.lastOpenType)
        }
    }

    @Test
    fun activityResultLogsInAndTheFlagShowsTheProviderNextTime() {
        init("ShowLastLogin" to "true", "NoAutoLogin" to "true")
        val a = openLogin()
        assertEquals(View.GONE, a.findViewById<View>(R.id.flag_last_login_google).visibility)
        signIn(a, R.id.ll_google_login, "result", "alice")
        until { a.isFinishing }
        assertEquals("login 1 player10001", calls[1])
        assertEquals("8", last.lastOpenType)
        assertEquals(View.VISIBLE, openLogin().findViewById<View>(R.id.flag_last_login_google).visibility)
    }

    @Test
    fun vkAndTiktokAnswerWithTheirRequestCodes() = logsIn("14", "27") { a, type ->
        signIn(a, if (type == "14") R.id.bottom_login_vk else R.id.bottom_login_tiktok, "result", "bob")
    }

    @Test
    fun callbackProvidersLogIn() = logsIn("9") { a, _ -> signIn(a, R.id.bottom_login_naver, "callback", "carol") }

    @Test
    fun epicAnswersThroughTheLoginMessageEvent() = logsIn("33") { a, _ -> signIn(a, R.id.bottom_login_epic, "event", "dave") }

    private fun everyWayShows(account: String?, message: String) {
        server.loginTypes = listOf("8", "14", "27", "9", "33")
        init()
        val a = openLogin()
        for ((button, way) in ways) {
            ShadowToast.reset()
            signIn(a, button, way, account)
            until { toast != null }
            assertEquals(way, message, toast)
        }
        assertEquals(1, calls.size)
    }

    @Test
    fun cancelShowsLoginCancelled() = everyWayShows(null, "Login cancelled.")

    @Test
    fun errorShowsItsMessage() = everyWayShows("", "No account entered")
}
