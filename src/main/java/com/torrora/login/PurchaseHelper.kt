/*
 * Keeps Play purchases per order id in preferences under "QG_Purchase" and consumes them later.
 * savePurchase stores the purchase text. consumePurchase rebuilds a Purchase from that text and
 * the cached public key, connects a new PurchaseConnector, and consumes the purchase through
 * PurchaseConnectCallback. When consumption succeeds, the pay info is uploaded and the stored
 * purchase is removed. When there is no stored purchase, the connection fails, or consumption
 * fails, the order id is added to the "finish_order" set, which isOrderFinished reads.
 */
package com.torrora.login

import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.torrora.android.sdk.SDKImpl

object PurchaseHelper {
    /**
     * 加载已经 purchase 的订单
     */
    private fun loadPurchase(qkOrderId: String): Purchase? {
        val context = SDKImpl.getInstance().context
        // When no entry exists for the order id, the empty-string default makes the method return
        // null.
        val purchaseSource = AgreementPrefs[context, "QG_Purchase", qkOrderId, ""]
        // GooglePayHelper.publicKey acts as an in-memory cache. It is reloaded from the
        // "public_key" entry only while it is empty.
        if (TextUtils.isEmpty(GooglePayHelper.publicKey)) {
            GooglePayHelper.publicKey = AgreementPrefs[
                SDKImpl.getInstance().context,
                "QG_Purchase",
                "public_key",
                ""
            ]
        }
        // Both the stored purchase text and the key must be non-empty. Otherwise no Purchase is
        // built and null is returned.
        if (!TextUtils.isEmpty(purchaseSource) && !TextUtils.isEmpty(GooglePayHelper.publicKey)) {
            try {
                Log.d(
                    "GSSingleHelper",
                    "sp have purchase $purchaseSource"
                )
                Log.d(
                    "GSSingleHelper",
                    "have pubKey " + GooglePayHelper.publicKey
                )
                // Any exception thrown while building the Purchase is logged, and the method then
                // falls through to return null.
                return Purchase(purchaseSource, GooglePayHelper.publicKey)
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "new purchase ex:" + e.message)
            }
        }
        return null
    }

    /**
     * 记录完成的订单
     */
    private fun recordFinishOrder(qkOrderId: String) {
        val context = SDKImpl.getInstance().context
        // The finished order ids live in one string set. Its empty default means a first call
        // starts from an empty set.
        val orderSet = AgreementPrefs[context, "QG_Purchase", "finish_order", LinkedHashSet<String>()]
        // An id that is already present leaves the set untouched, so a repeated call does not
        // write again.
        if (!orderSet.contains(qkOrderId)) {
            orderSet.add(qkOrderId)
            Log.d("GSSingleHelper", "recordFinishOrderId " + orderSet.toTypedArray().contentToString())
            // The whole set is written back, and it now includes the new id.
            AgreementPrefs.putStringSet(SDKImpl.getInstance().context, "QG_Purchase", "finish_order", orderSet)
        }
    }

    /**
     * 移除已保存的订单购买信息
     */
    fun removePurchase(qkOrderId: String?) {
        // A null id is ignored, so nothing is removed.
        if (qkOrderId != null) {
            Log.d("GSSingleHelper", "rm purchase $qkOrderId")
            val context = SDKImpl.getInstance().context
            AgreementPrefs.remove(context,
                "QG_Purchase", qkOrderId
            )
        }
    }

    /**
     * Returns true only after recordFinishOrder has stored this exact id. Ids whose consumption
     * succeeded are never added.
     */
    fun isOrderFinished(qkOrderId: String): Boolean {
        val orderSet = AgreementPrefs[
            SDKImpl.getInstance().context,
            "QG_Purchase",
            "finish_order",
            LinkedHashSet<String>()
        ]
        Log.d("GSSingleHelper", "orderIsFinish " + orderSet.toTypedArray().contentToString())
        return orderSet.contains(qkOrderId)
    }

    /**
     * 上报订单支付信息
     */
    private fun uploadPayInfo(purchase: Purchase) {
        Log.d("GSSingleHelper", "uploadPayInfo " + purchase.products[0])
        if (purchase.accountIdentifiers != null
            && !TextUtils.isEmpty(purchase.accountIdentifiers!!.obfuscatedProfileId)
        ) {
            val findAccountId = purchase.accountIdentifiers!!.obfuscatedProfileId
            try {
                val lastestInfo = OrderManager.getInstance().lastestOrder
                val findOrder = OrderManager.getInstance().findOrder(findAccountId)
                // A pending order matched by the profile id wins. For example, if findOrder
                // returns an order, its productOrderId is used; if it returns null, the latest
                // order's id is used instead.
                val orderId = findOrder?.productOrderId ?: lastestInfo.productOrderId
                // Amount and currency always come from the latest order. The Google price and
                // currency are used when useGooglePay is set, and the suggested amount and
                // currency otherwise.
                val amount = if (ConfigManager.getInstance().useGooglePay) {
                    lastestInfo.googlePrice
                } else {
                    lastestInfo.doubleAmount
                }
                val currency = if (ConfigManager.getInstance().useGooglePay){
                    lastestInfo.googleCurrency
                }else{
                    lastestInfo.suggestCurrency
                }
                // If orderId or currency is null, the !! throws. The catch below then logs the
                // error, and both the upload and removeOrder are skipped.
                GooglePayHelper.uploadPayInfo(
                    amount, orderId!!, findAccountId ?: "", lastestInfo.goodsId,
                    lastestInfo.orderSubject, currency!!, purchase, emptyMap()
                )
                OrderManager.getInstance().removeOrder(findAccountId)
            } catch (e: Exception) {
                Log.e("GSSingleHelper", "uploadPayInfo exception: " + e.message)
            }
        }
    }

    /**
     * 保存订单
     */
    fun savePurchase(qkOrderId: String, purchaseSource: String) {
        // An empty order id stores nothing, so a later consumePurchase for that id finds no
        // purchase and only records the id as finished.
        if (TextUtils.isEmpty(qkOrderId)) {
            return
        }
        Log.d("GSSingleHelper", "save purchase $purchaseSource")
        val context = SDKImpl.getInstance().context
        AgreementPrefs.put(context, "QG_Purchase", qkOrderId, purchaseSource)
    }

    /**
     * 消耗商品
     */
    fun consumePurchase(qkOrderId: String) {
        // A null result means there is no consumable purchase. The id is recorded as finished
        // without connecting to billing.
        val purchase = loadPurchase(qkOrderId)
        if (null != purchase) {
            // Each consume uses a fresh connector, which is handed to the callback so the same
            // instance performs the consume.
            val purchaseConnector = PurchaseConnector()
            val context = SDKImpl.getInstance().context
            purchaseConnector.connect(context, PurchaseConnectCallback(purchaseConnector, purchase, qkOrderId))
        } else {
            recordFinishOrder(qkOrderId)
        }
    }

    /**
     * Holds the connector, the purchase and the order id for a single consume attempt.
     */
    internal class PurchaseConnectCallback(
        private val purchaseConnector: PurchaseConnector,
        private val purchase: Purchase,
        private val qkOrderId: String
    ) : PurchaseConnector.ConnectListener {

        override fun onConnectFailed(errorMsg: String) {
            Log.w("GSSingleHelper", "connect failed $errorMsg")
            // On a connection failure the stored purchase is kept, and only the order id is
            // recorded as finished.
            recordFinishOrder(qkOrderId)
        }

        override fun onConnectSuccess() {
            val context = SDKImpl.getInstance().context
            purchaseConnector.consume(context, purchase) { success, errorMsg ->
                if (success) {
                    Log.d("GSSingleHelper", "consume success ")
                    // The upload runs before the stored purchase is removed. This success path
                    // does not add the id to the finished set.
                    uploadPayInfo(purchase)
                    PurchaseHelper.removePurchase(qkOrderId)
                } else {
                    Log.d("GSSingleHelper", "consume failed $errorMsg")
                    // 消耗失败，不删除本地订单购买信息
                    recordFinishOrder(qkOrderId)
                }
            }
        }
    }
}
