/*
 * Holds the SDK's process-wide state in a single eagerly created instance. init stores the
 * application context, remembers the given activity and keeps it current through a lifecycle
 * tracker, registers the game's SDKCallback and asks the server for init data. The other methods
 * rely on init having run: context is lateinit, topActivity reads the tracked activity, and the
 * notify, logout and pay paths call callbacks held in SdkCallbackRegistry. Paying goes to the
 * server order first, then local bookkeeping and tracking, then the Google Play purchase.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.login.AIHelpInitializer
import com.torrora.login.AccountApi
import com.torrora.login.ApiError
import com.torrora.login.ConfigManager
import com.torrora.login.ConfigStore
import com.torrora.login.LoginEvent
import com.torrora.login.LoginTypeManager
import com.torrora.login.MetaAdInitializer
import com.torrora.login.OrderManager
import com.torrora.login.PurchaseConnector
import com.torrora.login.ResultCallback
import com.torrora.login.SdkCallbackRegistry
import com.torrora.login.SolarEngineTracker
import com.torrora.login.TapjoyHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The SDK's core: the application context, the activity on screen, the settings and the game
 * notifications.
 */
class SDKImpl private constructor() {
    lateinit var context: Context
    /**
     * Weak, so the SDK does not keep a closed activity alive; get() turns null once it is
     * collected.
     */
    private var currentActivity: WeakReference<Activity>? = null

    private val activityTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Reads the game's settings, sets up the third-party SDKs and asks the server for its init data;
     * the game hears the result through SDKCallback.onInitFinished.
     */
    fun init(activity: Activity, callback: QuickGameManager.SDKCallback) {
        context = activity.applicationContext
        currentActivity = WeakReference(activity)
        // Removing the tracker first keeps a repeated init from registering the same object twice.
        activity.application.unregisterActivityLifecycleCallbacks(activityTracker)
        activity.application.registerActivityLifecycleCallbacks(activityTracker)
        // Registered before anything asynchronous starts, so every later notification through
        // SdkCallbackRegistry finds the game's callback.
        SdkCallbackRegistry.setSdkCallback(callback)
        ConfigManager.getInstance().load(context)
        SolarEngineTracker.initSdk(context)
        TapjoyHelper.connect(activity)
        MetaAdInitializer.initAdSdk(activity)
        val aiHelpKey = ConfigStore.getString(context, "AIHelp_AppKey")
        // AIHelp is set up only when an app key is configured; the domain and app id are read only
        // then.
        if (aiHelpKey.isNotEmpty()) {
            AIHelpInitializer.init(context, aiHelpKey, ConfigStore.getString(context, "AIHelp_Domain"),
                ConfigStore.getString(context, "AIHelp_AppId"))
        }
        // AccountApi.init stores the init data and public key before this success branch runs, so
        // the game's onInitFinished(true, "") comes after they are in place.
        AccountApi.init(object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback.onInitFinished(true, "")
            override fun onFailed(error: ApiError) = callback.onInitFinished(false, error.errorMessage)
        })
    }

    fun getSdkConfig(): ConfigManager = ConfigManager.getInstance()

    /** The activity on screen. */
    fun topActivity(): Activity = currentActivity!!.get()!!

    /** Opens the change of the bound e-mail at the given step. */
    fun openEmailChange(step: Int) {
        EmailBindChangeActivity.start(topActivity())
    }

    @JvmOverloads
    fun openLogin(activity: Activity, autoLogin: Boolean = false) {
        // JvmOverloads gives Java a one-argument form with autoLogin false; QuickGameManager.login
        // passes true.
        HWLoginActivity.startLoginActivity(activity, autoLogin)
    }

    /** State code 1 is a finished login, 2 a login page closed without one. */
    fun loginFinishNotifyGame(holder: QGUserHolder) {
        // Any state code but 1 sends a null player, so the game can tell a closed page from a
        // login by the holder.
        val user = if (holder.stateCode == 1) LoginTypeManager.getUser() else null
        SdkCallbackRegistry.getSdkCallback().onLoginFinished(user, holder)
    }

    /** Forgets the player, closes the SDK's screens and tells the game. */
    fun logout() {
        // The player is forgotten before the event is posted and the game is told.
        LoginTypeManager.clear()
        EventBus.getDefault().post(LoginEvent("action.logout"))
        SdkCallbackRegistry.getSdkCallback().onLogout()
    }

    fun pay(activity: Activity, goodsId: String, orderSubject: String, amount: Double, currency: String, gameOrderNo: String) {
        AccountApi.createOrder(goodsId, orderSubject, amount, currency, gameOrderNo, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Read from data.orderId of the createOrder answer.
                val orderId = result.getJSONObject("data").getString("orderId")
                val order = OrderManager.getInstance()
                    .addOrder(OrderManager.Order(orderId, gameOrderNo, goodsId, orderSubject, amount, currency))
                SolarEngineTracker.trackOrderCreate(gameOrderNo, orderId, goodsId, orderSubject, amount, currency)
                // The purchase runs on the activity handed to pay, not on topActivity.
                PurchaseConnector().purchase(activity, order)
            }

            override fun onFailed(error: ApiError) {
                // No order was created, so the order id is null; QuickGameManager.pay stored this
                // callback just before the request.
                SdkCallbackRegistry.getPaymentCallback().onPayFailed(goodsId, null, error.errorMessage)
            }
        })
    }

    companion object {
        private val instance = SDKImpl()

        @JvmStatic
        fun getInstance() = instance
    }
}
