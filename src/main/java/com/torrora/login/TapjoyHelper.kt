/*
 * Connects to Tapjoy when the library is on the classpath and the Tapjoy_SDK_KEY config value is
 * non-empty. Library availability is checked once, when the object first initializes. A fresh
 * TapjoyConnectListener logs the connect result, sets connected on success and forwards the result
 * to connectListener if one is held.
 */
package com.torrora.login

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy
import java.util.Hashtable

object TapjoyHelper{
    private var tapjoyAvailable: Boolean
    private var connected: Boolean = false
    private var connectListener:TJConnectListener? = null
    /**
     * Runs once on first access to the object. An exception while loading the class marks Tapjoy
     * unavailable, and connect then always returns early.
     */
    init {
        tapjoyAvailable = try {
            Class.forName("com.tapjoy.Tapjoy")
            true
        } catch (e: Exception) {
            Log.d("GSTapjoyImpl", "no tapjoy")
            false
        }
    }
    fun getConnectListener():TJConnectListener? = connectListener
    fun setConnected(isConnected:Boolean){
        this.connected = isConnected
    }
    class TapjoyConnectListener : TJConnectListener(){
        override fun onConnectFailure(code: Int, message: String?) {
            Log.d("GSTapjoyImpl", "connectFailure $code $message")
            getConnectListener()?.onConnectFailure(code,message)
        }
        override fun onConnectSuccess() {
            Log.d("GSTapjoyImpl", "connectSuccess")
            setConnected(true)
            getConnectListener()?.onConnectSuccess()
        }
    }
    fun connect(activity: Activity) {
        val sdkKey = ConfigStore.getString(activity, "Tapjoy_SDK_KEY")
        // The key is read before the availability check. A null or empty key also skips
        // connecting.
        if (!tapjoyAvailable || TextUtils.isEmpty(sdkKey)) {
            return
        }
        val debug = ConfigStore.getBoolean(activity, "Tapjoy_ENABLE_LOGGING")
        val connectFlags = Hashtable<String, String>()
        // The flags table stays empty unless the Tapjoy_ENABLE_LOGGING config value is true.
        if (debug) {
            connectFlags["TJC_OPTION_ENABLE_LOGGING"] = "true"
        }
        Tapjoy.connect(activity.applicationContext, sdkKey, connectFlags, TapjoyConnectListener())
    }
}
