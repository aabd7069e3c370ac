/*
 * Declares the listener types the game can hand to the SDK. The four fun interfaces take lambdas,
 * SwitchAccountListener needs all three outcomes implemented, and the last three interfaces
 * declare no members.
 */
package com.torrora.android.sdk.listener

import com.torrora.android.sdk.bean.QGUserData

/** The game's listeners, kept in SdkCallbackRegistry. */
fun interface BindFailedListener {
    fun onFailed(code: Int, message: String?)
}

fun interface GooglePurchaseCallback {
    fun onPurchase(productId: String?, orderId: String?, purchaseToken: String?, success: Boolean)
}

/** Receives the login page's trace events (LoginTracker). */
fun interface LoginEventTraceListener {
    fun onEvent(event: String, detail: String?)
}

fun interface SwitchAccountEventTraceListener {
    fun onEvent(event: String, detail: String?)
}

interface SwitchAccountListener {
    fun onSwitchFailure(errorCode: Int, message: String)
    fun onSwitchSuccess(userData: QGUserData)
    fun onSwitchCancelled()
}

interface CheckThirdLoginListener

interface GooglePreRegisterListener

interface NetworkConnectListener
