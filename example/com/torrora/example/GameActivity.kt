package com.torrora.example

import android.app.Activity
import android.os.Bundle
import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.stub.SdkServerStandIn

/**
 * A tiny game: it starts the SDK server stand-in, points the SDK's server setting at it (a game
 * would write SDK_Server_Url as meta-data in its manifest), then calls init and, once init is done,
 * login. It prints what the SDK tells it.
 */
class GameActivity : Activity() {
    val server = SdkServerStandIn().start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metaData = applicationInfo.metaData ?: Bundle().also { applicationInfo.metaData = it }
        metaData.putString("SDK_Server_Url", server.url)
        QuickGameManager.getInstance().init(this, object : QuickGameManager.SDKCallback {
            override fun onInitFinished(success: Boolean, message: String) {
                println("game: init finished, success=$success $message")
                if (success) QuickGameManager.getInstance().login(this@GameActivity)
            }

            override fun onLoginFinished(data: QGUserData?, userHolder: QGUserHolder?) =
                println("game: login finished, state ${userHolder?.stateCode}, player ${data?.username} (uid ${data?.uid})")

            override fun onLogout() = println("game: logged out")

            override fun onGooglePlaySub(inAppPurchaseData: String?, dataSignature: String?, success: Boolean, isSub: Boolean) {}
        })
    }
}
