/*
 * Runs one Google Play in-app purchase per order. purchase connects a fresh BillingClient, looks
 * up the order's product, stores Play's price on the order and launches the billing flow carrying
 * the order id; the shared purchasesListener then receives the result and saves and consumes each
 * purchase through PurchaseHelper under that id. The client field holds the client from the latest
 * connect, which the query, billing and consume steps use.
 */
package com.torrora.login

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

/** Google Play billing: connects, buys an order's product and consumes what was bought. */
class PurchaseConnector {
    interface ConnectListener {
        fun onConnectFailed(errorMsg: String)
        fun onConnectSuccess()
    }

    private var client: BillingClient? = null

    /** A bought purchase is saved under its order id, then consumed and uploaded (PurchaseHelper). */
    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        val payment = SdkCallbackRegistry.getPaymentCallback()
        when {
            // Purchases come back with the order id given at launch; one without it is skipped,
            // since there is no order to save it under.
            result.isSuccess() -> purchases?.forEach { purchase ->
                val orderId = purchase.accountIdentifiers?.obfuscatedProfileId ?: return@forEach
                PurchaseHelper.savePurchase(orderId, purchase.originalJson)
                PurchaseHelper.consumePurchase(orderId)
            }
            // Neither path knows the order here, so the game's callback gets nulls for product and
            // order.
            result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED ->
                payment.onPayCancel(null, null, result.debugMessage)
            else -> payment.onPayFailed(null, null, result.debugMessage)
        }
    }

    fun connect(context: Context, listener: ConnectListener) {
        // Each connect builds a new client and replaces the field; pending purchases are enabled
        // for one-time products.
        val billing = BillingClient.newBuilder(context).setListener(purchasesListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        client = billing
        billing.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.isSuccess()) listener.onConnectSuccess() else listener.onConnectFailed(result.debugMessage)
            }

            // A later drop of the service is reported through the same failure callback.
            override fun onBillingServiceDisconnected() = listener.onConnectFailed("billing service disconnected")
        })
    }

    fun consume(context: Context, purchase: Purchase, callback: (Boolean, String?) -> Unit) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // Hands the caller whether the consume succeeded, along with Play's debug message.
        client!!.consumeAsync(params) { result, _ -> callback(result.isSuccess(), result.debugMessage) }
    }

    /** Buys the order's product; the order id goes with the purchase as its obfuscated profile id. */
    fun purchase(activity: Activity, order: OrderManager.Order) {
        val payment = SdkCallbackRegistry.getPaymentCallback()
        connect(activity, object : ConnectListener {
            override fun onConnectFailed(errorMsg: String) = payment.onPayFailed(order.goodsId, order.productOrderId, errorMsg)

            override fun onConnectSuccess() {
                // The product is queried as a one-time in-app item.
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId(order.goodsId)
                    .setProductType(BillingClient.ProductType.INAPP).build()
                val query = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
                client!!.queryProductDetailsAsync(query) { result, details ->
                    val detail = details.firstOrNull()
                    // A failed query and an unknown product id both end as a pay failure for this
                    // order.
                    if (!result.isSuccess() || detail == null) {
                        payment.onPayFailed(order.goodsId, order.productOrderId, result.debugMessage)
                        return@queryProductDetailsAsync
                    }
                    detail.oneTimePurchaseOfferDetails?.let {
                        // Play gives prices in millionths: 1990000 micros becomes 1.99.
                        order.googlePrice = it.priceAmountMicros / 1_000_000.0
                        order.googleCurrency = it.priceCurrencyCode
                    }
                    val flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail).build()))
                        .setObfuscatedProfileId(order.productOrderId!!).build()
                    client!!.launchBillingFlow(activity, flow)
                }
            }
        })
    }
}
