/*
 * Shows the URL from the intent in a WebView under the title from the intent, both set by open;
 * the close button finishes the page.
 */
package com.torrora.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

/** A web page (agreement, privacy, banner link) with a title and a close button. */
class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_web)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.ib_exit).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        fun open(activity: Activity, title: String, url: String) {
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("title", title).putExtra("url", url))
        }
    }
}
