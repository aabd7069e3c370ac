/*
 * Keeps process-wide, single-slot references to the callbacks and listeners that SDK events are
 * reported to, and each setter overwrites the previous value. Ten getters never return null: when
 * nothing is registered they return a fallback that ignores every event. The getters for the
 * network connect, third-login and pre-register listeners return the stored value as is, so their
 * callers must handle null. Setters that take a nullable argument can clear a slot back to its
 * fallback. Setters that take a non-null argument cannot clear it.
 */
package com.torrora.login

import com.google.firebase.messaging.RemoteMessage
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.NetworkConnectListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountListener
import com.torrora.android.sdk.model.QGUserHolder

object SdkCallbackRegistry {
    /**
     * All thirteen fields start null, and null means nothing has been registered for that slot.
     */
    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null
    private var sdkCallback: QuickGameManager.SDKCallback? = null
    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null
    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null
    private var switchAccountListener: SwitchAccountListener? = null
    private var bindFailedListener: BindFailedListener? = null
    private var switchTraceListener: SwitchAccountEventTraceListener? = null
    private var loginTraceListener: LoginEventTraceListener? = null
    private var firebaseCallback: HWFirebaseCallback? = null
    private var purchaseCallback: GooglePurchaseCallback? = null
    private var networkConnectListener: NetworkConnectListener? = null
    private var preRegisterListener: GooglePreRegisterListener? = null
    private var thirdLoginListener: CheckThirdLoginListener? = null


    /**
     * The nullable parameter lets callers clear the listener, after which
     * getNetworkConnectListener returns null.
     */
    fun setNetworkConnectListener(listener: NetworkConnectListener?){
        this.networkConnectListener = listener
    }

    fun getNetworkConnectListener():NetworkConnectListener?{
        return networkConnectListener
    }

    fun setSwitchTraceListener(listener: SwitchAccountEventTraceListener?) {
        this.switchTraceListener = listener
    }

    /**
     * When unset, a new lambda that ignores both arguments is created on every call, so two calls
     * do not return the same instance.
     */
    fun getSwitchTraceListener(): SwitchAccountEventTraceListener =
        switchTraceListener ?: SwitchAccountEventTraceListener { _, _ -> }

    fun setSwitchAccountListener(listener: SwitchAccountListener?) {
        this.switchAccountListener = listener
    }

    /**
     * The parameter is non-null, so once set, this listener cannot be cleared through the
     * registry.
     */
    fun setThirdLoginListener(listener: CheckThirdLoginListener) {
        this.thirdLoginListener = listener
    }

    fun getThirdLoginListener():CheckThirdLoginListener? {
        return thirdLoginListener
    }

    /**
     * Falls back to DefaultSwitchAccountListener. For example, before any setSwitchAccountListener
     * call, a switch failure reported through this getter is silently dropped.
     */
    fun getSwitchAccountListener(): SwitchAccountListener =
        switchAccountListener ?: DefaultSwitchAccountListener()

    fun setFirebaseCallback(listener: HWFirebaseCallback) {
        this.firebaseCallback = listener
    }

    /**
     * The fallback discards token results, new tokens and incoming messages.
     */
    fun getFirebaseCallback(): HWFirebaseCallback = firebaseCallback ?: DefaultFirebaseCallback()

    fun getPurchaseCallback(): GooglePurchaseCallback =
        purchaseCallback ?: GooglePurchaseCallback { _, _, _, _ -> }

    /**
     * A non-null parameter means the purchase slot cannot be reset to its fallback once set.
     */
    fun setPurchaseCallback(callback: GooglePurchaseCallback) {
        this.purchaseCallback = callback
    }

    fun setLoginTraceListener(listener: LoginEventTraceListener) {
        this.loginTraceListener = listener
    }

    /**
     * The fallback lambda ignores both trace arguments.
     */
    fun getLoginTraceListener(): LoginEventTraceListener =
        loginTraceListener ?: LoginEventTraceListener { _, _ -> }

    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) {
        this.paymentCallback = callback
    }

    fun setBindFailedListener(listener: BindFailedListener?) {
        this.bindFailedListener = listener
    }

    /**
     * Passing null to setBindFailedListener restores this empty fallback.
     */
    fun getBindFailedListener(): BindFailedListener =
        bindFailedListener ?: BindFailedListener { _, _ -> }

    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback =
        paymentCallback ?: DefaultPaymentCallback()

    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) {
        this.customerServiceCallback = callback
    }

    /**
     * The fallback is an empty lambda, so customer service events are ignored until a callback is
     * set.
     */
    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback =
        customerServiceCallback ?: QuickGameManager.CustomerServiceCallback { }

    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) {
        this.sdkCallback = callback
    }

    /**
     * When unset, init, login, logout and Google Play subscription results all go to
     * DefaultSdkCallback and are ignored.
     */
    fun getSdkCallback(): QuickGameManager.SDKCallback =
        sdkCallback ?: DefaultSdkCallback()

    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) {
        this.userBindCallback = callback
    }

    /**
     * The fallback constructs a new QGUserBindCallback directly, so its behaviour is whatever that
     * class defines, not a no-op defined here.
     */
    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback =
        userBindCallback ?: QuickGameManager.QGUserBindCallback()

    fun setPreRegisterListener(listener: GooglePreRegisterListener){
        this.preRegisterListener = listener
    }
    /**
     * Unlike most getters, this one has no fallback and returns null until setPreRegisterListener
     * is called.
     */
    fun getPreRegisterListener():GooglePreRegisterListener?{
        return preRegisterListener
    }

    /**
     * Ignores success, failure and cancel, along with their product and order ids.
     */
    private class DefaultPaymentCallback : QuickGameManager.QGPaymentCallback {
        override fun onPayFailed(productId: String?, orderId: String?, message: String?) {}
        override fun onPaySuccess(productId: String?, orderId: String?, extraOrderId: String?, message: String?) {}
        override fun onPayCancel(productId: String?, orderId: String?, message: String?) {}

    }

    /**
     * Each of its three callbacks has an empty body.
     */
    private class DefaultFirebaseCallback : HWFirebaseCallback {
        override fun onGetToken(success: Boolean, token: String?) {}
        override fun onMessageReceived(message: RemoteMessage?) {}
        override fun onNewToken(token: String?) {}
    }

    /**
     * Ignores failure codes, the user data on success, and cancellation.
     */
    private class DefaultSwitchAccountListener : SwitchAccountListener {
        override fun onSwitchFailure(errorCode: Int, message: String) {}
        override fun onSwitchSuccess(userData: QGUserData) {}
        override fun onSwitchCancelled() {}
    }

    /**
     * Its four callbacks have empty bodies, so none of their arguments is read.
     */
    private class DefaultSdkCallback : QuickGameManager.SDKCallback {
        override fun onInitFinished(success: Boolean, message: String) {}
        override fun onLoginFinished(data: QGUserData?, userHolder: QGUserHolder?) {}
        override fun onLogout() {}
        override fun onGooglePlaySub(inAppPurchaseData: String?, dataSignature: String?, success: Boolean, isSub: Boolean) {}
    }
}
