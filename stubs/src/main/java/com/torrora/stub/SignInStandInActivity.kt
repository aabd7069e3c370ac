/*
 * STAND-IN for the sign-in providers' services (Google, Facebook, X, Naver, LINE, VK, Apple, Play
 * Games, TapTap, QooApp, TikTok, Kakao, Telegram, Epic), which cannot be had here. It shows the
 * provider's name and an account field; signing in returns an id derived from the account and a
 * token that SdkServerStandIn checks. It also answers with the extras that VK (uid as a Long) and
 * TikTok (Access_Token, Code_Verifier) send.
 */
package com.torrora.stub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.security.MessageDigest
import java.util.UUID

class SignInStandInActivity : Activity() {
    lateinit var accountInput: EditText
    lateinit var signInButton: Button
    lateinit var cancelButton: Button
    private lateinit var openType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openType = intent.getStringExtra("openType") ?: ""
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(TextView(this).apply { text = intent.getStringExtra("provider") })
        accountInput = EditText(this).apply { hint = "account" }
        signInButton = Button(this).apply { text = "Sign in"; setOnClickListener { signIn() } }
        cancelButton = Button(this).apply { text = "Cancel"; setOnClickListener { finishWith(RESULT_CANCELED, null) } }
        layout.addView(accountInput)
        layout.addView(signInButton)
        layout.addView(cancelButton)
        setContentView(layout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = finishWith(RESULT_CANCELED, null)

    private fun signIn() {
        val account = accountInput.text.toString().trim()
        if (account.isEmpty()) {
            finishWith(RESULT_FIRST_USER, Intent().putExtra("error", "No account entered"))
            return
        }
        val id = idFor(account)
        val token = tokenFor(openType, id)
        finishWith(RESULT_OK, Intent().putExtra("id", id).putExtra("uid", id.toLong()).putExtra("token", token)
            .putExtra("Access_Token", token).putExtra("Code_Verifier", UUID.randomUUID().toString()))
    }

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        pending?.invoke(resultCode, data)
        pending = null
        finish()
    }

    companion object {
        private var pending: ((Int, Intent?) -> Unit)? = null

        /** The answer comes back through onActivityResult with requestCode. */
        fun start(activity: Activity, provider: String, openType: String, requestCode: Int) {
            pending = null
            activity.startActivityForResult(intent(activity, provider, openType), requestCode)
        }

        /** The answer comes back through the callback, as with providers whose SDK has one. */
        fun start(context: Context, provider: String, openType: String, callback: (Int, Intent?) -> Unit) {
            pending = callback
            context.startActivity(intent(context, provider, openType))
        }

        private fun intent(context: Context, provider: String, openType: String) =
            Intent(context, SignInStandInActivity::class.java).putExtra("provider", provider).putExtra("openType", openType)

        fun idFor(account: String) = (account.hashCode().toLong() and 0xffffffffL).toString()

        fun tokenFor(openType: String, id: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest("sign-in:$openType:$id".toByteArray())
            return id + "." + digest.take(8).joinToString("") { "%02x".format(it) }
        }
    }
}
