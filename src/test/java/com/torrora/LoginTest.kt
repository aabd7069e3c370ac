/*
 * Exercises HWLoginActivity's pages against the local server: layout by orientation, the agreement
 * box, e-mail, guest, saved-token and invite-code logins, guest binding and closing. A test opens
 * the page with openLogin, acts through view ids, then waits with until, which moves the main
 * looper's clock on so timers and self-closing dialogs run. Outcomes are read from calls, toasts,
 * server.requests, the LastLoginStore record and, after a test registers itself with EventBus, the
 * LoginEvents kept by LoginPages. SdkTest clears the default EventBus after each test, so a
 * registration lasts for one test only.
 */
package com.torrora

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.UserCenterActivity
import com.torrora.login.AgreementPrefs
import com.torrora.login.EmailLoginFragment
import com.torrora.login.GuestBindFragment
import com.torrora.login.InviteCodeFragment
import com.torrora.login.LastLoginStore
import com.torrora.login.LoginEvent
import com.torrora.login.LoginFragment
import com.torrora.login.LoginTypeManager
import com.torrora.login.SdkCallbackRegistry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared by the login tests: waiting with the clock running, the page on screen, LoginEvents heard. */
abstract class LoginPages : SdkTest() {
    /**
     * Each event heard, as action and message; it stays empty unless the test registers this
     * object with EventBus.
     */
    val events = ArrayList<String>()

    /**
     * EventBus finds this method by the annotation and calls it for every LoginEvent posted while
     * registered.
     */
    @Subscribe
    fun onEvent(event: LoginEvent) {
        events.add("${event.action} ${event.message}")
    }

    /**
     * The fragment in the main content container, which is the page on screen.
     */
    fun page(a: HWLoginActivity) = a.supportFragmentManager.findFragmentById(R.id.qg_main_content)

    /**
     * Read again on each access, so it reflects the latest saved login.
     */
    val last get() = LastLoginStore.getLastLoginInfo()
}

class LoginTest : LoginPages() {
    /**
     * One digit per id, in the order given: 1 for VISIBLE, 0 for INVISIBLE or GONE; visible, gone,
     * visible gives "101".
     */
    private fun shown(a: Activity, vararg ids: Int) =
        ids.joinToString("") { if (a.findViewById<View>(it).visibility == View.VISIBLE) "1" else "0" }

    /**
     * The two orientation tests differ only in the configuration they run with; both read the same
     * eight views.
     */
    private fun arrangement(): String {
        init()
        val a = openLogin()
        assertTrue(page(a) is LoginFragment)
        return shown(a, R.id.ll_google_login, R.id.bottom_login_google, R.id.ll_guest_and_fb, R.id.bottom_login_guest,
            R.id.bottom_login_facebook, R.id.tv_title, R.id.bottom_login_naver, R.id.email_password_layout)
    }

    /** Logs in with e-mail on the page on screen, until the game heard it or a message shows. */
    private fun emailLogin(a: Activity, password: String = "secret1") {
        type(a, R.id.et_account, "p@example.test")
        type(a, R.id.et_password, password)
        click(a, R.id.btn_login)
        // calls starts with the init entry, so more than one entry means the game heard a login,
        // and a toast means the attempt failed.
        until { calls.size > 1 || toast != null }
    }

    @Test
    fun portraitShowsLargeGoogleAndTheGuestFacebookRow() = assertEquals("10100101", arrangement())

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsSmallButtonsAndNoTitle() = assertEquals("01011001", arrangement())

    @Test
    fun agreementBoxGatesTheButtonsAndIsKept() {
        init("ShowAgreement" to "true")
        val a = openLogin()
        assertEquals("I have read and agree to the User Agreement and the Privacy Policy",
            a.findViewById<TextView>(R.id.tv_clause_content).text.toString())
        // With the box unticked, the guest button only shows the agreement toast.
        click(a, R.id.ll_guest_login_new)
        assertEquals(a.getString(R.string.sdk_agreement_content3), toast)
        // The tick is stored by AgreementPrefs, so a second login page opens with the box already
        // ticked.
        a.findViewById<CheckBox>(R.id.cb_agree).performClick()
        val b = openLogin()
        assertTrue(AgreementPrefs.isAgreed(b) && b.findViewById<CheckBox>(R.id.cb_agree).isChecked)
        // No guest request was sent while the box was unticked.
        assertFalse("/v1/auth/guestLogin" in server.requests)
        // Now the guest login goes through and the game hears it.
        click(b, R.id.ll_guest_login_new)
        until { calls.size > 1 }
    }

    @Test
    fun emailLoginRecordsTheLoginAndTellsTheGame() {
        init()
        server.addAccount("p@example.test", "secret1")
        val a = openLogin()
        emailLogin(a)
        // The welcome dialog closes by itself once until moves the clock on.
        assertEquals("Welcome, p@example.test", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        until { a.isFinishing }
        assertEquals(listOf("init true ", "login 1 p@example.test"), calls)
        // An e-mail login is recorded with open type "13" and authLogin false.
        assertEquals(listOf("p@example.test", "13", false), listOf(last.lastUserName, last.lastOpenType, last.authLogin))
        assertTrue(last.lastAuthToken.isNotEmpty())
    }

    @Test
    fun emailPageFromTheLoginPageLogsIn() {
        init()
        server.addAccount("p@example.test", "secret1")
        val a = openLogin()
        click(a, R.id.layout_login_ib)
        until { page(a) is EmailLoginFragment }
        emailLogin(a)
        until { a.isFinishing }
        assertEquals("login 1 p@example.test", calls[1])
        // With only these two types and NoAutoLogin, the login page hides the e-mail button.
        server.loginTypes = listOf("1", "8")
        init("NoAutoLogin" to "true")
        assertFalse(openLogin().findViewById<View>(R.id.layout_login_ib).isShown)
    }

    @Test
    fun wrongPasswordShowsTheMessageAndAnEmptyFieldSendsNothing() {
        init()
        server.addAccount("p@example.test", "secret1")
        // Registering here collects the LoginEvent of the failed attempt.
        EventBus.getDefault().register(this)
        val a = openLogin()
        emailLogin(a, "wrong1")
        assertEquals("Wrong account or password", toast)
        assertEquals(listOf("action.login_failed null"), events)
        type(a, R.id.et_password, "")
        click(a, R.id.btn_login)
        // Even a condition that already holds moves the clock on, since the idle runs inside the
        // checked condition; this gives any request time to be sent.
        until { true }
        // The empty password was refused on the page: no second passwordLogin request, and the
        // game heard nothing.
        assertEquals(1, server.requests.count { it == "/v1/auth/passwordLogin" })
        assertEquals(1, calls.size)
    }

    @Test
    fun savedTokenLogsInOnlyWhenTheAutoLoginDialogIsConfirmed() {
        init()
        server.addAccount("p@example.test", "secret1")
        server.addAccount("q@example.test", "secret2")
        // The first login saves p's token, so the next page asks before using it.
        emailLogin(openLogin())
        val b = openLogin()
        assertEquals("Log in as p@example.test?", shadowOf(dialog()).message)
        shadowOf(b).callOnActivityResult(1211, Activity.RESULT_CANCELED, null) // no page yet: nothing to hand it to
        // Declining leaves the login page on screen and sends no tokenLogin request.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        until { page(b) is LoginFragment }
        assertFalse("/v1/auth/tokenLogin" in server.requests || b.isFinishing)
        // Logging in as q on the same page replaces the saved login with q's.
        logIn("q@example.test", "secret2", b)
        val c = openLogin()
        // Confirming logs in with q's saved token, so the game hears q a second time and the
        // record shows authLogin.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { c.isFinishing }
        assertEquals(listOf("login 1 p@example.test", "login 1 q@example.test", "login 1 q@example.test"), calls.drop(1))
        assertTrue(last.authLogin)
    }

    @Test
    fun directAutoLoginWithARefusedTokenBringsBackThePage() {
        init("DirectAutoLogin" to "true")
        // A stale token saved as an e-mail login; DirectAutoLogin tries it with a progress dialog
        // and no question.
        LastLoginStore.save("p@example.test", "stale", "13", false)
        val a = openLogin()
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        until { toast != null }
        assertEquals("Login expired, please log in again", toast)
        // The refused token brings the login page back and the game hears no login.
        assertTrue(page(a) is LoginFragment)
        assertEquals(1, calls.size)
    }

    @Test
    fun guestLoginWithCdKeyLoginFinishesAtOnce() {
        // guestShowBind is set too, yet with cdKeyLogin the page closes straight after the guest
        // login.
        server.guestShowBind = true
        server.cdKeyLogin = true
        init()
        val a = openLogin()
        click(a, R.id.ll_guest_login_new)
        until { a.isFinishing }
        assertEquals("login 1 guest10001", calls[1])
        // A guest login is recorded with open type "1".
        assertEquals("1", last.lastOpenType)
    }

    @Test
    fun guestBindSuggestionBindsAnEmailOrOpensTheUserCentre() {
        server.guestShowBind = true
        init("NoAutoLogin" to "true")
        /** A guest's login, up to the suggestion, then its bind page (left at once when [bind] is false). */
        fun bindPage(a: HWLoginActivity, bind: Boolean) {
            click(a, R.id.ll_guest_login_new)
            until { page(a) is GuestBindFragment }
            click(a, R.id.bt_bind_email)
            val page = next<BindEmailActivity>(a)
            if (bind) {
                type(page, R.id.et_email, "g@example.test")
                click(page, R.id.tv_send_code)
                // The code is sent in the background, so the test waits until the server holds one
                // for the address.
                until { server.emailCode("g@example.test", 2) != null }
                type(page, R.id.et_code, server.emailCode("g@example.test", 2)!!)
                type(page, R.id.et_password, "secret1")
                click(page, R.id.bt_submit)
            } else click(page, R.id.ib_exit)
            until { page.isFinishing }
            // The bind page was built on its own, so its result is handed to the login activity by
            // hand.
            shadowOf(a).receiveResult(page.intent, shadowOf(page).resultCode, null)
        }
        val a = openLogin()
        bindPage(a, false)
        // Leaving without binding returns to the suggestion page, and the game has heard nothing
        // yet.
        assertTrue(page(a) is GuestBindFragment && !a.isFinishing)
        assertEquals(1, calls.size)
        // The user-centre button starts UserCenterActivity, reports the guest login to the game
        // and closes the login page.
        click(a, R.id.bt_user_center)
        assertEquals(UserCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertEquals("login 1 guest10001", calls[1])
        assertTrue(a.isFinishing)
        val b = openLogin()
        bindPage(b, true)
        until { b.isFinishing }
        // Binding reports the login under the bound e-mail address instead of the guest name.
        assertEquals("login 1 g@example.test", calls[2])
    }

    @Test
    fun inviteCodeActivatesTheAccount() {
        // The server wants an invite code after the guest login, and only GOOD1 is accepted.
        server.requireInvite = true
        server.inviteCodes.add("GOOD1")
        init()
        EventBus.getDefault().register(this)
        val a = openLogin()
        click(a, R.id.ll_guest_login_new)
        until { page(a) is InviteCodeFragment }
        type(a, R.id.et_invite_code, "BAD1")
        click(a, R.id.bt_submit)
        until { toast == "Invalid invite code" }
        // A bad code gives both the toast and an active_invite_code event carrying the same
        // message.
        assertEquals(listOf("action.active_invite_code Invalid invite code"), events)
        type(a, R.id.et_invite_code, "GOOD1")
        click(a, R.id.bt_submit)
        until { a.isFinishing }
        // After the good code the guest login reaches the game once, with nothing reported for the
        // failed code.
        assertEquals(listOf("init true ", "login 1 guest10001"), calls)
    }

    @Test
    fun exitAndBackCloseThePageWithStateTwo() {
        val trace = ArrayList<String>()
        // The trace listener counts login_page_close events, one per closed page.
        SdkCallbackRegistry.setLoginTraceListener { event, _ -> trace.add(event) }
        init()
        val a = openLogin()
        // A user is set so the exit button's clearing of it can be seen.
        LoginTypeManager.setUser(QGUserData())
        click(a, R.id.ib_exit)
        assertFalse(LoginTypeManager.isLoggedIn())
        val b = openLogin()
        // Back closes the page in the same way as the exit button.
        @Suppress("DEPRECATION") b.onBackPressed()
        assertTrue(a.isFinishing && b.isFinishing)
        // Each close reports state code 2 with no user.
        assertEquals(listOf("login 2 null", "login 2 null"), calls.drop(1))
        assertEquals(2, trace.count { it == "login_page_close" })
    }
}
