/*
 * Robolectric tests for the user centre's account screens: binding an e-mail to a guest, changing
 * the bound e-mail in two steps, changing the password, binding a sign-in provider and deleting
 * the account. Each test logs a player in against the test server from SdkTest, drives the screens
 * with taps and typing, and checks toasts, dialogs, result codes, the server's accounts and the
 * calls list, where the game callbacks registered in centre record what they heard.
 */
package com.torrora

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.user.BindEmailActivity
import com.torrora.android.sdk.user.UserCenterActivity
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.login.LoginTypeManager
import com.torrora.login.SdkCallbackRegistry
import com.torrora.login.SecondStepFragment
import com.torrora.stub.SignInStandInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class AccountScreensTest : SdkTest() {
    private val mail = "player@example.test"

    /** Init, a logged-in player (a guest when email is null) and the user centre. */
    private fun centre(email: String? = null, vararg settings: Pair<String, String>): UserCenterActivity {
        // Settings pairs are passed straight to init, before the login.
        init(*settings)
        email?.let { server.addAccount(it, "oldpass1") }
        logIn(email, "oldpass1")
        // Both game callbacks write to calls as "bind <status>" and "failed <code> <message>", the
        // strings the tests compare against.
        SdkCallbackRegistry.setUserBindCallback(object : QuickGameManager.QGUserBindCallback() {
            override fun onBindStatusChanged(status: Int) { calls.add("bind $status") }
        })
        SdkCallbackRegistry.setBindFailedListener { code, message -> calls.add("failed $code $message") }
        return userCentre()
    }

    private lateinit var centreController: ActivityController<UserCenterActivity>

    private fun userCentre(): UserCenterActivity {
        QuickGameManager.getInstance().enterUserCenter(game)
        // enterUserCenter only starts an activity from the game, so the test builds the centre
        // from that started intent and keeps the controller for the rotation test.
        centreController = Robolectric.buildActivity(UserCenterActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        return centreController.get()
    }

    /** Taps the user centre's bind button of a login type. */
    private fun bind(centre: Activity, type: String) =
        assertTrue(centre.findViewById<View>(R.id.ll_binds).findViewWithTag<View>(type).performClick())

    /**
     * A guest's centre, since no e-mail is given, then the page its e-mail row opens.
     */
    private fun bindEmailPage(): BindEmailActivity = centre().let { bind(it, "13"); next(it) }

    @Test
    fun bindEmailSendsACodeWithCountdownThenBindsTheGuest() {
        val page = bindEmailPage()
        val uid = LoginTypeManager.getUser()!!.uid
        type(page, R.id.et_email, mail)
        click(page, R.id.tv_send_code)
        assertEquals(page.getString(R.string.gs_common_msg_send_code_successful), shadowOf(dialog()).message)
        assertFalse(page.findViewById<View>(R.id.tv_send_code).isEnabled)
        type(page, R.id.et_password, "secret1")
        click(page, R.id.bt_submit)
        assertFalse("an empty code on the code row is not sent", "/v1/auth/bindEmail" in server.requests)
        until { true } // the clock moves past ClickActionWrapper's half second, so the next tap counts
        // Bind codes are of type 2 in the test server.
        type(page, R.id.et_code, server.emailCode(mail, 2)!!)
        click(page, R.id.bt_submit)
        until { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // A finished bind reports status 1 to the game and puts the guest's uid on the new e-mail
        // account.
        assertEquals("bind 1", calls.last())
        assertEquals(uid, server.account(mail)!!.uid)
    }

    @Test
    fun bindEmailErrorsAndExit() {
        server.addAccount(mail, "secret1")
        val page = bindEmailPage()
        val send = page.findViewById<TextView>(R.id.tv_send_code)
        type(page, R.id.et_email, "no-address")
        click(page, R.id.tv_send_code)
        until { toast == "Invalid e-mail address" }
        // A bad address leaves the send button enabled with its original text, so no countdown
        // started.
        assertTrue(send.isEnabled && send.text == page.getString(R.string.gs_common_btn_send_code))
        // an address bound to another account: the warning dialog
        type(page, R.id.et_email, mail)
        click(page, R.id.tv_send_code)
        // Dismisses the code-sent dialog before filling in the rest of the form.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        type(page, R.id.et_code, server.emailCode(mail, 2)!!)
        type(page, R.id.et_password, "secret1")
        click(page, R.id.bt_submit)
        val warning = dialog()
        assertEquals(page.getString(R.string.gs_common_title_warning), shadowOf(warning).title)
        assertEquals(page.getString(R.string.hw_accountCenter_email_band), shadowOf(warning).message)
        // An e-mail already bound elsewhere gives status -1 and error 40045 to the game, besides
        // the warning dialog.
        assertEquals(listOf("bind -1", "failed 40045 E-mail already bound to another account"), calls.takeLast(2))
        // any other error: its message, and the game's listener hears it
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        type(page, R.id.et_code, "000000")
        click(page, R.id.bt_submit)
        until { toast == "Wrong verification code" }
        assertEquals("failed 40014 Wrong verification code", calls.last())
        // Leaving through the exit button reports status 0 and finishes with result code -100.
        click(page, R.id.ib_exit)
        assertEquals("bind 0", calls.last())
        assertEquals(-100, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }

    @Test
    fun bindEmailWithMailVerifyOffHidesTheCodeRowAndBindsWithoutACode() {
        // With mail verification off, the code row is hidden and the bind needs only e-mail and
        // password.
        server.closeBdMailVerify = true
        val page = bindEmailPage()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_code).visibility)
        type(page, R.id.et_email, mail)
        type(page, R.id.et_password, "secret1")
        click(page, R.id.bt_submit)
        until { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(LoginTypeManager.getUser()!!.uid, server.account(mail)!!.uid)
    }

    @Test
    fun aBoundEmailIsChangedInTwoStepsKeptOnRecreationAndBackOnTheFirstCloses() {
        val centre = centre(mail)
        val uid = LoginTypeManager.getUser()!!.uid
        assertEquals(mail, centre.findViewById<TextView>(R.id.tv_title).text)
        bind(centre, "13")
        // Tapping the e-mail row of a player who has one opens the change page instead of the bind
        // page.
        val left = next<EmailBindChangeActivity>(centre)
        left.onBackPressed()
        assertTrue("back on the first step closes the page", left.isFinishing)
        bind(centre, "13")
        val steps = Robolectric.buildActivity(EmailBindChangeActivity::class.java, shadowOf(centre).nextStartedActivity).setup()
        var change = steps.get()
        assertEquals(mail, change.findViewById<TextView>(R.id.et_email).text.toString())
        click(change, R.id.tv_send_code)
        until { toast != null }
        // The old address is confirmed with a type 3 code, the new one below with a type 2 code.
        type(change, R.id.et_code, server.emailCode(mail, 3)!!)
        click(change, R.id.bt_submit)
        until { change.supportFragmentManager.findFragmentById(R.id.qg_main_content) is SecondStepFragment }
        change = steps.recreate().get()
        assertTrue("a recreated page keeps its step", change.supportFragmentManager.findFragmentById(R.id.qg_main_content) is SecondStepFragment)
        type(change, R.id.et_email, "new@example.test")
        click(change, R.id.tv_send_code)
        until { server.emailCode("new@example.test", 2) != null }
        type(change, R.id.et_code, server.emailCode("new@example.test", 2)!!)
        click(change, R.id.bt_submit)
        until { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals(uid, server.account("new@example.test")!!.uid)
        // The change moves the same uid to the new address, and the old address no longer has an
        // account.
        assertNull(server.account(mail))
    }

    @Test
    fun changePasswordRefusesInvalidOrEqualThenLoginReopensForTheNewOne() {
        val centre = centre(mail)
        click(centre, R.id.bt_change_password)
        val page = next<ChangePwdActivity>(centre)
        fun change(old: String, new: String) {
            type(page, R.id.et_old_pw, old)
            type(page, R.id.et_new_pw, new)
            click(page, R.id.bt_submit)
        }
        // Too short a new password, then one equal to the old, each give their own toast before
        // the real change.
        change("oldpass1", "abc")
        assertEquals(page.getString(R.string.gs_common_error_password_invalid), toast)
        change("oldpass1", "oldpass1")
        assertEquals(page.getString(R.string.hw_changePassword_can_not_equal), toast)
        change("oldpass1", "newpass1")
        val done = dialog()
        assertEquals(page.getString(R.string.gs_common_msg_success), shadowOf(done).message)
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { page.isFinishing }
        // The login page opened after the change must refuse the old password and accept the new
        // one, reporting "login 1 <e-mail>" to the game.
        val login = logIn(mail, "oldpass1", next(page))
        assertEquals("Wrong account or password", toast)
        logIn(mail, "newpass1", login)
        assertEquals("login 1 $mail", calls.last())
    }

    @Test
    fun providerBindSignsInThenTheServerBindsOrRefuses() {
        server.addAccount(mail, "oldpass1")
        // A guest centre with NoAutoLogin set; mail is an account for the later login as another
        // player.
        var centre = centre(null, "NoAutoLogin" to "true")
        fun signIn(account: String) {
            bind(centre, "8")
            next<SignInStandInActivity>(centre).apply { accountInput.setText(account); signInButton.performClick() }
        }
        signIn("")
        // An empty account on the sign-in screen gives an error toast; the reset lets the cancel
        // check below see no toast at all.
        until { toast == "No account entered" }
        ShadowToast.reset()
        bind(centre, "8")
        next<SignInStandInActivity>(centre).cancelButton.performClick()
        until { true }
        assertNull("a cancelled sign-in stays silent", toast)
        signIn("alice")
        // A signed-in account binds, and tapping the now bound row reports it without a new
        // sign-in.
        until { toast == centre.getString(R.string.sdk_bind_success) }
        bind(centre, "8")
        assertEquals(centre.getString(R.string.sdk_already_bound), toast)
        logIn(mail, "oldpass1")
        centre = userCentre()
        signIn("alice")
        // The same provider account signed in from another player is refused by the server.
        until { toast == "Already bound to another player" }
    }

    @Test
    fun deleteAccountAsksAgainWithTheTrashTimeThenDeletesAndLogsOut() {
        // A trash time of 7 shows as seven days in the confirmation text.
        server.trashTime = 7
        val centre = centre(mail)
        fun confirmDelete(): View {
            click(centre, R.id.bt_delete_account)
            until { centre.findViewById<View>(R.id.hw_btn_destroy_account_yes) != null }
            centreController.configurationChange(Configuration(centre.resources.configuration).apply {
                // Flips portrait and landscape: 1 % 2 + 1 is 2 and 2 % 2 + 1 is 1.
                orientation = orientation % 2 + 1
                // Swaps width and height: also reads the old height before height takes the width,
                // so 360 by 640 becomes 640 by 360.
                screenWidthDp = screenHeightDp.also { screenHeightDp = screenWidthDp }
            })
            assertTrue("rotated, the same page stays", centreController.get() === centre)
            click(centre, R.id.hw_btn_destroy_account_yes)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("The account will be deleted for good after 7 days.",
                dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            return dialog.findViewById(R.id.ll_root)
        }
        // No closes the confirmation fragment and keeps the account; Yes deletes it on the server,
        // logs out and finishes the centre.
        confirmDelete().findViewById<View>(R.id.hw_btn_destroy_account_no).performClick()
        until { centre.supportFragmentManager.findFragmentById(R.id.fl_content) == null }
        assertNotNull(server.account(mail))
        confirmDelete().findViewById<View>(R.id.hw_btn_destroy_account_yes).performClick()
        until { calls.last() == "logout" }
        assertNull(server.account(mail))
        assertTrue(centre.isFinishing)
    }
}
