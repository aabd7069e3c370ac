/*
 * Shows any url in the SDK's WebActivity on top of the activity.
 */
package com.torrora.login

import android.app.Activity
import com.torrora.android.sdk.activity.WebActivity

object RedirectHelper {
    fun open(activity: Activity, url: String) = WebActivity.open(activity, "", url)
}
