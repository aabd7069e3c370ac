/*
 * Declares Firebase messaging callbacks: token fetch result, incoming message, token refresh.
 */
package com.torrora.android.sdk.firebase

import com.google.firebase.messaging.RemoteMessage

interface HWFirebaseCallback {
    fun onGetToken(success: Boolean, token: String?)
    fun onMessageReceived(message: RemoteMessage?)
    fun onNewToken(token: String?)
}
