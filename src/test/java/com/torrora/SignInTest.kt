package com.torrora

import android.app.Activity
import android.view.View
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.stub.SignInStandInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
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
        // Robolectric does not deliver a finished activity's result by itself, so the result is
        // passed to the starter here. Callback providers are skipped because finishWith already
        // invoked their callback.
        if (way != "callback") shadowOf(starter).receiveResult(standIn.intent, shadowOf(standIn).resultCode, shadowOf(standIn).resultIntent)
    }

    /** Each way signs in and records the provider's open type. */
    private fun logsIn(vararg types: String, way: (HWLoginActivity, String) -> Unit) {
        // Set before init so the server's init answer lists exactly these open types.
        server.loginTypes = types.toList()
        init("NoAutoLogin" to "true")
        types.forEachIndexed { i, type ->
            val a = openLogin()
            way(a, type)
            until { a.isFinishing }
            // The server matches open ids per open type, so each type makes a new account. Uids
            // count from 10001 and names are "player" + uid, so the first type gives player10001
            // and the second player10002, even with the same account name.
            assertEquals("login 1 player1000${i + 1}", calls[i + 1])
            assertEquals(type, last.lastOpenType)
        }
    }

    /** Whether a new login page shows the flag, as the player sees it: with the provider's button on screen. */
    private fun flagShown(flag: Int) = openLogin().findViewById<View>(flag).isShown

    @Test
    fun activityResultLogsInAndTheFlagShowsWithTheProvidersButtonNextTime() {
        init("ShowLastLogin" to "true", "NoAutoLogin" to "true")
        val a = openLogin()
        assertFalse(a.findViewById<View>(R.id.flag_last_login_google).isShown)
        signIn(a, R.id.ll_google_login, "result", "alice")
        until { a.isFinishing }
        assertEquals("login 1 player10001", calls[1])
        assertEquals("8", last.lastOpenType)
        assertTrue("large Google button", flagShown(R.id.flag_last_login_google))
        // The landscape qualifier makes the next openLogin inflate landscape resources. "+port"
        // below switches back before the next login.
        RuntimeEnvironment.setQualifiers("+land")
        assertTrue("small Google button", flagShown(R.id.flag_last_login_google))
        RuntimeEnvironment.setQualifiers("+port")
        val b = openLogin()
        signIn(b, R.id.ll_fb_login_new, "result", "bob")
        until { b.isFinishing }
        assertTrue("guest/Facebook row", flagShown(R.id.flag_last_login_fb))
        RuntimeEnvironment.setQualifiers("+land")
        assertTrue("small Facebook button", flagShown(R.id.flag_last_login_fb))
        RuntimeEnvironment.setQualifiers("+port")
        // Re-initialising with FacebookLargeBtn shows the large Facebook button, and the test
        // expects the Facebook flag to carry over to it.
        init("ShowLastLogin" to "true", "NoAutoLogin" to "true", "FacebookLargeBtn" to "true")
        assertTrue("large Facebook button", flagShown(R.id.flag_last_login_fb))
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
            // Clears the previous provider's toast, so until waits for this provider's toast.
            ShadowToast.reset()
            // The same page is reused for every provider, which relies on a cancelled or failed
            // sign-in leaving it open.
            signIn(a, button, way, account)
            until { toast != null }
            assertEquals(way, message, toast)
        }
        // Only one call is recorded, so none of the five failed sign-ins adds one.
        assertEquals(1, calls.size)
    }

    @Test
    fun cancelShowsLoginCancelled() = everyWayShows(null, "Login cancelled.")

    @Test
    fun errorShowsItsMessage() = everyWayShows("", "No account entered")
}
