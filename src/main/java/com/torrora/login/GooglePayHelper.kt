/*
 * Hands a finished Google Play purchase to the server and reports the outcome to the game's
 * payment callback. On success, the game order number and the sandbox flag from the server's data
 * are added to the purchase event sent to SolarEngineTracker before onPaySuccess is called.
 */
package com.torrora.login

import com.android.billingclient.api.Purchase
import org.json.JSONObject

object GooglePayHelper {
    /** The billing public key from the server's init data. */
    var publicKey: String = ""

    /** The server verifies the purchase against its order; the game then hears onPaySuccess. */
    fun uploadPayInfo(amount: Double, orderId: String, profileId: String, goodsId: String, orderSubject: String,
                      currency: String, purchase: Purchase, extra: Map<String, Any?>) {
        // The callback is fetched before the request, so the answer goes to the callback
        // registered at call time.
        val payment = SdkCallbackRegistry.getPaymentCallback()
        AccountApi.verifyPurchase(orderId, purchase.originalJson, purchase.signature, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = result.getJSONObject("data")
                val gameOrderNo = data.optString("gameOrderNo")
                SolarEngineTracker.trackPaySuccess(gameOrderNo, orderId, goodsId, orderSubject, amount, currency, purchase,
                    extra + ("sandbox" to data.optBoolean("sandbox")))
                payment.onPaySuccess(goodsId, orderId, gameOrderNo, "")
            }

            override fun onFailed(error: ApiError) = payment.onPayFailed(goodsId, orderId, error.errorMessage)
        })
    }
}
