/*
 * Builds the sentence prefix, agreement link, "and", privacy link in a SpannableStringBuilder and
 * makes each title a ClickableSpan that opens WebActivity. Each URL is read when its link is
 * clicked, not when the text is built, so links built before loadConfig answers still work once
 * the agreement arrives.
 */
package com.torrora.login

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.WebActivity

/** The agreement clause under the login form, with links to the URLs the server sent. */
object ClauseTextHelper {
    /** Fetches the agreement URLs when init did not bring them. */
    fun init(activity: Activity) {
        if (LoginTypeManager.getAgreement() == null) AccountApi.loadConfig()
    }

    fun setClauseText(activity: Activity, textView: TextView?) {
        textView ?: return
        val text = SpannableStringBuilder(activity.getString(R.string.sdk_clause_prefix))
        link(activity, text, R.string.sdk_clause_agreement) { LoginTypeManager.getAgreement()?.agreement }
        text.append(activity.getString(R.string.sdk_clause_and))
        link(activity, text, R.string.sdk_clause_privacy) { LoginTypeManager.getAgreement()?.privacy }
        textView.text = text
        // Without LinkMovementMethod the TextView would not pass touches on to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun link(activity: Activity, text: SpannableStringBuilder, titleId: Int, url: () -> String?) {
        val title = activity.getString(titleId)
        // The span covers only the title just appended: after a 10-character prefix, a 6-character
        // title spans 10 to 16.
        val start = text.length
        text.append(title)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                url()?.let { WebActivity.open(activity, title, it) }
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun isLandscape(context: Context) =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
