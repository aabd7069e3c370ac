package com.torrora.android.sdk

import android.app.Activity
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.user.UserCenterActivity
import com.torrora.login.SdkCallbackRegistry

/**
 * The game's entry point: init, login, user centre, logout and pay. Results reach the game through
 * the callbacks kept in SdkCallbackRegistry.
 */
class QuickGameManager private constructor() {

    fun interface CustomerServiceCallback {
        fun onCustomerService(message: String?)
    }

    interface SDKCallback {
        fun onInitFinished(success: Boolean, message: String)
        fun onLoginFinished(data: QGUserData?, userHolder: QGUserHolder?)
        fun onLogout()
        fun onGooglePlaySub(inAppPurchaseData: String?, dataSignature: String?, success: Boolean, isSub: Boolean)
    }

    /** Bind results of the account screens; the game overrides what it needs. */
    open class QGUserBindCallback {
        /** 1 = bound, -1 = bind failed, 0 = bind page left. */
        open fun onBindStatusChanged(status: Int) {}
    }

    interface QGPaymentCallback {
        fun onPayFailed(productId: String?, orderId: String?, message: String?)
        fun onPaySuccess(productId: String?, orderId: String?, extraOrderId: String?, message: String?)
        fun onPayCancel(productId: String?, orderId: String?, message: String?)
    }

    fun init(activity: Activity, callback: SDKCallback) = SDKImpl.getInstance().init(activity, callback)

    fun login(activity: Activity) = SDKImpl.getInstance().openLogin(activity, true)

    fun enterUserCenter(activity: Activity) = UserCenterActivity.start(activity)

    fun logout() = SDKImpl.getInstance().logout()

    /** Creates the order on the server, then buys goodsId through Google Play billing. */
    fun pay(activity: Activity, goodsId: String, orderSubject: String, amount: Double, currency: String,
            gameOrderNo: String, callback: QGPaymentCallback) {
        SdkCallbackRegistry.setPaymentCallback(callback)
        SDKImpl.getInstance().pay(activity, goodsId, orderSubject, amount, currency, gameOrderNo)
    }

    companion object {
        private val instance = QuickGameManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
