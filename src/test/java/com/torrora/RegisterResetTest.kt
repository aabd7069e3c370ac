/*
 * Walks the register and forgot-password flows of HWLoginActivity against the local server,
 * reading mailed codes back with server.emailCode and stored accounts with server.account.
 * registerPage opens the register page from the login page and asks for a code, stopping once a
 * toast answers. submit fills the three fields and taps submit without waiting, so each caller
 * waits for its own outcome. The reset test also steps back out of the flow and in again, and
 * checks the resend button's timer.
 */
package com.torrora

import android.app.AlertDialog
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.login.LoginFragment
import com.torrora.login.RegisterFragment
import com.torrora.login.ResetPasswordFragment
import com.torrora.login.ResetPasswordStartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterResetTest : SdkTest() {
    private val mail = "new@example.test"

    private fun page(login: HWLoginActivity) = login.supportFragmentManager.findFragmentById(R.id.qg_main_content)

    /** The register page, reached by the login page's link, after a code was asked for [email]. */
    private fun registerPage(email: String): HWLoginActivity {
        init()
        val login = openLogin()
        click(login, R.id.tv_register)
        until { page(login) is RegisterFragment }
        type(login, R.id.et_email, email)
        click(login, R.id.tv_send_code)
        // Either the success message or the server's error arrives as a toast.
        until { toast != null }
        return login
    }

    private fun submit(login: HWLoginActivity, password: String, confirmation: String, code: String) {
        type(login, R.id.et_password, password)
        type(login, R.id.et_password_confirm, confirmation)
        type(login, R.id.et_code, code)
        click(login, R.id.bt_submit)
    }

    @Test
    fun registerMailsACodeThenCreatesTheAccountAndTheLoginGoesOn() {
        val login = registerPage(mail)
        assertEquals(login.getString(R.string.gs_common_msg_send_code_successful), toast)
        // After a successful send the send-code button stays disabled.
        assertFalse(login.findViewById<TextView>(R.id.tv_send_code).isEnabled)
        submit(login, "secret1", "secret1", server.emailCode(mail, 1)!!)
        until { login.isFinishing }
        assertEquals("login 1 $mail", calls.last())
        // The server stores the password given on the page.
        assertEquals("secret1", server.account(mail)!!.password)
    }

    @Test
    fun registerShowsTakenAddressWrongCodeAndDifferingConfirmation() {
        server.addAccount("old@example.test", "secret1")
        val login = registerPage("old@example.test")
        assertEquals("E-mail already registered", toast)
        // The address changes, but no code was ever asked for the new one.
        type(login, R.id.et_email, mail)
        submit(login, "secret1", "secret2", "123456")
        // The page catches the differing confirmation before any bindEmail request.
        assertEquals(login.getString(R.string.gs_register_msg_password_differ), toast)
        assertFalse(server.requests.contains("/v1/auth/bindEmail"))
        submit(login, "secret1", "secret1", "000000")
        // The server refuses the code and no account is made.
        until { toast == "Wrong verification code" }
        assertNull(server.account(mail))
        click(login, R.id.ib_exit)
        until { page(login) is LoginFragment }
    }

    @Test
    fun forgotPasswordResetsByCodeThenOnlyTheNewPasswordLogsIn() {
        server.addAccount(mail, "oldpass1")
        init("NoAutoLogin" to "true")
        val login = openLogin()
        // Opens the reset start page, asks for a code and confirms the success dialog, which leads
        // to the code page.
        fun sendCode() {
            click(login, R.id.tv_forgot)
            until { page(login) is ResetPasswordStartFragment }
            type(login, R.id.et_email, mail)
            click(login, R.id.tv_submit)
            val sent = dialog()
            assertEquals(login.getString(R.string.gs_common_msg_send_code_successful), shadowOf(sent).message)
            sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            until { page(login) is ResetPasswordFragment }
        }
        sendCode()
        // Each exit goes back one step: first to the start page, then to the login page.
        click(login, R.id.ib_exit)
        until { page(login) is ResetPasswordStartFragment }
        click(login, R.id.ib_exit)
        until { page(login) is LoginFragment }
        sendCode()
        val resend = login.findViewById<TextView>(R.id.tv_code_resend)
        // Resend is not clickable right after sending; until moves the clock on until it is, when
        // the text becomes the resend label.
        assertFalse(resend.isClickable)
        until { resend.isClickable }
        assertEquals(login.getString(R.string.gs_common_btn_resend_code), resend.text)
        click(login, R.id.tv_code_resend)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Three requests: two from sendCode and one from resend, and the flow stays on the code
        // page.
        assertEquals(3, server.requests.count { it == "/v1/auth/sendEmailCode" })
        assertTrue(page(login) is ResetPasswordFragment)
        type(login, R.id.et_code, server.emailCode(mail, 4)!!)
        type(login, R.id.et_password, "newpass1")
        click(login, R.id.tv_submit)
        until { login.isFinishing }
        assertEquals("login 1 $mail", calls.last())
        // The old password is refused on a new login page.
        val again = logIn(mail, "oldpass1")
        assertEquals("Wrong account or password", toast)
        // The new password then logs in on that same page.
        logIn(mail, "newpass1", again)
        assertTrue(again.isFinishing)
    }
}
