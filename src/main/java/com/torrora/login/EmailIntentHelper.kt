package com.torrora.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object EmailIntentHelper {
    fun sendEmail(activity: Activity, email: String, title: String, content: String) {
        // Wraps the single address in a one-element array and sends no CC.
        sendEmailWithCc(activity, arrayOf(email), null, title, content)
    }

    fun sendEmailWithCc(
        activity: Activity,
        email: Array<String>,
        cc: Array<String>?,
        title: String,
        content: String
    ) {
        // Any failure, such as no app being able to handle the intent, is caught and shown through
        // AgreementDialog.show instead of propagating.
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:") // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, email)
            // Empty CC lists, titles and bodies are omitted rather than sent as empty extras.
            if (cc != null && cc.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_CC, cc)
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title)
            }
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra(Intent.EXTRA_TEXT, content)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            AgreementDialog.show(activity, e.message)
        }
    }
}
